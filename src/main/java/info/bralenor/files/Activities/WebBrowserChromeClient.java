/*
 * Forwards the WebView's load progress to the activity's window progress bar, scaling WebView's
 * 0–100 to the window's 0–10000 range, so 45 becomes 4500.
 */
package info.bralenor.files.Activities;

import android.app.Activity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class WebBrowserChromeClient extends WebChromeClient {
    final WebBrowser browser;
    final Activity activity;

    WebBrowserChromeClient(WebBrowser webBrowser, Activity activity) {
        this.browser = webBrowser;
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int progress)
    {
        this.activity.setProgress(progress * 100);
    }
}
