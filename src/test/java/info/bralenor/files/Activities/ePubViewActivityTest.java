/*
 * Tests the e-book viewer against EPUB files built in the test by zipping name and content pairs
 * with DOCViewActivityTest.zip. Each book has a container file pointing at the package document, a
 * two-chapter spine, an NCX table of contents and an optional EPUB 3 navigation document. The
 * viewer renders each chapter through loadDataWithBaseURL, so pageWith polls the shadow web view's
 * last loaded data for the expected text. The tests cover turning pages, a text size and night
 * theme that persist in preferences, the remembered reading position, and downloading a book from
 * a served folder. They also cover the table-of-contents activity and its result, links inside and
 * outside the book, and a zip that is not a book.
 */
package info.bralenor.files.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.ListView;

import info.bralenor.files.R;
import info.bralenor.files.Screens;
import info.bralenor.files.local.LocalScreens;
import info.bralenor.files.models.AppModel;
import info.bralenor.files.server.DavServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ePubViewActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void startedFromTheMainScreen() {
        // Before each test, external storage is marked as mounted and AppModel is initialized with
        // the application, so there is a current server the tests can read.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppModel.getInstance().initialize(RuntimeEnvironment.getApplication());
    }

    /**
     * Wraps a body in a minimal XHTML page with the given title.
     */
    static String chapter(String title, String body) {
        return "<?xml version=\"1.0\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>" + title
                + "</title></head><body>" + body + "</body></html>";
    }

    /** A book of two chapters with a nested NCX table of contents (and an unused navigation document). */
    File book(File file) throws Exception {
        return book(file, "");
    }

    /** The same book; with nav = " properties=\"nav\"" its table of contents is the EPUB 3 navigation document. */
    File book(File file, String nav) throws Exception {
        // The arguments alternate entry name and content. Chapter one links to the "sec" anchor in
        // c2, and the NCX nests Section Two inside Part One, so the tests can check both anchor
        // jumps and indentation. The nav item is always in the manifest, and only the nav argument
        // marks it as the navigation document.
        return DOCViewActivityTest.zip(file, "mimetype", "application/epub+zip",
                "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\""
                        + " xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\"><rootfiles>"
                        + "<rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/>"
                        + "</rootfiles></container>",
                "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\">"
                        + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>Test Book</dc:title></metadata>"
                        + "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                        + "<item id=\"nav\" href=\"nav.xhtml\" media-type=\"application/xhtml+xml\"" + nav + "/>"
                        + "<item id=\"c1\" href=\"text/c1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                        + "<item id=\"c2\" href=\"text/c2.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
                        + "<spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>",
                "OEBPS/toc.ncx", "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\" version=\"2005-1\"><navMap>"
                        + "<navPoint id=\"n1\" playOrder=\"1\"><navLabel><text>Part One</text></navLabel><content src=\"text/c1.xhtml\"/>"
                        + "<navPoint id=\"n2\" playOrder=\"2\"><navLabel><text>Section Two</text></navLabel>"
                        + "<content src=\"text/c2.xhtml#sec\"/></navPoint></navPoint></navMap></ncx>",
                "OEBPS/nav.xhtml", chapter("Contents", "<nav xmlns:epub=\"http://www.idpf.org/2007/ops\" epub:type=\"toc\">"
                        + "<ol><li><a href=\"text/c1.xhtml\">Part One</a><ol><li><a href=\"text/c2.xhtml#sec\">Section Two</a>"
                        + "</li></ol></li></ol></nav>"),
                "OEBPS/text/c1.xhtml", chapter("One", "<p>First chapter</p><a href=\"c2.xhtml#sec\">on</a>"),
                "OEBPS/text/c2.xhtml", chapter("Two", "<p>Second chapter</p><p id=\"sec\">Section</p>"));
    }

    /**
     * Returns the controller rather than the activity, so tests can drive the lifecycle, for
     * example to close and reopen the viewer.
     */
    static ActivityController<ePubViewActivity> open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ePubViewActivity.class);
        intent.putExtra("url", url);
        return Robolectric.buildActivity(ePubViewActivity.class, intent).setup();
    }

    /** Waits until the viewer loads a page that contains the text, and returns that page. */
    static String pageWith(ePubViewActivity a, String text) {
        // The awaited text is also the failure message, so a timeout names the text that never
        // appeared.
        assertTrue(text, Screens.waitFor(() -> shadowOf(a.webView).getLastLoadDataWithBaseURL() != null
                && shadowOf(a.webView).getLastLoadDataWithBaseURL().data.contains(text)));
        return shadowOf(a.webView).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void readsChaptersChangesTextSizeAndThemeAndRemembersThePosition() throws Exception {
        File epub = book(new File(tmp.getRoot(), "b.epub"));
        ActivityController<ePubViewActivity> c = open(epub.getPath());
        ePubViewActivity a = c.get();
        String page = pageWith(a, "First chapter");
        assertEquals("Test Book", a.getTitle().toString());
        // The defaults are the day stylesheet and 100% font size. The base URL is the chapter's
        // folder inside the unpacked book, so relative links resolve against it.
        assertTrue(page, page.contains("day_reset.css\" />") && page.contains("<style>body { font-size: 100%;}</style>"));
        assertTrue(shadowOf(a.webView).getLastLoadDataWithBaseURL().baseUrl.endsWith("/OEBPS/text/"));

        a.findViewById(R.id.tool_forward).performClick();
        pageWith(a, "Second chapter");
        a.findViewById(R.id.tool_back).performClick();
        pageWith(a, "First chapter");

        a.findViewById(R.id.tool_larger).performClick();
        // Larger text goes from 100% to 120% by running a CSS rule through JavaScript without a
        // reload. The theme button then reloads the chapter with the night stylesheet.
        assertEquals("javascript:addNewCSSRule('body', 'font-size: 120%!important;');", shadowOf(a.webView).getLastLoadedUrl());
        a.findViewById(R.id.tool_theme).performClick();
        assertTrue(pageWith(a, "First chapter").contains("night_reset.css\" />"));
        // Both settings are stored in the default shared preferences, so they outlive this
        // activity.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(a);
        assertEquals(120, prefs.getInt("ebookTextSize", 0));
        assertTrue(prefs.getBoolean("ebookNightStyle", false));

        a.findViewById(R.id.tool_forward).performClick();
        pageWith(a, "Second chapter");
        // Destroying the viewer and reopening the same file must land on chapter two again, with
        // the night theme and 120% carried over.
        c.pause().stop().destroy();
        ePubViewActivity again = open(epub.getPath()).get();
        String reopened = pageWith(again, "Second chapter");
        assertTrue(reopened.contains("night_reset.css") && reopened.contains("font-size: 120%"));
    }

    @Test
    public void bookFromTheServerIsDownloadedShownAndTheDownloadDeleted() throws Exception {
        File disk = tmp.newFolder("disk");
        book(new File(disk, "r.epub"));
        DavServer server = GenericViewActivityTest.serve(disk);
        try {
            // Counts the prefixed temporary files before and after the viewer opens, so the
            // downloaded copy must already be gone once the book is shown.
            File tmpDir = new File(System.getProperty("java.io.tmpdir"));
            int before = tmpDir.list((d, n) -> n.startsWith("BralenorFiles")).length;
            ePubViewActivity a = open(AppModel.getInstance().getCurrentServer().getEffectiveUri() + "r.epub").get();
            pageWith(a, "First chapter");
            assertTrue(server.requests.contains("GET /dav/r.epub"));
            assertEquals(before, tmpDir.list((d, n) -> n.startsWith("BralenorFiles")).length);
        } finally {
            server.stop();
        }
    }

    @Test
    public void tableOfContentsListsNestedEntriesAndJumpsToTheAnchor() throws Exception {
        // With the nav argument, the navigation document supplies the contents, and its list must
        // show the same two entries, nested the same way.
        ePubViewActivity three = open(book(new File(tmp.getRoot(), "t3.epub"), " properties=\"nav\"").getPath()).get();
        pageWith(three, "First chapter");
        three.onOptionsItemSelected(new RoboMenuItem(R.id.mnuTOC));
        ListView navList = Robolectric.buildActivity(ePubTOCViewActivity.class,
                shadowOf(three).getNextStartedActivityForResult().intent).setup().get().getListView();
        assertEquals("[Part One, Section Two]", Screens.rows(navList).toString());
        assertTrue(indent(navList, 1) > indent(navList, 0));

        ActivityController<ePubViewActivity> c = open(book(new File(tmp.getRoot(), "t.epub")).getPath());
        ePubViewActivity a = c.get();
        pageWith(a, "First chapter");
        a.onOptionsItemSelected(new RoboMenuItem(R.id.mnuTOC));
        // The intent is kept so the result can be delivered against it later.
        Intent toc = shadowOf(a).getNextStartedActivityForResult().intent;

        ePubTOCViewActivity list = Robolectric.buildActivity(ePubTOCViewActivity.class, toc).setup().get();
        ListView view = list.getListView();
        assertEquals(2, view.getAdapter().getCount());
        // rows are built through the recycler, as the list does on screen
        view.measure(0, 0);
        view.layout(0, 0, 480, 800);
        assertEquals("[Part One, Section Two]", Screens.rows(view).toString());
        assertTrue(indent(view, 1) > indent(view, 0));
        // Picking the nested entry at row 1 sets a result and finishes the list.
        view.performItemClick(view.getAdapter().getView(1, null, view), 1, 1);
        assertTrue(list.isFinishing());

        c.pause().stop();
        // The result is delivered while the viewer is stopped, and resuming must then load c2 with
        // the "#sec" anchor kept in currentPath.
        shadowOf(a).receiveResult(toc, Activity.RESULT_OK, shadowOf(list).getResultIntent());
        c.start().resume();
        pageWith(a, "Second chapter");
        assertTrue(a.currentPath.endsWith("/OEBPS/text/c2.xhtml#sec"));
        // When the page reports finished, the viewer scrolls to the kept anchor by setting
        // location.hash through JavaScript.
        shadowOf(a.webView).getWebViewClient().onPageFinished(a.webView, "about:blank");
        assertEquals("javascript:location.hash='#sec';", shadowOf(a.webView).getLastLoadedUrl());
        // Back from the anchored chapter returns to chapter one.
        a.findViewById(R.id.tool_back).performClick();
        pageWith(a, "First chapter");
    }

    /**
     * The left padding of a row's title shows how deeply the entry is nested.
     */
    static int indent(ListView list, int row) {
        return list.getAdapter().getView(row, null, list).findViewById(R.id.toc_title).getPaddingLeft();
    }

    @Test
    public void linksInsideTheBookLoadTheChapterAndWebLinksOpenTheBrowser() throws Exception {
        // An empty folder is served and stopped at once; the test uses only the current server,
        // whose local path is checked as storagePath at the end.
        GenericViewActivityTest.serve(tmp.newFolder("disk")).stop();
        ePubViewActivity a = open(book(new File(tmp.getRoot(), "l.epub")).getPath()).get();
        pageWith(a, "First chapter");
        String base = shadowOf(a.webView).getLastLoadDataWithBaseURL().baseUrl;
        // Returning true means the viewer handles the link itself; a link relative to the chapter
        // base loads chapter two in the viewer.
        assertTrue(shadowOf(a.webView).getWebViewClient().shouldOverrideUrlLoading(a.webView, base + "c2.xhtml#sec"));
        pageWith(a, "Second chapter");
        assertTrue(a.currentPath.endsWith("c2.xhtml#sec"));

        // A web link is also intercepted, but the viewer first asks, with a message naming the
        // address. Confirming starts WebBrowser with that address and the current server's local
        // path as its storage.
        assertTrue(shadowOf(a.webView).getWebViewClient().shouldOverrideUrlLoading(a.webView, "http://example.com/x"));
        assertTrue(Screens.waitFor(() -> LocalScreens.message().contains("http://example.com/x")));
        LocalScreens.button(DialogInterface.BUTTON_POSITIVE);
        Intent started = LocalScreens.started(a);
        assertEquals(WebBrowser.class.getName(), started.getComponent().getClassName());
        assertEquals("http://example.com/x", started.getStringExtra("mediaPath"));
        assertEquals(AppModel.getInstance().getCurrentServer().getLocalPath(true), started.getStringExtra("storagePath"));
    }

    @Test
    public void fileThatIsNoBookShowsAnError() throws Exception {
        File notBook = DOCViewActivityTest.zip(new File(tmp.getRoot(), "n.epub"), "a.txt", "x");
        ePubViewActivity a = open(notBook.getPath()).get();
        // A zip without a container file brings up the error alert, and the progress dialog is
        // closed.
        assertTrue(LocalScreens.alerted("Error viewing file!"));
        assertFalse(a.progressDialog.isShowing());
        // with no book there is no page to turn to and no table of contents
        a.findViewById(R.id.tool_forward).performClick();
        // The contents item is still reported as handled, but it starts no activity.
        assertTrue(a.onOptionsItemSelected(new RoboMenuItem(R.id.mnuTOC)));
        assertEquals(null, shadowOf(a).getNextStartedActivity());
    }
}
