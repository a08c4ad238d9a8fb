/*
 * Sends a document page's script output to the app log: console messages through onConsoleMessage
 * and alert() text through onJsAlert, and neither shows anything on screen.
 */
package info.bralenor.files.Activities;

import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import info.bralenor.files.utils.Logger;

class DOCChromeClient extends WebChromeClient {
    final DOCViewActivity activity;

    DOCChromeClient(DOCViewActivity activity) {
        this.activity = activity;
    }

    /**
     * Only the message text is logged; the source and line number are dropped.
     */
    @Override
    public void onConsoleMessage(String message, int lineNumber, String sourceID) {
        // Every console message is logged as an error, whatever its level.
        Logger.error("ERROR", message);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        Logger.debug("DOCViewActivity", message);
        // Returning true marks the alert as handled, so WebView shows no dialog and the message is
        // only logged.
        return true;
    }
}
