/*
 * WebView client for the DOC viewer: stylesheets and scripts load normally, http links go to the
 * activity's confirmOpenUrl through its handler, and a finished page sets the title and dismisses
 * the progress dialog.
 */
package info.bralenor.files.Activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import info.bralenor.files.utils.StringUtil;

class DOCViewClient extends WebViewClient {

    final DOCViewActivity activity;
    final Activity context;

    DOCViewClient(DOCViewActivity docViewActivity, Activity activity)
    {
        this.activity = docViewActivity;
        this.context = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url)
    {
        // Returning true stops the WebView from loading the URL itself, so a link that is neither
        // http nor .css/.js is swallowed with nothing done.
        boolean result = true;

        if (url.contains(".css") | url.contains(".js")) {
            result = false;
        }
        else {

            if (url.startsWith("http")) {
                this.activity.handler.post(new DOCLoadUrlRunnable(this, url));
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
        String title = view.getTitle();

        // Empty titles and ones starting with "about:", such as about:blank, fall back to the
        // decoded file name of the activity's path.
        if ((title!=null) && (title.length()>0) && !title.startsWith("about:")) {
            this.activity.setTitle(view.getTitle());
        }
        else {
            this.activity.setTitle(StringUtil.urlDecode(StringUtil.getFileNameFromPath(this.activity.path)));
        }

        this.activity.progressDialog.dismiss();
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        Toast.makeText(this.context, "Error: " + description, Toast.LENGTH_SHORT).show();
    }

}
