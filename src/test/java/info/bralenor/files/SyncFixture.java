/*
 * Shared setup for the sync tests. Before each test it makes a temporary "server" folder served by
 * a DavServer on a free port, a sibling "phone" folder, the AppModel singleton initialised for the
 * test application, and one account pointing at that server. JUnit runs tearDown after every test,
 * so the server is stopped and the model released even when a test fails.
 */
package info.bralenor.files;

import android.os.Environment;
import android.preference.PreferenceManager;

import info.bralenor.files.models.AppModel;
import info.bralenor.files.models.WebDavAccount;
import info.bralenor.files.server.DavServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** The WebDAV stand-in over a server folder, a phone folder beside it (the offline root), and one account with sync enabled. */
public abstract class SyncFixture {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    File remote;
    File local;
    DavServer server;
    String davRoot;
    AppModel model;
    WebDavAccount account;

    @Before
    public void setUp() throws Exception {
        remote = tmp.newFolder("server");
        local = tmp.newFolder("phone");
        server = new DavServer(remote, null, null);
        // Port 0 lets the server pick a free port, which start returns. Both URLs below are built
        // from that port.
        int port = server.start(0);
        // davRoot is the collection under /dav/ that sync pairs point at, while the account's root
        // URI is the server's top level.
        davRoot = "http://127.0.0.1:" + port + "/dav/";
        model = AppModel.getInstance();
        model.initialize(RuntimeEnvironment.getApplication());
        account = new WebDavAccount();
        account.setCommonName("Home");
        account.setRootURI("http://127.0.0.1:" + port + "/");
        // addServer returns the id stored back on the account, which Sync objects later use to
        // refer to it.
        account.setId(model.addServer(account));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Sync is switched on, and the offline root is the temporary folder's root, the parent of
        // both the server and phone folders.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("enable_sync", true).putString("download_root", tmp.getRoot().getPath()).commit();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        model.release();
    }
}
