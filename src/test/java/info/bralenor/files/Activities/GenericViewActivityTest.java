/*
 * Covers the text, markdown, CSV, HTML, PDF and image modes of GenericViewActivity: what HTML each
 * mode hands to the WebView, which base URL it uses, how files from a WebDAV server are downloaded
 * and removed, and how the search, print and PDF page controls talk to the page. Tests start the
 * activity through open with the four extras the browsers pass, then read the last
 * loadDataWithBaseURL through page. serve is shared with the other viewer tests. It starts a local
 * DavServer and makes a matching account current, so that an http URL built from the account's
 * effective URI goes to that server.
 */
package info.bralenor.files.Activities;

import static info.bralenor.files.local.LocalScreens.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import info.bralenor.files.R;
import info.bralenor.files.Screens;
import info.bralenor.files.dav.DavClient;
import info.bralenor.files.local.LocalScreens;
import info.bralenor.files.models.AppModel;
import info.bralenor.files.models.WebDavAccount;
import info.bralenor.files.server.DavServer;
import info.bralenor.files.views.WebImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class GenericViewActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Starts the viewer with the extras the browsers pass. */
    static ActivityController<GenericViewActivity> open(String url, boolean syntax, boolean markdown, boolean image) {
        // Each of the flags is always put, so the activity never falls back to an extra's default
        // value.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GenericViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("syntax", syntax);
        intent.putExtra("markdown", markdown);
        intent.putExtra("image", image);
        return Robolectric.buildActivity(GenericViewActivity.class, intent).setup();
    }

    static ShadowWebView.LoadDataWithBaseURL page(GenericViewActivity a) {
        // Null until the activity loads a page, so tests that download first poll it through
        // Screens.waitFor.
        return shadowOf(a.webView).getLastLoadDataWithBaseURL();
    }

    /** Makes the account current as the main screen does when it is tapped. */
    static DavServer serve(File folder) throws Exception {
        // The same user name and password go to the server, the account and the client, so every
        // request in the tests authenticates.
        DavServer server = new DavServer(folder, "alice", "secret");
        // Port 0 makes the server pick a free port, and start returns the one it bound, which goes
        // into the account's root URI.
        int port = server.start(0);
        AppModel model = AppModel.getInstance();
        // The model is initialized before the account is set, so setCurrentServer acts on a ready
        // instance.
        model.initialize(RuntimeEnvironment.getApplication());
        WebDavAccount account = new WebDavAccount();
        account.setCommonName("Test");
        account.setUsername("alice");
        account.setPassword("secret");
        account.setRootURI("http://127.0.0.1:" + port + "/");
        model.setCurrentServer(account);
        // reset gives a fresh shared client, so base URL and credentials from an earlier test
        // cannot leak into this one.
        DavClient client = DavClient.reset();
        client.setBaseUrl(account.getEffectiveUri());
        client.setCredentials("alice", "secret");
        return server;
    }

    @Test
    public void plainTextAndCodeAreEscapedAndOnlyCodeIsHighlighted() throws Exception {
        File txt = write(tmp.getRoot(), "notes.txt", "a <b> & c");
        String html = page(open(txt.getPath(), false, false, false).get()).data;
        // Text mode escapes <, > and &, wraps the text in pre/code, and always adds the search
        // script, but starts highlight.js only when the syntax flag is set.
        assertTrue(html, html.contains("<pre><code>a &lt;b&gt; &amp; c</code></pre>"));
        assertTrue(html.contains("<script src=\"search.js\">"));
        assertFalse(html.contains("initHighlightingOnLoad"));

        File code = write(tmp.getRoot(), "Main.java", "class A {}");
        ShadowWebView.LoadDataWithBaseURL load = page(open(code.getPath(), true, false, false).get());
        // Code pages load with the asset folder as base, so relative script names such as
        // highlight.js resolve to the app's assets.
        assertEquals("file:///android_asset/", load.baseUrl);
        assertTrue(load.data.contains("highlight.js") && load.data.contains("hljs.initHighlightingOnLoad()"));
    }

    @Test
    public void markdownIsRenderedIntoTheTemplate() throws Exception {
        File md = write(tmp.getRoot(), "README.md", "# Title\n\nSome *text*");
        String html = page(open(md.getPath(), false, true, false).get()).data;
        // The markdown is rendered to HTML and put in place of the template's {$content} marker,
        // leaving no marker behind.
        assertTrue(html, html.contains("<h1>Title</h1>\n<p>Some <em>text</em></p>"));
        assertFalse(html.contains("{$content}"));
        assertTrue(html.contains("search.js"));
    }

    @Test
    public void filesFromTheServerAreDownloadedShownAndDeletedOnStop() throws Exception {
        File disk = tmp.newFolder("disk");
        // The quoted field holds a comma and the next field holds angle brackets: the table has to
        // keep "a,b" in one cell and escape <1>.
        write(disk, "t.csv", "name,qty\n\"a,b\",<1>\n");
        DavServer server = serve(disk);
        try {
            String url = AppModel.getInstance().getCurrentServer().getEffectiveUri() + "t.csv";
            ActivityController<GenericViewActivity> c = open(url, false, false, false);
            GenericViewActivity a = c.get();
            assertTrue(Screens.waitFor(() -> page(a) != null));
            assertTrue(server.requests.toString(), server.requests.contains("GET /dav/t.csv"));
            assertTrue(page(a).data, page(a).data.contains(
                    "<table><tr><td>name</td><td>qty</td></tr><tr><td>a,b</td><td>&lt;1&gt;</td></tr></table>"));
            // The downloaded copy is recorded in tempFiles. Pausing and then stopping, in
            // lifecycle order, must delete it.
            File temp = new File((String) a.tempFiles.get(0));
            assertTrue(temp.exists());
            c.pause().stop();
            assertFalse(temp.exists());

            // an HTML page keeps its server folder as base; an image is fetched with the account's login
            write(disk, "p.html", "<p>x</p>");
            GenericViewActivity html = open(url.replace("t.csv", "p.html"), false, false, false).get();
            assertTrue(Screens.waitFor(() -> page(html) != null));
            // A downloaded HTML page gets its server folder URL as base, so its relative links
            // point back at the server rather than at the local copy.
            assertEquals(url.replace("t.csv", ""), page(html).baseUrl);
            try (FileOutputStream out = new FileOutputStream(new File(disk, "p.png"))) {
                Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // A 4 x 3 PNG on the server must be fetched with the account's login and decoded at
            // its real width.
            assertEquals(4, shownBitmap(open(url.replace("t.csv", "p.png"), false, false, true).get()).getWidth());

            // a file gone from the server: the download error is shown
            open(url.replace("t.csv", "gone.txt"), false, false, false);
            // A missing file triggers an error AlertDialog with the title_error title. The dialog
            // appears only after the failed download, hence the wait.
            assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog));
            android.support.v7.app.AlertDialog error = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(error.isShowing());
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.title_error),
                    ((TextView) error.findViewById(R.id.alertTitle)).getText().toString());
        } finally {
            server.stop();
        }
    }

    @Test
    public void htmlKeepsItsFolderAsBaseUrlAndLinksStayInTheViewer() throws Exception {
        File html = write(tmp.getRoot(), "page.html", "<html><body><a href=\"other.html\">x</a></body></html>");
        GenericViewActivity a = open(html.getPath(), false, false, false).get();
        // A local HTML page gets its own folder's file URL as base, so other.html resolves next to
        // it.
        assertEquals(tmp.getRoot().toURI().toURL().toString(), page(a).baseUrl);
        assertTrue(page(a).data.contains("other.html"));
        assertTrue(shadowOf(a.webView).getWebViewClient() instanceof GenericWebViewClient);
        // the page's scripts may not read other files
        assertFalse(a.webView.getSettings().getAllowUniversalAccessFromFileURLs());
        assertFalse(a.webView.getSettings().getAllowFileAccessFromFileURLs());
        // the client serves file:///android_asset/assets/* from the assets and leaves other requests alone
        android.webkit.WebViewClient client = shadowOf(a.webView).getWebViewClient();
        assertEquals(null, client.shouldInterceptRequest(a.webView, "file:///android_asset/pdf.js"));
        assertEquals(null, client.shouldInterceptRequest(a.webView, "http://example.com/abcdefghijsearch.js"));
        // Compares the available byte counts of the asset and of the intercepted response, as a
        // check that the same file is served.
        assertEquals(a.getAssets().open("search.js").available(),
                client.shouldInterceptRequest(a.webView, "file:///android_asset/assets/search.js").getData().available());
    }

    @Test
    public void pdfPageCounterBridgeShowsToolbarAndPagesTurn() throws Exception {
        File pdf = write(tmp.getRoot(), "it's.pdf", "%PDF-1.4");
        GenericViewActivity a = open(pdf.getPath(), false, false, false).get();
        String html = page(a).data;
        // The apostrophe in the file name has to be escaped as \' or it would end the
        // single-quoted JavaScript string that holds the path.
        assertTrue(html, html.contains("pdf_filename='" + pdf.getPath().replace("'", "\\'") + "'"));
        assertTrue(html.contains("PDFJS.workerSrc = 'pdf.worker.js'") && html.contains("pdfview.js"));
        assertTrue(html.contains("<script src=\"search.js\">"));
        // pdf.js reads the file through its file URL
        assertTrue(a.webView.getSettings().getAllowFileAccessFromFileURLs()
                || a.webView.getSettings().getAllowUniversalAccessFromFileURLs());

        // The bridge is registered under the name "wdn". Its methods need @JavascriptInterface or
        // the page's script cannot call them, which is why the annotation is checked by
        // reflection.
        Object bridge = shadowOf(a.webView).getJavascriptInterface("wdn");
        assertTrue(bridge.getClass().getMethod("setPageCount", int.class).isAnnotationPresent(JavascriptInterface.class));
        assertTrue(bridge.getClass().getMethod("setCurrentPage", int.class).isAnnotationPresent(JavascriptInterface.class));
        ((PageCounter) bridge).setPageCount(3);
        ((PageCounter) bridge).setCurrentPage(2);
        // Page 2 of 3 must show the toolbar and the label "2/3". Both calls come from the script
        // side, so the test waits for the toolbar.
        Screens.waitFor(() -> a.toolbar.getVisibility() == View.VISIBLE);
        assertEquals("2/3", ((TextView) a.findViewById(R.id.pageCountLabel)).getText().toString());

        a.findViewById(R.id.tool_forward).performClick();
        // The forward and back buttons drive pdf.js by loading javascript: URLs that call the
        // page's own functions.
        assertEquals("javascript:onNextPage();", shadowOf(a.webView).getLastLoadedUrl());
        a.findViewById(R.id.tool_back).performClick();
        assertEquals("javascript:onPrevPage();", shadowOf(a.webView).getLastLoadedUrl());
    }

    static Bitmap shownBitmap(GenericViewActivity a) {
        LinearLayout root = a.findViewById(R.id.root_layout);
        WebImageView image = (WebImageView) root.getChildAt(root.getChildCount() - 1);
        // Polls until the ImageView holds a BitmapDrawable, since the image is decoded after setup
        // returns.
        assertTrue(Screens.waitFor(() -> ((ImageView) image.imageRef.get()).getDrawable() instanceof BitmapDrawable));
        return ((BitmapDrawable) ((ImageView) image.imageRef.get()).getDrawable()).getBitmap();
    }

    @Test
    public void svgIsShownAsAnImage() throws Exception {
        File svg = write(tmp.getRoot(), "d.svg", "<svg/>");
        // SVG files are not decoded as bitmaps. They go into the WebView as an img tag that points
        // at the file, at full width.
        assertTrue(page(open(svg.getPath(), false, false, true).get()).data
                .contains("<img src=\"" + svg.getPath() + "\" width=\"100%\" />"));
    }

    @Test
    public void searchHighlightsThroughThePageScriptAndCancelClears() throws Exception {
        File txt = write(tmp.getRoot(), "notes.txt", "it's here");
        GenericViewActivity a = open(txt.getPath(), false, false, false).get();
        a.onOptionsItemSelected(new RoboMenuItem(R.id.mnuSearch));
        LocalScreens.prompt("it's");
        Screens.waitFor(() -> shadowOf(a.webView).getLastLoadedUrl() != null);
        // The search term reaches the page script inside single quotes, so its apostrophe is sent
        // as &apos;.
        assertEquals("javascript:webview_HighlightAllOccurencesOfString('it&apos;s')", shadowOf(a.webView).getLastLoadedUrl());

        a.onOptionsItemSelected(new RoboMenuItem(R.id.mnuSearch));
        LocalScreens.button(DialogInterface.BUTTON_NEGATIVE);
        // getLastLoadedUrl is already set by the first search, so the wait looks for the remove
        // call instead of a non-null value.
        Screens.waitFor(() -> shadowOf(a.webView).getLastLoadedUrl().contains("Remove"));
        assertEquals("javascript:webview_RemoveAllHighlights()", shadowOf(a.webView).getLastLoadedUrl());
    }

    @Test
    public void menuOffersSearchAndPrintAndPrintStartsAJob() throws Exception {
        File txt = write(tmp.getRoot(), "notes.txt", "x");
        GenericViewActivity a = open(txt.getPath(), false, false, false).get();
        android.view.Menu menu = new org.robolectric.fakes.RoboMenu(a);
        a.onPrepareOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.mnuSearch));
        assertNotNull(menu.findItem(R.id.mnuPrint));

        // a print manager with a service (Robolectric's has none); its WebView hands out no adapter, so the
        // platform refuses the job: that refusal shows the app reached PrintManager.print
        Class<?> service = Class.forName("android.print.IPrintManager");
        // Every call on the proxy returns null, which is enough for PrintManager to be built and
        // to reach its own argument checks.
        Object proxy = java.lang.reflect.Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service},
                (p, m, args) -> null);
        java.lang.reflect.Constructor<android.print.PrintManager> ctor = android.print.PrintManager.class
                .getDeclaredConstructor(android.content.Context.class, service, int.class, int.class);
        ctor.setAccessible(true);
        org.robolectric.shadows.ShadowContextImpl base = org.robolectric.shadow.api.Shadow.extract(a.getBaseContext());
        // The PrintManager is put into the activity's base context, so the activity's
        // getSystemService(PRINT_SERVICE) returns it.
        base.setSystemService(android.content.Context.PRINT_SERVICE, ctor.newInstance(a, proxy, 0, 0));
        try {
            a.onOptionsItemSelected(new RoboMenuItem(R.id.mnuPrint));
            org.junit.Assert.fail("no print job");
        } catch (IllegalArgumentException e) {
            // The exception's top stack frame must be PrintManager.print itself, which ties the
            // refusal to the print call and not to an earlier failure.
            assertEquals("android.print.PrintManager", e.getStackTrace()[0].getClassName());
            assertEquals("print", e.getStackTrace()[0].getMethodName());
        }

        // An empty .png opened in image mode is enough to check the menu, since only the options,
        // not the image, are inspected.
        File png = write(tmp.getRoot(), "p.png", "");
        GenericViewActivity image = open(png.getPath(), false, false, true).get();
        menu = new org.robolectric.fakes.RoboMenu(image);
        image.onPrepareOptionsMenu(menu);
        assertEquals(null, menu.findItem(R.id.mnuSearch));
    }
}
