/*
 * Chrome client for the ePub viewer that logs the page's console messages and alerts, and fades
 * the WebView in from transparent when the script logs "work_done".
 */
package info.bralenor.files.Activities;

import android.animation.ObjectAnimator;
import android.os.Build;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import info.bralenor.files.utils.Logger;

class EPubChromeClient extends WebChromeClient {

    final ePubViewActivity activity;

    EPubChromeClient(ePubViewActivity epubViewActivity) {
        activity = epubViewActivity;
    }

    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID)
    {
        Logger.debug("ePubViewActivity", message);
        // The page script reports "work_done" once rendering is complete; fade the content in
        if(message.equals("work_done")) {
            // ObjectAnimator and the alpha property exist only from Honeycomb on, so older devices
            // skip the 800 ms fade.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                ObjectAnimator fadeIn = ObjectAnimator.ofFloat(this.activity.webView, "alpha", 0.0F, 1.0F);
                fadeIn.setDuration(800L);
                fadeIn.start();
            }
        }
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result)
    {
        Logger.debug("ePubViewActivity", message);

        // Returning true marks the alert as handled, so no alert dialog is shown; the message only
        // reaches the log.
        return true;
    }
}
