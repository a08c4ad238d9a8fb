package info.bralenor.files.Activities;

/**
 * Deferred confirmOpenUrl call for http links intercepted by the DOC view.
 */
class DOCLoadUrlRunnable implements Runnable {

    final DOCViewClient owner;
    final String url;

    DOCLoadUrlRunnable(DOCViewClient docViewClient, String url) {
        owner = docViewClient;
        this.url = url;
    }

    @Override
    public void run()
    {
        this.owner.activity.confirmOpenUrl(this.url);
    }

}
