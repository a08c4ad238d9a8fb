/*
 * Handler that receives the message filled by requestFocusNodeHref, reads its "url" entry and
 * posts a UrlUpdateRunnable to the web view's handler.
 */
package info.bralenor.files.views;

import android.os.Handler;
import android.os.Message;

class UrlMessageHandler extends Handler {
  final CustomWebView webView;

  UrlMessageHandler(CustomWebView webView) {
    this.webView = webView;
  }

  @Override
  public void handleMessage(Message msg) {
    // Any exception here, such as a failed cast, is dropped and nothing is posted.
    try {
      String url = (String)msg.getData().get("url");
      this.webView.handler.post(new UrlUpdateRunnable(this, url));
    } catch (Exception ex) {
    }
  }
}
