package info.bralenor.files.Activities;

/**
 * Deferred loadPage call for non-http links intercepted by the ePub view.
 */
class EPubLoadLocalRunnable implements Runnable {

    final EPubViewClient owner;
    final String url;


    EPubLoadLocalRunnable(EPubViewClient epubViewClient, String url) {
        owner = epubViewClient;
        this.url = url;
    }

    @Override
    public void run()
    {
        this.owner.activity.loadPage(this.url);
    }

}
