/*
 * Tests the in-app web browser, which is started with the storagePath, mediaPath, username and
 * password extras. The web view is a Robolectric ShadowWebView that loads nothing, so the tests
 * push history entries and report onPageFinished by hand to move the browser along. The tests
 * cover the address bar and the back and forward buttons, and keeping the page across leaving and
 * returning. They also cover answering an HTTP auth request, saving a linked file from a served
 * folder through the context menu, and opening bookmarks read from a content provider.
 */
package info.bralenor.files.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.HttpAuthHandler;
import android.widget.ListView;

import com.android.browser.BrowserBookmarksProvider;

import info.bralenor.files.R;
import info.bralenor.files.Screens;
import info.bralenor.files.models.AppModel;
import info.bralenor.files.server.DavServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WebBrowserTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Started as the document and e-book viewers start it. */
    static WebBrowser open(String storagePath, String url, String user, String password) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebBrowser.class);
        intent.putExtra("storagePath", storagePath);
        intent.putExtra("mediaPath", url);
        intent.putExtra("username", user);
        intent.putExtra("password", password);
        return Robolectric.buildActivity(WebBrowser.class, intent).setup().get();
    }

    static ShadowWebView web(WebBrowser b) {
        return shadowOf((android.webkit.WebView) b.findViewById(R.id.WebView));
    }

    @Test
    public void addressBarGoBackForwardAndHttpAuth() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebBrowser.class);
        intent.putExtra("mediaPath", "http://example.com/start");
        intent.putExtra("username", "bob");
        intent.putExtra("password", "pw");
        // Only create() runs at first, so the page-load client callbacks can be switched on before
        // start and resume load the start address.
        org.robolectric.android.controller.ActivityController<WebBrowser> c = Robolectric.buildActivity(WebBrowser.class, intent).create();
        WebBrowser b = c.get();
        ShadowWebView web = web(b);
        web.performSuccessfulPageLoadClientCallbacks();
        c.start().resume();
        web.pushEntryToHistory("http://example.com/start"); // the page engine's history
        assertEquals("http://example.com/start", web.getLastLoadedUrl());
        // The address bar is filled once the page finishes, so the test waits for it; with a
        // single history entry, back is disabled.
        assertTrue(Screens.waitFor(() -> b.addressBar.getText().toString().equals("http://example.com/start")));
        assertFalse(b.backButton.isEnabled());

        b.addressBar.setText("example.org/two");
        b.findViewById(R.id.goButton).performClick();
        assertEquals("http://example.org/two", web.getLastLoadedUrl());
        web.pushEntryToHistory("http://example.org/two");
        assertTrue(Screens.waitFor(() -> b.backButton.isEnabled()));
        assertFalse(b.forwardButton.isEnabled());

        android.webkit.WebView view = b.findViewById(R.id.WebView);
        // The back and forward buttons only ask the view to move, and their enabled states refresh
        // when onPageFinished is reported, so each step reports it.
        b.onToolClick(b.backButton);
        web.getWebViewClient().onPageFinished(view, "http://example.com/start");
        assertTrue(b.forwardButton.isEnabled());
        assertFalse(b.backButton.isEnabled());
        b.onToolClick(b.forwardButton);
        web.getWebViewClient().onPageFinished(view, "http://example.org/two");
        assertTrue(b.backButton.isEnabled());

        b.addressBar.setText("example.net");
        // Enter in the address bar loads the address as the go button does; both the key-down and
        // the key-up events are sent.
        b.addressBar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        b.addressBar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals("http://example.net", web.getLastLoadedUrl());

        // leaving the app and coming back keeps the page a link led to
        web.pushEntryToHistory("http://example.net/linked");
        // The full pause, stop, restart and resume cycle must not go back to the start address;
        // the view keeps the page of the last history entry.
        c.pause().stop().restart().start().resume();
        assertEquals("http://example.net/linked", view.getUrl());

        String[] given = new String[2];
        // Records the browser's answer: the user and password on proceed, or a marker on cancel.
        HttpAuthHandler handler = new HttpAuthHandler() {
            @Override
            public void proceed(String user, String password) {
                given[0] = user;
                given[1] = password;
            }

            @Override
            public void cancel() {
                given[0] = "cancelled";
            }
        };
        // The host of the start address is given the login passed in the extras.
        web.getWebViewClient().onReceivedHttpAuthRequest(null, handler, "example.com", "realm");
        assertEquals("bob", given[0]);
        assertEquals("pw", given[1]);
        // the stored login goes to the account's host only
        web.getWebViewClient().onReceivedHttpAuthRequest(null, handler, "example.net", "realm");
        assertEquals("cancelled", given[0]);
    }

    @Test
    public void linkedFileIsSavedIntoTheFolder() throws Exception {
        File disk = tmp.newFolder("disk");
        Files.write(new File(disk, "pic.png").toPath(), "image-bytes".getBytes(StandardCharsets.UTF_8));
        // The server is stopped in finally, so it is shut down even when an assertion fails.
        DavServer server = GenericViewActivityTest.serve(disk);
        try {
            File folder = tmp.newFolder("offline");
            String link = AppModel.getInstance().getCurrentServer().getEffectiveUri() + "pic.png";
            WebBrowser b = open(folder.getPath(), "http://example.com/", null, null);
            // a long press on a link: the web view's hit test names it, and the context menu offers the download
            android.webkit.WebView view = b.findViewById(R.id.WebView);
            // createContextMenu builds the menu from this hit test result, and choosing the
            // download item then saves the linked file into the storage folder.
            shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(
                    android.webkit.WebView.HitTestResult.SRC_ANCHOR_TYPE, link));
            android.view.ContextMenu menu = new com.android.internal.view.menu.ContextMenuBuilder(b);
            view.createContextMenu(menu);
            b.onContextItemSelected(menu.findItem(R.id.downloadFile));
            File saved = new File(folder, "pic.png");
            // 11 is the byte length of "image-bytes", and the download is polled because it
            // completes asynchronously.
            assertTrue(Screens.waitFor(() -> saved.length() == 11));
            assertEquals("image-bytes", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
        } finally {
            server.stop();
        }
    }

    @Test
    public void bookmarksOfTheSystemBrowserOpenInTheBrowser() {
        // Registers the bookmarks provider under the "browser" authority, then inserts one row
        // through WebBrowser.BOOKMARKS_URI.
        Robolectric.setupContentProvider(BrowserBookmarksProvider.class, "browser");
        ContentValues row = new ContentValues();
        row.put("title", "Example");
        row.put("url", "http://example.com/b");
        RuntimeEnvironment.getApplication().getContentResolver().insert(WebBrowser.BOOKMARKS_URI, row);
        // Listing bookmarks needs no start address or login, so those extras are null.
        WebBrowser b = open("/tmp", null, null, null);
        b.onOptionsItemSelected(new RoboMenuItem(R.id.mnuBookmarks));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.listView);
        // Each row shows the bookmark's title and url joined by " | ".
        assertEquals("[Example | http://example.com/b]", Screens.rows(list).toString());
        // Clicking a row loads its url in the web view.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals("http://example.com/b", web(b).getLastLoadedUrl());
    }
}
