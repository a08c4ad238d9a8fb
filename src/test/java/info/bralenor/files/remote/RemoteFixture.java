/*
 * Base class for the remote tests. Before each test it starts a DavServer over a temporary folder,
 * grants the storage permissions, initialises AppModel and adds one account for alice/secret that
 * points at the server. Tests write files into served and open RemoteBrowser the way a tap in
 * WebDAVNav does. They drive its list through the static helpers, which find rows by name and wait
 * through Screens.waitFor because listings load in the background. After each test the server is
 * stopped and the model released.
 */
package info.bralenor.files.remote;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;

import info.bralenor.files.Activities.RemoteBrowser;
import info.bralenor.files.R;
import info.bralenor.files.Screens;
import info.bralenor.files.WebDAVNav;
import info.bralenor.files.dav.ThumbprintTrustManager;
import info.bralenor.files.local.LocalScreens;
import info.bralenor.files.models.AppModel;
import info.bralenor.files.models.FSItem;
import info.bralenor.files.models.WebDavAccount;
import info.bralenor.files.server.DavServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The WebDAV stand-in over a folder, one account on it (alice/secret), and RemoteBrowser started
 * from the intent that a tap on the account's row in WebDAVNav gives.
 */
public abstract class RemoteFixture {
    /**
     * The rule gives each test a new temporary folder.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Files written here appear on the server under /dav/, as the recorded request paths show.
     */
    File served;
    /**
     * The server records each request as "METHOD /path", with " -> destination" added for MOVE,
     * which the tests search.
     */
    DavServer server;
    /** http://127.0.0.1:port/ */
    String base;
    AppModel model;
    WebDavAccount account;

    @Before
    public void setUp() throws Exception {
        served = tmp.newFolder("served");
        server = new DavServer(served, "alice", "secret");
        // The value start returns is the port, and it goes into base.
        base = "http://127.0.0.1:" + server.start(0) + "/";
        // External storage is marked as mounted and the storage permissions are granted, so the
        // local download folder can be used.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        // AppModel is shared across tests, so it is initialised here and released in tearDown.
        model = AppModel.getInstance();
        model.initialize(RuntimeEnvironment.getApplication());
        account = new WebDavAccount();
        account.setCommonName("Home");
        account.setUsername("alice");
        account.setPassword("secret");
        account.setRootURI(base);
        // The id from addServer is kept on the account, so updateServer and getServer find the
        // same record later.
        account.setId(model.addServer(account));
        model.setUriPath(null);
    }

    @After
    public void tearDown() throws Exception {
        // The server is stopped before the model is released.
        server.stop();
        model.release();
    }

    /** Moves the account to the stand-in serving https (optionally requiring a client certificate). */
    void serveHttps(boolean clientCertificate) throws Exception {
        // The plain server is stopped and a TLS one starts on a new port, so base changes and the
        // account has to be saved again with updateServer.
        server.stop();
        server = new DavServer(served, "alice", "secret");
        server.useTls(clientCertificate);
        base = "https://127.0.0.1:" + server.start(0) + "/";
        account.setRootURI(base);
        model.updateServer(account);
    }

    /** Accepts the https stand-in's certificate, as the user's "Trust" does. */
    void trustServer() throws Exception {
        // The thumbprint is stored for the current server, so the account is made current first.
        model.setCurrentServer(account);
        model.setSslThumbprint(ThumbprintTrustManager.thumbprintOf(server.certificate));
    }

    /** Taps the account in WebDAVNav and starts the RemoteBrowser it asks for; waits for the listing. */
    RemoteBrowser open() {
        RemoteBrowser browser = start();
        // The helpers below need a listing, so this waits until the list has an adapter.
        assertTrue(Screens.waitFor(() -> browser.getListView().getAdapter() != null));
        return browser;
    }

    /** As open(), but without waiting for a listing (for the error paths). */
    RemoteBrowser start() {
        WebDAVNav nav = Robolectric.buildActivity(WebDAVNav.class).setup().get();
        ListView accounts = nav.findViewById(android.R.id.list);
        // The wait needs exactly one row, the account added in setUp.
        assertTrue(Screens.waitFor(() -> accounts.getAdapter() != null && accounts.getAdapter().getCount() == 1));
        // A real row view is passed so that the click listener gets a view.
        accounts.performItemClick(accounts.getAdapter().getView(0, null, accounts), 0, 0);
        Intent next = shadowOf(nav).getNextStartedActivity();
        // The browser starts from the intent WebDAVNav produced, just as a tap in the app would
        // start it.
        return Robolectric.buildActivity(RemoteBrowser.class, next).setup().get();
    }

    /** The file names listed, top to bottom (the search header left out). */
    static List<String> names(RemoteBrowser browser) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = browser.getListView().getAdapter();
        // The count includes the header rows, so the loop starts after them. For example, one
        // header and three files give indices 1 to 3.
        for (int i = browser.getListView().getHeaderViewsCount(); adapter != null && i < adapter.getCount(); i++) {
            names.add(((FSItem) adapter.getItem(i)).getFileName());
        }
        return names;
    }

    /** The list position of the row (the search header counts, as in the browser's listeners). */
    static int position(RemoteBrowser browser, String name) {
        int i = names(browser).indexOf(name);
        if (i < 0) {
            throw new AssertionError(name + " not listed in " + names(browser));
        }
        // The header count is added back: with one header, the first name is at position 1.
        return i + browser.getListView().getHeaderViewsCount();
    }

    /** Ticks (or unticks) the row's check box. */
    static void check(RemoteBrowser browser, String name, boolean checked) {
        ListView list = browser.getListView();
        int i = position(browser, name);
        ((CheckBox) list.getAdapter().getView(i, null, list).findViewById(R.id.file_selected)).setChecked(checked);
    }

    static void click(RemoteBrowser browser, String name) {
        int i = position(browser, name);
        // The position is passed as both the position and the id.
        browser.getListView().performItemClick(null, i, i);
    }

    /** Long-presses the row and picks the entry with the given title from its menu. */
    static void menu(RemoteBrowser browser, String name, int titleRes) {
        int i = position(browser, name);
        ListView list = browser.getListView();
        // The long-click listener is called directly, and then the menu entry is picked by its
        // title text.
        list.getOnItemLongClickListener().onItemLongClick(list, null, i, i);
        LocalScreens.pickItem(browser.getString(titleRes));
    }

    /** Waits until the listing shows the name (or, with shown false, no longer shows it). */
    static boolean listed(RemoteBrowser browser, String name, boolean shown) {
        // Comparing contains with shown lets one helper wait for a name to appear or to go away.
        return Screens.waitFor(() -> names(browser).contains(name) == shown);
    }
}
