/*
 * Gives ePub page script a postTitle call; WebView runs such calls off the UI thread, so the title
 * is set through the handler.
 */
package info.bralenor.files.Activities;

public class EPubTitleBridge {

    final ePubViewActivity activity;

    public EPubTitleBridge(ePubViewActivity epubViewActivity) {
        activity = epubViewActivity;
    }

    @android.webkit.JavascriptInterface
    public void postTitle(String title)
    {
        this.activity.handler.post(new EPubSetTitleRunnable(this, title));
    }
}
