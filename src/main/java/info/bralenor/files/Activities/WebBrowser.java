/*
 * Runs an in-app web browser in a custom WebView with an address bar, back and forward tool
 * buttons, bookmarks taken from the platform browser's bookmark provider, and a link context menu
 * that can download the linked resource. The start address, a storage folder and credentials
 * arrive as intent extras, and onStart loads that address only into a view that has no page yet.
 * Downloading takes the WebView's pending URL, derives a file name, and dispatches a DAV download
 * into the storage folder, and any command error is shown in an alert.
 */
package info.bralenor.files.Activities;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import info.bralenor.files.R;
import info.bralenor.files.WebDAVNav;
import info.bralenor.files.WebDAVNavApp;
import info.bralenor.files.callbacks.CommandCallback;
import info.bralenor.files.dav.DavClient;
import info.bralenor.files.dav.RequestData;
import info.bralenor.files.dialogs.BookmarkCallback;
import info.bralenor.files.dialogs.BookmarkDialog;
import info.bralenor.files.models.Server;
import info.bralenor.files.utils.Logger;
import info.bralenor.files.utils.StringUtil;
import info.bralenor.files.views.CustomWebView;
import info.bralenor.files.views.WebMenuListener;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Web Browser Activity
 */
public class WebBrowser extends AppCompatActivity implements BookmarkCallback, CommandCallback, WebMenuListener {
    public static final String TAG = "WebBrowser";
    /**
     * Content provider of the platform browser's bookmarks, queried by the bookmarks menu item.
     */
    public static final Uri BOOKMARKS_URI = Uri.parse("content://browser/bookmarks");
    private String url = null;
    private String storagePath = null;
    private CustomWebView webView = null;
    String username = null;
    String password = null;
    TextView addressBar = null;
    /**
     * Runs the download command and reports its result or error back to this activity.
     */
    private DavClient commandDispatcher = DavClient.getInstance();
    ImageButton backButton = null;
    ImageButton forwardButton = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        supportRequestWindowFeature(Window.FEATURE_PROGRESS);
        getWindow().setFeatureInt(Window.FEATURE_PROGRESS, Window.PROGRESS_VISIBILITY_ON);
        setContentView(R.layout.web_browser);

        setProgressBarVisibility(true);

        this.backButton = (ImageButton) findViewById(R.id.tool_back);
        this.forwardButton = (ImageButton) findViewById(R.id.tool_forward);

        this.backButton.setEnabled(false);
        this.forwardButton.setEnabled(false);
        // ImageView alpha runs from 0 to 255, so 100 dims the disabled buttons to about 40
        // percent.
        this.backButton.setAlpha(100);
        this.forwardButton.setAlpha(100);

        Button goButton = (Button) findViewById(R.id.goButton);

        goButton.setOnClickListener(new WebBrowserClickListener(this));

        addressBar = (TextView) findViewById(R.id.webAddress);


        addressBar.setOnKeyListener(new WebBrowserKeyListener(this));

        webView = (CustomWebView) findViewById(R.id.WebView);

        // Registers this activity as the view's WebMenuListener, whose onLinkSelected below opens
        // the context menu.
        webView.setActivity(this);
        webView.setMenuListener(this);

        // url is null on a fresh instance, so the extras are read on each create, and mediaPath
        // becomes the start address.
        if (url == null && getIntent() != null) {
            if (getIntent().getExtras() != null) {
                final Bundle extras = getIntent().getExtras();
                this.storagePath = extras.getString("storagePath");
                this.url = extras.getString("mediaPath");
                this.username = extras.getString("username");
                this.password = extras.getString("password");
            }
        }

        // Registration lets openContextMenu in onLinkSelected show the link menu for this view.
        registerForContextMenu(webView);

        webView.setWebChromeClient(new WebBrowserChromeClient(this, this));
        webView.setWebViewClient(new WebBrowserViewClient(this, this));
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);

        // Overview mode requires API level 7, so older versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
            webView.getSettings().setLoadWithOverviewMode(true);
        }

        webView.getSettings().setUseWideViewPort(true);

        try {
            // Looked up by reflection so that a view class without this method still works;
            // getMethod throws NoSuchMethodException instead of returning null, and each failure
            // below is swallowed, which keeps the default settings.
            Method setIsCacheDrawBitmap = webView.getClass().getMethod("setIsCacheDrawBitmap", new Class<?>[]{Boolean.TYPE});
            if (setIsCacheDrawBitmap != null) {
                setIsCacheDrawBitmap.invoke(webView, false);

                // The NORMAL layout algorithm is applied only when the reflective call succeeded.
                webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);


            }
        } catch (NoSuchMethodException e) {

        } catch (IllegalAccessException e) {

        } catch (InvocationTargetException e) {

        }
    }

    @Override
    protected void onDestroy() {
        this.webView.getSettings().setSupportZoom(false);
        this.webView.setVisibility(View.GONE);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        WebDAVNavApp.activityResumed(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        WebDAVNavApp.activityPaused();
    }

    final void loadAddress() {
        // Hides the soft keyboard before navigating, so the page is not covered.
        InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        im.hideSoftInputFromWindow(addressBar.getWindowToken(), 0);

        this.url = addressBar.getText().toString();
        if (this.url != null && this.url.length() > 0) {
            if (!this.url.startsWith("http")) {
                this.url = "http://" + this.url;
            }
            webView.requestFocus();
            webView.loadUrl(this.url);
        } else if (this.url == null || this.url.length() == 0) {
            this.url = "http://google.com";
            webView.requestFocus();
            webView.loadUrl(this.url);
        }
    }


    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item != null) {
            switch (item.getItemId()) {


                case R.id.downloadFile:


                    Logger.log(TAG, this.webView.getPendingUrl());
                    Logger.log(TAG, item + "");


                    // Without a pending URL the download item does nothing.
                    if (this.webView.getPendingUrl() != null) {

                        String filename = StringUtil.getFileNameFromUrl(webView.getPendingUrl());

                        // A URL with no file name part gets a name from the current time in the
                        // pattern yyyy-MM-dd_HH_mm_ss with .html appended.
                        if (filename.length() == 0) {
                            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH_mm_ss");
                            Date nowDate = new Date();
                            filename = dateFormat.format(nowDate) + ".html";
                        }

                        // The file is saved in the storagePath folder given in the intent extras.
                        String targetUrl = StringUtil.joinPath(this.storagePath, filename);

                        RequestData data = new RequestData();
                        data.setSource(this.webView.getPendingUrl());
                        data.setTarget(targetUrl);
                        this.commandDispatcher.execute("kDAVDownloadResourceCommand", data, this, this);

                        // Cleared after dispatch so a later menu does not reuse the same link.
                        webView.setPendingUrl(null);
                    }


                // The download case falls through to default, which only breaks, and the method
                // reports every item as handled.
                default:
                    break;
            }
        }

        return true;
    }

    @Override
    protected void onStart() {

        super.onStart();

        // Only a fresh view loads the address; coming back keeps the page the user went to.
        if (this.url != null && webView.getUrl() == null) {
            webView.loadUrl(this.url);
        }
    }

    /**
     * Ratio of the screen width to the WebView's width, as a percentage: a 1080-pixel screen and a
     * 540-pixel view give 200.
     */
    private int computeZoomPercent() {


        final int webViewWidth = this.webView.getRight() - this.webView.getLeft();

        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int screenWidth = display.getWidth();

        int ratio = (int) ((double) screenWidth / webViewWidth * 100);


        return ratio;
    }


    @Override
    public void onCommandResult(String commandName, Object result) {
        if (commandName.equals("kDAVDownloadResourceCommand") && result != null) {
            final String targetUrl = (String) result;
        }
    }

    @Override
    public void onCommandError(String commandName, int error, Object result) {
        // The result object is cast to String and shown as the message; the error code is not
        // displayed.
        AlertDialog alertDialog = new AlertDialog.Builder(
                WebBrowser.this, R.style.AlertDialogStyle).create();


        alertDialog.setTitle(getString(R.string.title_error));
        alertDialog.setMessage((String) result);
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(R.string.button_ok), new WebBrowserNoOpListener(this));
        alertDialog.show();
    }

    /**
     * Start and progress notifications need no handling in this activity.
     */
    @Override
    public void onCommandStarted(String commandName, Object result) {
    }

    @Override
    public void onCommandProgress(String commandName, Object result) {
    }


    @Override
    public void onMenuItemSelected(String url, MenuItem item) {
    }


    @Override
    public void onLinkSelected(String url) {
        Logger.log(TAG, url);
        this.openContextMenu(webView);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean next = true;

        switch (item.getItemId()) {
            case R.id.mnuBookmarks:
                // Selects the id, title and url of rows flagged as bookmarks, most visited first;
                // managedQuery ties the cursor's lifecycle to this activity, and the dialog reads
                // from it.
                String[] proj = new String[]{
                        "_id",
                        "title",
                        "url"};

                String sel = "bookmark = 1";


                Cursor mCur = managedQuery(BOOKMARKS_URI, proj, sel, null, "visits DESC");
                BookmarkDialog dialog = new BookmarkDialog(this, this, mCur);
                dialog.show();


                break;

            case android.R.id.home:


                Intent homeIntent = new Intent(this, WebDAVNav.class);
                // If a WebDAVNav instance is already in the task, CLEAR_TOP with NEW_TASK returns
                // to it and closes the activities above it, this browser included.
                homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(homeIntent);
                break;
            default:
                // Unknown ids go to the superclass, whose answer is returned.
                next = super.onOptionsItemSelected(item);
        }

        return next;
    }


    /**
     * Handles clicks on the tool buttons, so the view must be an ImageButton; each press gives
     * long-press haptic feedback, and navigation happens only when the history allows it, so a
     * press at either end of the history does nothing.
     */
    public void onToolClick(View view) {
        ImageButton imb = (ImageButton) view;
        imb.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS); // perform haptic
        switch (imb.getId()) {
            case R.id.tool_back:
                if (this.webView.canGoBack()) this.webView.goBack();
                break;
            case R.id.tool_forward:
                if (this.webView.canGoForward()) this.webView.goForward();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webbrowser_menu, menu);
        return true;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onBookmarkSelected(Server bookmark) {
        // The bookmark's root URI goes through the address bar and loadAddress, so it gets the
        // same keyboard hiding and http prefixing as typed text.
        this.addressBar.setText(bookmark.getRootURI());
        this.loadAddress();
    }

    @Override
    public void onBookmarkAdded() {
    }

}
