/*
 * Gives page script a postTitle call; WebView runs such calls off the UI thread, so the title is
 * set through the handler.
 */
package info.bralenor.files.Activities;

public class DOCTitleBridge {

    final DOCViewActivity activity;

    public DOCTitleBridge(DOCViewActivity docViewActivity) {
        activity = docViewActivity;
    }

    @android.webkit.JavascriptInterface
    public void postTitle(String title)
    {
        this.activity.handler.post(new DOCSetTitleRunnable(this, title));
    }
}
