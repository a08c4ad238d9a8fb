package info.bralenor.files.Activities;

/**
 * Deferred loadLocalUrl call for non-http links intercepted by the ePub view.
 */
class EPubLoadLocalRunnable implements Runnable {

    final EPubViewClient owner;
    final String url;


    EPubLoadLocalRunnable(EPubViewClient epubViewClient, String str) {
        owner = epubViewClient;
        url = str;
    }

    @Override
    public void run()
    {
        this.owner.activity.loadPage(this.url);
    }

}
