/*
 * Converts an office document to an HTML preview and shows it in a WebView. onCreate configures
 * the view and reads the "url" extra. An http path is first fetched by DavClient into a temp file
 * and comes back through onCommandResult, while a local path goes straight to convert. The chosen
 * DocumentParser reports to onConvertComplete, which loads the preview or falls back to showError.
 * The parser field links convert to onDestroy, which clears that parser type's temporary files.
 */
package info.bralenor.files.Activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.EditText;

import info.bralenor.files.R;
import info.bralenor.files.WebDAVNav;
import info.bralenor.files.WebDAVNavApp;
import info.bralenor.files.callbacks.CommandCallback;
import info.bralenor.files.dav.DavClient;
import info.bralenor.files.dav.RequestData;
import info.bralenor.files.utils.ConvertListener;
import info.bralenor.files.utils.DocumentParser;
import info.bralenor.files.utils.DocxParser;
import info.bralenor.files.utils.OdtConverter;
import info.bralenor.files.utils.StringUtil;
import info.bralenor.files.views.CustomWebView;

import java.io.File;
import java.io.IOException;

/**
 * Shows an office document (docx, odt, ods) converted to HTML by a DocumentParser. A local path is
 * converted in place; an http URL is downloaded to a temp file first, which the conversion deletes.
 */
@SuppressLint("SetJavaScriptEnabled")
public class DOCViewActivity extends AppCompatActivity implements CommandCallback, ConvertListener {

    /**
     * Handed this activity through setActivity right after lookup; the cast requires the layout's
     * WebView id to be a CustomWebView.
     */
    CustomWebView webView = null;
    Handler handler = new Handler();
    String path = null;
    ProgressDialog progressDialog = null;
    private DocumentParser parser = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.generic);

        webView = (CustomWebView) findViewById(R.id.WebView);
        webView.setActivity(this);
        findViewById(R.id.toolbar).setVisibility(View.GONE);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setLoadsImagesAutomatically(true);

        // before API 17 a bridge exposes every public method (reflection included) to page scripts
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(new DOCTitleBridge(this), "jsManager");
        }
        webView.setWebChromeClient(new DOCChromeClient(this));
        webView.setWebViewClient(new DOCViewClient(this, this));

        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.msg_please_wait));

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            path = extras.getString("url");
        }
        // Without a path the activity stays open with an empty WebView and no error dialog.
        if (path == null) {
            return;
        }
        setTitle(StringUtil.urlDecode(StringUtil.getFileNameFromPath(path)));

        if (path.startsWith("http")) {
            progressDialog.show();
            try {
                // createTempFile inserts a random part, so a path ending in report.docx gives a
                // file like BralenorFiles12345.docx in the default temp directory.
                File tempFile = File.createTempFile("BralenorFiles", "." + StringUtil.getFileExtension(path));
                RequestData requestData = new RequestData();
                requestData.setSource(path);
                requestData.setTarget(tempFile.getAbsolutePath());
                // This activity is given as both callback arguments; the outcome returns through
                // onCommandResult or onCommandError below.
                DavClient.getInstance().execute("kDAVDownloadResourceCommand", requestData, this, this);
            } catch (IOException e) {
                e.printStackTrace();
                // Reached only if the temp file cannot be made, before any request is sent.
                showError("Error viewing file!");
            }
        } else {
            convert(path, false);
        }
    }

    private void convert(String file, boolean deleteSource) {
        // the converter is picked by the document's name; a download's temp file keeps the extension
        parser = DocumentParser.forFileNameWithContext(file, this);
        // parser is assigned before this check, so on an unknown type it stays null and onDestroy
        // clears no caches.
        if (parser == null) {
            showError("Error viewing file!");
            return;
        }
        progressDialog.show();
        // The listener is attached before convert starts, so the completion callback has a target.
        parser.setListener(this);
        parser.convert(this, file, deleteSource);
    }

    @Override
    public void onConvertComplete(DocumentParser parser) {
        // success and failure both arrive here: only a written preview is shown
        if (parser.previewPath != null && new File(parser.previewPath).exists()) {
            webView.loadUrl("file://" + parser.previewPath);
        } else {
            showError("Error viewing file!");
        }
    }

    /**
     * Package-private and final. OK opens url through DOCOpenInBrowserListener and Cancel does
     * nothing. msg_confirm_open_url is used as a format string with url as its only argument.
     */
    final void confirmOpenUrl(String url) {
        String message = String.format(getString(R.string.msg_confirm_open_url), url);
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle).create();
        dialog.setTitle(getString(R.string.title_confirmation));
        dialog.setMessage(message);
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.button_ok), new DOCOpenInBrowserListener(this, url));
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_cancel), new DOCDismissListener(this));
        dialog.show();
    }

    private void showError(String message) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // A dialog on a finishing activity's window can fail with a bad window token, so the alert
        // is skipped then; the wait dialog is still dismissed first.
        if (!isFinishing()) {
            AlertDialog dialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle).create();
            dialog.setTitle(getString(R.string.title_error));
            dialog.setMessage(message);
            dialog.setIcon(android.R.drawable.ic_dialog_alert);
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.button_ok), new DOCDismissListener(this));
            dialog.show();
        }
    }

    @Override
    public void onCommandResult(String command, Object result) {
        // The result is the downloaded file's path. It is converted with deleteSource true so the
        // temp copy goes away. Other commands and a null result are ignored.
        if (command.equals("kDAVDownloadResourceCommand") && result != null) {
            convert((String) result, true);
        }
    }

    @Override
    public void onCommandError(String command, int code, Object message) {
        // A null message is replaced by a fixed text so the alert always has one.
        showError(message != null ? message.toString() : "An unknown error occurred!");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.doc_view_options, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.mnuSearch: {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
                builder.setTitle(R.string.title_search);
                EditText input = new EditText(this);
                input.setInputType(InputType.TYPE_CLASS_TEXT);
                builder.setView(input);
                // Search runs the typed text through DOCHighlightListener; Cancel clears earlier
                // highlights through DOCClearHighlightsListener.
                builder.setPositiveButton(R.string.button_search, new DOCHighlightListener(this, input));
                builder.setNegativeButton(R.string.button_cancel, new DOCClearHighlightsListener(this));
                builder.show();
                return true;
            }
            case android.R.id.home: {
                Intent intent = new Intent(this, WebDAVNav.class);
                // CLEAR_TOP brings back an existing WebDAVNav by closing the activities above it,
                // this one included, rather than stacking a new browser.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        WebDAVNavApp.activityResumed(this);
    }

    @Override
    protected void onPause() {
        WebDAVNavApp.activityPaused();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Dismissed here because a dialog still showing when the activity is destroyed leaks its
        // window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Only the cleanup for the last parser's type runs; these calls are static, so they act on
        // class-wide state.
        if (parser instanceof DocxParser) {
            DocxParser.clearTempFiles();
        } else if (parser instanceof OdtConverter) {
            OdtConverter.clearCache();
        }
        super.onDestroy();
    }
}
