/*
 * Runnable that stores a looked-up URL as the web view's pending URL and passes it to the menu
 * listener if one is set.
 */
package info.bralenor.files.views;

class UrlUpdateRunnable implements Runnable {
  final UrlMessageHandler handler;
  final String url;

  UrlUpdateRunnable(UrlMessageHandler handler, String url) {
    this.handler = handler;
    this.url = url;
  }

  @Override
  public void run() {
    // A null URL leaves both the pending URL and the listener untouched.
    if (this.url != null) {
      this.handler.webView.setPendingUrl(this.url);

      // notify the menu listener of the resolved url
      if (this.handler.webView.menuListener != null) {
        this.handler.webView.menuListener.onLinkSelected(this.handler.webView.pendingUrl);
      }
    }
  }
}
