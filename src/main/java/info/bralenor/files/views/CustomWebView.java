/*
 * A WebView that, on a long press over a link or image, inflates a menu of save options and
 * records that URL as the pending URL. When the hit test carries no URL and no pending URL is
 * stored, it asks the WebView for the focused node's href through a UrlMessageHandler. That
 * handler's UrlUpdateRunnable later sets the pending URL and informs the menu listener.
 * setActivity must be called before a context menu opens, because the menu is inflated from that
 * activity.
 */
package info.bralenor.files.views;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.webkit.WebView;

import info.bralenor.files.R;

import java.util.HashMap;

public class CustomWebView extends WebView {

    public static final String TAG = "CustomWebView";
    private Activity activity;
    private Context context;
    WebMenuListener menuListener = null;
    String pendingUrl = null;
    private ContextMenu contextMenu = null;
    /**
     * Created on the constructing thread; UrlMessageHandler posts its UrlUpdateRunnable here.
     */
    Handler handler = new Handler();
    private final CustomWebView self = this;

    public CustomWebView(Context context) {
        super(context);
        this.context = context;
        setVisibility(VISIBLE);
        setFocusable(true);
        requestFocus();
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(VISIBLE);
        setFocusable(true);
        requestFocus();
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setMenuListener(WebMenuListener l) {
        this.menuListener = l;
    }

    public String getPendingUrl() {
        return this.pendingUrl;
    }

    public void setPendingUrl(String url) {
        this.pendingUrl = url;
    }

    @Override
    protected void onCreateContextMenu(ContextMenu menu) {
        super.onCreateContextMenu(menu);

        this.contextMenu = menu;

        HitTestResult result = getHitTestResult();

        switch (result.getType()) {
            case HitTestResult.IMAGE_TYPE:
            case HitTestResult.SRC_ANCHOR_TYPE:
            case HitTestResult.ANCHOR_TYPE:
            case HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                // For these four hit types getExtra holds the link or image URL. It is kept as the
                // pending URL so menu handlers can read it through getPendingUrl.
                this.pendingUrl = result.getExtra();
                MenuInflater mif = activity.getMenuInflater();
                mif.inflate(R.menu.browser_save_options, menu);
                menu.setHeaderTitle(result.getExtra());
                break;
            default:
                // In some cases the target url for link/image maps
                // is not available as part of the current hit test
                // result. Use a Message to look up the anchor url
                // in the web view.
                if (this.pendingUrl != null) {
                    // A pending URL already stored is reused as the menu target and title.
                    MenuInflater mif1 = activity.getMenuInflater();
                    mif1.inflate(R.menu.browser_save_options, menu);
                    menu.setHeaderTitle(this.pendingUrl);
                } else {
                    HashMap<String, CustomWebView> vals = new HashMap<String, CustomWebView>();
                    vals.put("webview", this);
                    // requestFocusNodeHref fills this message's data bundle with the href under
                    // "url" and sends it to the handler. No menu is inflated on this path; the URL
                    // arrives later.
                    Message message = new UrlMessageHandler(this).obtainMessage(1, 0, 0, vals);
                    requestFocusNodeHref(message);
                }
                break;
        }
    }
}
