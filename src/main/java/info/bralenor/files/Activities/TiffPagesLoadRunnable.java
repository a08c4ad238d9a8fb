/*
 * Loads the HTML built by TiffPagesRenderer into the WebView, with the renderer's baseUrl
 * resolving relative references; it runs through the activity's handler.
 */
package info.bralenor.files.Activities;

class TiffPagesLoadRunnable implements Runnable {
    final TiffPagesRenderer owner;
    final StringBuffer html;

    TiffPagesLoadRunnable(TiffPagesRenderer renderer, StringBuffer html)
    {
        this.owner = renderer;
        this.html = html;
    }

    @Override
    public void run()
    {
        this.owner.activity.webView.loadDataWithBaseURL(this.owner.baseUrl, this.html.toString(), "text/html", "utf-8", "");
    }
}
