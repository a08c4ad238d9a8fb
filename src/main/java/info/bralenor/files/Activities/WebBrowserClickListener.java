/*
 * Click handler that asks the WebBrowser activity to load its address through loadAddress().
 */
package info.bralenor.files.Activities;

import android.view.View;

class WebBrowserClickListener implements View.OnClickListener {
    final WebBrowser browser;

    WebBrowserClickListener(WebBrowser webBrowser) {
        this.browser = webBrowser;
    }

    @Override
    public void onClick(View view) {
        this.browser.loadAddress();
    }
}
