/*
 * Exercises adding and editing servers. The add-server menu and the context edit action open the
 * edit form, typed fields survive a pause, and saving stores the account in the model singleton.
 * Bad URLs are refused with an alert. The discovery screen can fill the form from a manually
 * entered host and port or from a network service announcement. Each activity is built from the
 * intent its caller recorded, so the tests follow the same hand-offs a user would trigger.
 */
package info.bralenor.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import info.bralenor.files.Activities.DiscoverActivity;
import info.bralenor.files.Activities.ServerEdit;
import info.bralenor.files.models.AppModel;
import info.bralenor.files.models.WebDavAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ServerEditTest extends AccountsBase {

    /**
     * Sets an EditText by id; the cast throws if that id belongs to some other kind of view.
     */
    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String field(Activity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    @Test
    public void addServerKeepsTypedNameAcrossPause() {
        account("Existing", "x", "http://127.0.0.1:8080/");
        WebDAVNav nav = start(new Intent(), 1);
        shadowOf(nav).clickMenuItem(R.id.addServer);
        Intent form = shadowOf(nav).getNextStartedActivity();
        assertEquals(ServerEdit.class.getName(), form.getComponent().getClassName());

        ActivityController<ServerEdit> c = Robolectric.buildActivity(ServerEdit.class, form).setup();
        ServerEdit edit = c.get();
        type(edit, R.id.nameField, "My files");
        type(edit, R.id.urlField, "http://127.0.0.1:8090/");
        type(edit, R.id.usernameField, "carol");
        type(edit, R.id.passwordField, "pw");
        // A pause and resume pair must leave typed text in place; only the name and username are
        // read back here, and the checks after saving confirm that the URL and password came
        // through.
        c.pause().resume();
        assertEquals("My files", field(edit, R.id.nameField));
        assertEquals("carol", field(edit, R.id.usernameField));
        shadowOf(edit).clickMenuItem(R.id.mnuSave);
        assertTrue(edit.isFinishing());

        List<WebDavAccount> saved = AppModel.getInstance().getServers();
        assertEquals(2, saved.size());
        WebDavAccount added = saved.get(1);
        assertEquals("My files", added.getCommonName());
        assertEquals("http://127.0.0.1:8090/dav/", added.getEffectiveUri());
        assertEquals("carol", added.getUsername());
        assertEquals("pw", added.getPassword());

        // the list reloads when the form returns
        shadowOf(nav).receiveResult(form, Activity.RESULT_CANCELED, null);
        android.widget.ListView list = nav.findViewById(android.R.id.list);
        // The count is polled rather than checked once, which leaves time for the reload to finish
        // after the result is handed over.
        assertTrue(Screens.waitFor(() -> list.getAdapter().getCount() == 2));
    }

    @Test
    public void emptyNameTakesHostOfUrl() {
        ServerEdit edit = Robolectric.buildActivity(ServerEdit.class).setup().get();
        type(edit, R.id.urlField, "http://files.example.org/");
        shadowOf(edit).clickMenuItem(R.id.mnuSave);
        assertEquals("files.example.org", AppModel.getInstance().getServers().get(0).getCommonName());
    }

    @Test
    public void shortOrEmptyUrlIsRefused() {
        ServerEdit edit = Robolectric.buildActivity(ServerEdit.class).setup().get();
        type(edit, R.id.nameField, "No URL");
        // "http:/" must be refused with the invalid-URL message while the form stays open and no
        // server is saved.
        type(edit, R.id.urlField, "http:/");
        shadowOf(edit).clickMenuItem(R.id.mnuSave);
        // The alert is awaited with waitFor because it need not be up right after the menu click.
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(edit.getString(R.string.msg_error_invalid_url),
                ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertTrue(!edit.isFinishing());
        assertEquals(0, AppModel.getInstance().getServers().size());
    }

    @Test
    public void editUpdatesAccountFromContextMenu() {
        account("Old name", "dave", "http://127.0.0.1:8080/");
        WebDAVNav nav = start(new Intent(), 1);
        // The edit action is aimed at position 0, the only account, and must start the form for a
        // result with request code 1.
        nav.onContextItemSelected(contextItem(R.id.serverEdit, 0));
        ShadowActivity.IntentForResult started = shadowOf(nav).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);

        ServerEdit edit = Robolectric.buildActivity(ServerEdit.class, started.intent).setup().get();
        assertEquals(edit.getString(R.string.title_update_server), edit.getTitle().toString());
        assertEquals("Old name", field(edit, R.id.nameField));
        // The form is prefilled with the stored effective URI, which already ends in dav/, not the
        // base URL the account was created with.
        assertEquals("http://127.0.0.1:8080/dav/", field(edit, R.id.urlField));
        type(edit, R.id.nameField, "New name");
        shadowOf(edit).clickMenuItem(R.id.mnuSave);

        List<WebDavAccount> saved = AppModel.getInstance().getServers();
        // Editing changes the account in place: there is still one server, it has the new name,
        // and the username is kept.
        assertEquals(1, saved.size());
        assertEquals("New name", saved.get(0).getCommonName());
        assertEquals("dave", saved.get(0).getUsername());
    }

    @Test
    public void discoveredServerFillsTheForm() {
        ActivityController<ServerEdit> c = Robolectric.buildActivity(ServerEdit.class).setup();
        ServerEdit edit = c.get();
        shadowOf(edit).clickMenuItem(R.id.mnuDiscover);
        // The form is paused while the discovery screen is on top and resumed after the result is
        // handed back, the same order as when a real activity returns.
        c.pause();
        ShadowActivity.IntentForResult started = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(DiscoverActivity.class.getName(), started.intent.getComponent().getClassName());

        // manual entry on the discovery screen
        DiscoverActivity discover = Robolectric.buildActivity(DiscoverActivity.class, started.intent).setup().get();
        // Passing a null view opens the manual entry dialog, whose accept button reuses the
        // acceptPinButton id.
        discover.onToolClick(null);
        android.app.Dialog manual = ShadowDialog.getLatestDialog();
        ((EditText) manual.findViewById(R.id.ipText)).setText("127.0.0.1");
        ((EditText) manual.findViewById(R.id.portText)).setText("8088");
        manual.findViewById(R.id.acceptPinButton).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(discover.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(discover).getResultCode());
        Intent result = shadowOf(discover).getResultIntent();
        assertEquals("http://127.0.0.1:8088/", result.getStringExtra("url"));

        shadowOf(edit).receiveResult(started.intent, Activity.RESULT_OK, result);
        c.resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("127.0.0.1", field(edit, R.id.nameField));
        assertEquals("http://127.0.0.1:8088/", field(edit, R.id.urlField));
        // Once the result is applied, the host fills the name field, the URL is set, and focus
        // moves to the username field.
        assertTrue(edit.findViewById(R.id.usernameField).hasFocus());
    }

    @Test
    public void announcedServiceIsListedAndReturned() throws Exception {
        DiscoverActivity discover = Robolectric.buildActivity(DiscoverActivity.class).setup().get();
        android.net.nsd.NsdManager nsd = (android.net.nsd.NsdManager) discover.getSystemService(android.content.Context.NSD_SERVICE);
        android.net.nsd.NsdServiceInfo found = new android.net.nsd.NsdServiceInfo();
        found.setServiceName("Attic NAS");
        found.setServiceType("_webdavs._tcp.");
        // The shadow NsdManager's recorded listeners are called directly. First the discovery
        // listener for _webdavs._tcp. reports the service. Then the resolve listener registered
        // for that service supplies the host, the port and a path attribute.
        shadowOf(nsd).getDiscoveryListeners("_webdavs._tcp.").get(0).onServiceFound(found);
        android.net.nsd.NsdServiceInfo resolved = new android.net.nsd.NsdServiceInfo();
        resolved.setServiceName("Attic NAS");
        resolved.setHost(java.net.InetAddress.getByName("127.0.0.1"));
        resolved.setPort(8443);
        resolved.setAttribute("path", "files");
        shadowOf(nsd).getResolveListeners(found).get(0).onServiceResolved(resolved);
        shadowOf(android.os.Looper.getMainLooper()).idle();

        android.widget.ListView list = discover.findViewById(R.id.discoverList);
        assertEquals(List.of("Attic NAS | https://127.0.0.1:8443/files"), Screens.rows(list));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent result = shadowOf(discover).getResultIntent();
        assertEquals("Attic NAS", result.getStringExtra("name"));
        assertEquals("https://127.0.0.1:8443/files", result.getStringExtra("url"));
    }
}
