package info.bralenor.files.Activities;

/**
 * Deferred loadRemoteUrl call, posted from EPubViewClient for intercepted http links.
 */
class EPubLoadRemoteRunnable implements Runnable {

    final EPubViewClient owner;
    final String url;

    EPubLoadRemoteRunnable(EPubViewClient epubViewClient, String str) {
        owner = epubViewClient;
        url = str;
    }

    @Override
    public void run()
    {
        this.owner.activity.confirmOpenUrl(this.url);
    }
}
