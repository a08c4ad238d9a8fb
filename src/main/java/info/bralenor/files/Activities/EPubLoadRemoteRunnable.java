package info.bralenor.files.Activities;

/**
 * Deferred confirmOpenUrl call, posted from EPubViewClient for intercepted http links.
 */
class EPubLoadRemoteRunnable implements Runnable {

    final EPubViewClient owner;
    final String url;

    EPubLoadRemoteRunnable(EPubViewClient epubViewClient, String url) {
        owner = epubViewClient;
        this.url = url;
    }

    @Override
    public void run()
    {
        this.owner.activity.confirmOpenUrl(this.url);
    }
}
