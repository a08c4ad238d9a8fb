/*
 * WebView client for the ePub viewer: stylesheets and scripts load normally, other links are
 * posted to the activity's handler as confirmOpenUrl (http) or loadPage (anything else), and each
 * finished page gets its fragment, title and a fade-in.
 */
package info.bralenor.files.Activities;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import info.bralenor.files.utils.StringUtil;

class EPubViewClient extends WebViewClient {

    final ePubViewActivity activity;
    final Activity context;

    EPubViewClient(ePubViewActivity epubViewActivity, Activity activity) {
        this.activity = epubViewActivity;
        this.context = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        // True means the WebView does not load the URL itself; the posted runnable decides what
        // happens to it instead.
        boolean result = true;

        // A plain substring test, so a URL such as style.css?v=2 also loads directly.
        if (url.contains(".css") | url.contains(".js")) {
            result = false;
        }
        else {
            // Anything starting with "http", https included, counts as remote; everything else
            // goes to loadPage.
            if (url.startsWith("http")) {
                this.activity.handler.post(new EPubLoadRemoteRunnable(this, url));
            }
            else {
                this.activity.handler.post(new EPubLoadLocalRunnable(this, url));
            }
        }

        return result;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon)
    {
    }

    @Override
    public void onPageFinished(WebView view, String url)
    {
        // The current path's fragment is reapplied through location.hash after loading, so a path
        // like chapter2.html#note4 scrolls to its anchor; indexOf > 0 skips paths with no # or
        // only a leading one.
        if (this.activity.currentPath != null && this.activity.currentPath.indexOf("#") > 0) {
            view.loadUrl(String.format("javascript:location.hash='#%s';", StringUtil.getFragment(this.activity.currentPath)));
        }

        String title = view.getTitle();
        if ((title!=null) && (title.length()>0)) {
            this.activity.setTitle(view.getTitle());
        }
        else {
            // An empty or missing page title falls back to the file name of the activity's url.
            this.activity.setTitle(StringUtil.getFileNameFromPath(this.activity.url));
        }

        this.activity.progressDialog.dismiss();

        // The fade needs ObjectAnimator, present only from Honeycomb on; EPubChromeClient runs the
        // same fade when the script logs work_done.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(this.activity.webView, "alpha", 0.0F, 1.0F);
            fadeIn.setDuration(800L);
            fadeIn.start();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        Toast.makeText(this.context, "Error: " + description, Toast.LENGTH_SHORT).show();
    }
}
