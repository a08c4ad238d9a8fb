/*
 * WebView client for the in-app browser that copies each starting URL into the address bar,
 * refreshes the back and forward buttons after each page, toasts load errors, and answers HTTP
 * auth challenges with the browser's stored username and password only for the start host.
 */
package info.bralenor.files.Activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

class WebBrowserViewClient extends WebViewClient {
    final WebBrowser browser;
    final Activity activity;

    WebBrowserViewClient(WebBrowser webBrowser, Activity activity) {
        this.browser = webBrowser;
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
        // Runs for every page start, so the bar follows redirects and clicked links, not just
        // typed addresses.
        this.browser.addressBar.setText(url);
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        // Button state is refreshed on each finished page: enabled at full alpha 255 when history
        // allows the move, disabled and dimmed to 100 otherwise.
        if (view.canGoBack()) {
            this.browser.backButton.setEnabled(true);
            this.browser.backButton.setAlpha(255);
        }
        else {
            this.browser.backButton.setEnabled(false);
            this.browser.backButton.setAlpha(100);
        }

        if (view.canGoForward()) {
            this.browser.forwardButton.setEnabled(true);
            this.browser.forwardButton.setAlpha(255);
        }
        else {
            this.browser.forwardButton.setEnabled(false);
            this.browser.forwardButton.setAlpha(100);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        Toast.makeText(this.activity, "Error: " + description, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm)
    {
        // The stored credentials go only to the host of the address the browser was started
        // with (the account's); other hosts' challenges are cancelled.
        String start = this.browser.getIntent().getStringExtra("mediaPath");
        // The host match ignores case; a null mediaPath or a start URL with no host cancels every
        // challenge.
        if (start != null && host.equalsIgnoreCase(Uri.parse(start).getHost())) {
            handler.proceed(this.browser.username, this.browser.password);
        } else {
            handler.cancel();
        }
    }
}
