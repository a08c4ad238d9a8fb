package info.bralenor.files.Activities;

import android.content.Context;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import info.bralenor.files.utils.Logger;

import java.io.IOException;
import java.io.InputStream;

public class GenericWebViewClient extends WebViewClient {
    final GenericViewActivity activity;
    Context context;
    final String assetPrefix = "file:///android_asset/assets/";

    public GenericWebViewClient(GenericViewActivity genericViewActivity, Context c)
    {
        this.activity = genericViewActivity;
        this.context = c;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
    {
        Logger.error("ERR", description);
    }


    // Serves requests from the bundled assets (PNG images, otherwise fonts)
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url)
    {
        WebResourceResponse result;
        if (!url.startsWith(assetPrefix)) {
            return super.shouldInterceptRequest(view, url);
        }

        try {
            // Anything not ending in "png" is served as a TrueType font, whatever its real type.
            String mimeType = "application/x-font-ttf";
            if (url.endsWith("png")) {
                mimeType = "image/png";
            }

            InputStream archivedInputStream = context.getAssets().open(url.substring(assetPrefix.length()));
            result = new WebResourceResponse(mimeType, "ISO-8859-1", archivedInputStream);

        }
        catch (IOException e) {
            e.printStackTrace();

            // A missing or unreadable asset falls back to the default handling instead of failing
            // the request.
            result = super.shouldInterceptRequest(view, url);
        }

        return result;

    }
}
