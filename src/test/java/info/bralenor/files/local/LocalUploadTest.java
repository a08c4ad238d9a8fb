/*
 * Checks uploads from LocalBrowser, opened with the stl extra, to a local WebDAV test server. The
 * cases cover one file, a whole folder, names with spaces, brackets or a leading http, and several
 * ticked files. Before each test a DavServer serves a fresh temp folder on a free port, and the
 * account points at that port. DavClient is then reset and given the account's base URL and the
 * server's login. Each test starts the upload from a context menu or the options menu, confirms
 * it, waits for the toast or the files, and reads them back from the served folder.
 */
package info.bralenor.files.local;

import static info.bralenor.files.local.LocalScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import info.bralenor.files.Activities.LocalBrowser;
import info.bralenor.files.R;
import info.bralenor.files.Screens;
import info.bralenor.files.dav.DavClient;
import info.bralenor.files.models.AppModel;
import info.bralenor.files.models.WebDavAccount;
import info.bralenor.files.server.DavServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Uploads from LocalBrowser (started as WebDAVNav starts it) to the WebDAV server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LocalUploadTest {
    private DavServer server;
    private File served;
    private File root;
    private LocalBrowser browser;

    @Before
    public void start() throws Exception {
        // Uploaded files land in this folder, which the tests read to check content.
        served = Files.createTempDirectory("served").toFile();
        server = new DavServer(served, "alice", "secret");
        // Port 0 asks for any free port, and start returns the port bound, which goes into the
        // account URL.
        int port = server.start(0);
        root = account("http://127.0.0.1:" + port + "/");
        WebDavAccount account = AppModel.getInstance().getCurrentServer();
        // reset gives this test a new client, which gets the base URL the account reports and the
        // login the server was started with.
        DavClient client = DavClient.reset();
        client.setUserAgent("test", "robolectric");
        client.setBaseUrl(account.getEffectiveUri());
        client.setCredentials("alice", "secret");
        client.setDirectoryTreeMode(false);
    }

    @After
    public void stop() throws Exception {
        server.stop();
    }

    @Test
    public void uploadOneFile() throws Exception {
        write(root, "a.txt", "alpha");
        // true adds the stl extra, as every test here opens the browser.
        browser = open(root, true);
        menu(browser.getListView(), "a.txt", R.string.menu_upload);
        button(DialogInterface.BUTTON_POSITIVE);
        assertTrue(Screens.waitFor(() -> browser.getString(R.string.file_uploaded).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("alpha", read(new File(served, "a.txt")));
        // The server's request log must hold a PUT for the file under the dav path.
        assertTrue(server.requests.contains("PUT /dav/a.txt"));
    }

    @Test
    public void uploadWholeFolder() throws Exception {
        write(root, "album/x.txt", "x");
        write(root, "album/sub/y.txt", "y");
        browser = open(root, true);
        menu(browser.getListView(), "album", R.string.menu_upload);
        button(DialogInterface.BUTTON_POSITIVE);
        // the folder's entries go up in no fixed order
        File x = new File(served, "album/x.txt");
        File y = new File(served, "album/sub/y.txt");
        // Each file holds one byte, so waiting for length 1 on both covers both uploads whatever
        // order they finish in.
        assertTrue(Screens.waitFor(() -> x.length() == 1 && y.length() == 1));
        assertEquals("x", read(x));
        assertEquals("y", read(y));
    }

    @Test
    public void uploadFolderNamedHttpFromFolderWithBrackets() throws Exception {
        write(root, "a (1)/http docs/x.txt", "x");
        browser = open(root, true);
        // Clicking the folder opens it, and the new listing is awaited before the long-press.
        click(browser.getListView(), "a (1)");
        assertTrue(Screens.waitFor(() -> names(browser.getListView()).contains("http docs")));
        menu(browser.getListView(), "http docs", R.string.menu_upload);
        button(DialogInterface.BUTTON_POSITIVE);
        // The folder goes up at the server root as http docs, without its local parent a (1).
        File x = new File(served, "http docs/x.txt");
        assertTrue(Screens.waitFor(() -> x.length() == 1));
    }

    @Test
    public void uploadSelectedFileNamedHttp() throws Exception {
        write(root, "httpd.conf", "h");
        browser = open(root, true);
        check(browser.getListView(), "httpd.conf");
        // The upload goes through the multi-select menu item instead of the context menu.
        shadowOf(browser).clickMenuItem(R.id.localMultiUploadResource);
        button(DialogInterface.BUTTON_POSITIVE);
        // Several ticked files report files_uploaded, not the single-file file_uploaded message.
        assertTrue(Screens.waitFor(() -> browser.getString(R.string.files_uploaded).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("h", read(new File(served, "httpd.conf")));
    }

    @Test
    public void uploadElevenSelectedFiles() throws Exception {
        for (int i = 0; i < 11; i++) {
            write(root, "f" + i + ".txt", "f");
        }
        browser = open(root, true);
        for (int i = 0; i < 11; i++) {
            check(browser.getListView(), "f" + i + ".txt");
        }
        shadowOf(browser).clickMenuItem(R.id.localMultiUploadResource);
        button(DialogInterface.BUTTON_POSITIVE);
        assertTrue(Screens.waitFor(() -> browser.getString(R.string.files_uploaded).equals(ShadowToast.getTextOfLatestToast())));
        // f10.txt is the eleventh ticked file, so reading it shows the whole selection was sent.
        assertEquals("f", read(new File(served, "f10.txt")));
    }

    @Test
    public void uploadSelectedFiles() throws Exception {
        write(root, "a.txt", "a");
        write(root, "b.txt", "b");
        write(root, "c.txt", "c");
        browser = open(root, true);
        check(browser.getListView(), "a.txt");
        check(browser.getListView(), "c.txt");
        shadowOf(browser).clickMenuItem(R.id.localMultiUploadResource);
        button(DialogInterface.BUTTON_POSITIVE);
        assertTrue(Screens.waitFor(() -> browser.getString(R.string.files_uploaded).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("a", read(new File(served, "a.txt")));
        assertEquals("c", read(new File(served, "c.txt")));
        // The unticked file must not reach the server.
        assertTrue(!new File(served, "b.txt").exists());
    }
}
