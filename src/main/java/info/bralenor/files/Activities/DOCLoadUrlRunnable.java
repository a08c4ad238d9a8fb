package info.bralenor.files.Activities;

/**
 * Deferred loadRemoteUrl call for http links intercepted by the DOC view.
 */
class DOCLoadUrlRunnable implements Runnable {

    final DOCViewClient owner;
    final String url;

    DOCLoadUrlRunnable(DOCViewClient docViewClient, String str) {
        owner = docViewClient;
        url = str;
    }

    @Override
    public void run()
    {
        this.owner.activity.loadRemoteUrl(this.url);
    }

}
