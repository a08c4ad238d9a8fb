/*
 * Robolectric tests for the account list screen, WebDAVNav, and the screens it hands off to. Each
 * test saves accounts and preferences through AccountsBase helpers, then starts the screen with an
 * intent and the number of saved accounts. It then acts on rows, context items, menu items or
 * buttons and checks the next started intent, the shared DavClient and AppModel state, broadcasts,
 * dialogs or files on disk. DavClient and AppModel are singletons, so a tap's effect is read back
 * from them after the click rather than from the started intent alone.
 */
package info.bralenor.files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.mobeta.android.dslv.DragSortListView;

import info.bralenor.files.Activities.LocalBrowser;
import info.bralenor.files.Activities.RemoteBrowser;
import info.bralenor.files.Activities.ServerEdit;
import info.bralenor.files.dav.DavClient;
import info.bralenor.files.local.LocalScreens;
import info.bralenor.files.models.AppModel;
import info.bralenor.files.models.WebDavAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebDAVNavTest extends AccountsBase {

    /**
     * Two accounts, only the first given a wake-on-LAN MAC, show that each row's wake button
     * follows that account's MAC while the sync button follows the global setting. The drag handle
     * stays hidden until reorder mode is entered.
     */
    @Test
    public void mainScreenShowsSavedAccountAsRow() {
        pref("enable_sync", true);
        pref("enable_wol", true);
        // The MAC is set after the account helper has saved the account, so updateServer is needed
        // to persist it before the screen reads the list.
        WebDavAccount woken = account("Home server", "alice", "http://localhost:8080/");
        woken.setWolMac("00:11:22:33:44:55");
        AppModel.getInstance().updateServer(woken);
        account("Office", "bob", "http://localhost:8081/");

        WebDAVNav nav = start(new Intent(), 2);
        assertFalse(nav.isFinishing()); // the Play-services check let the app through (J18)
        ListView list = nav.findViewById(android.R.id.list);
        // Rows render as "name | username", in saved order.
        List<String> rows = Screens.rows(list);
        assertEquals("Home server | alice", rows.get(0));
        assertEquals("Office | bob", rows.get(1));
        View first = list.getAdapter().getView(0, null, list);
        View second = list.getAdapter().getView(1, null, list);
        assertEquals(View.VISIBLE, first.findViewById(R.id.syncButton).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.wolButton).getVisibility());
        assertEquals(View.GONE, second.findViewById(R.id.wolButton).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.drag_handle).getVisibility());
    }

    @Test
    public void savedAccountReadBackKeepsItsResolvedAddress() {
        // The space in the path makes the resolved address differ from a plain copy of the text,
        // so reading it back checks that the stored value survives a save and reload unchanged.
        WebDavAccount saved = account("Home", "alice", "http://localhost:8080/my files/");
        assertEquals(saved.getResolvedURI(), AppModel.getInstance().getServers().get(0).getResolvedURI());
    }

    /**
     * With no saved accounts the screen goes straight to the add form. No "_id" extra means a new
     * account rather than an edit.
     */
    @Test
    public void emptyListOpensAddServerForm() {
        WebDAVNav nav = start(new Intent(), 0);
        Intent next = shadowOf(nav).getNextStartedActivity();
        assertEquals(ServerEdit.class.getName(), next.getComponent().getClassName());
        assertFalse(next.hasExtra("_id"));
    }

    /**
     * Tapping a row must both start RemoteBrowser and configure the shared DavClient from that
     * account and the preferences. For example, the timeout preference stored as the string "12"
     * must end up as the int 12.
     */
    @Test
    public void tapOpensRemoteBrowserWithClientSetFromAccount() {
        pref("autologout_timeout", "12");
        WebDavAccount a = account("Home", "alice", "http://127.0.0.1:8080/");
        a.setDirTreeFallback(true);
        AppModel.getInstance().updateServer(a);
        WebDAVNav nav = start(new Intent(), 1);
        ListView list = nav.findViewById(android.R.id.list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        Intent next = shadowOf(nav).getNextStartedActivity();
        assertEquals(RemoteBrowser.class.getName(), next.getComponent().getClassName());
        // The root URI is the account address with "dav/" appended.
        assertEquals("http://127.0.0.1:8080/dav/", next.getStringExtra("rootURI"));
        assertEquals("Home", next.getStringExtra("currentFolderName"));
        DavClient client = DavClient.getInstance();
        // These client fields are read by reflection, so renaming them in DavClient breaks this
        // test.
        assertEquals("http://127.0.0.1:8080/dav/", ReflectionHelpers.getField(client, "baseUrl"));
        assertEquals("alice", client.getUsername());
        assertEquals("pw-alice", client.getPassword());
        assertEquals(12, (int) ReflectionHelpers.<Integer>getField(client, "idleTimeoutMinutes"));
        assertTrue(ReflectionHelpers.<Boolean>getField(client, "directoryTreeMode"));
        String agent = ReflectionHelpers.getField(client, "userAgent");
        // The version string is passed as the assertion message, so a failure prints the actual
        // agent.
        assertTrue(agent, agent.contains(nav.getString(R.string.version)));
    }

    @Test
    public void syncButtonOpensSyncScreenWithClientSet() {
        pref("enable_sync", true);
        account("Home", "alice", "http://127.0.0.1:8080/");
        WebDAVNav nav = start(new Intent(), 1);
        ListView list = nav.findViewById(android.R.id.list);
        list.getAdapter().getView(0, null, list).findViewById(R.id.syncButton).performClick();
        Intent next = shadowOf(nav).getNextStartedActivity();
        assertEquals(info.bralenor.files.Activities.SyncViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Home", AppModel.getInstance().getCurrentServer().getCommonName());
        assertEquals("alice", DavClient.getInstance().getUsername());
    }

    @Test
    public void shortcutOpensItsAccount() {
        account("First", "a", "http://127.0.0.1:8080/");
        WebDavAccount target = account("Second", "b", "http://127.0.0.1:8081/");
        WebDAVNav nav = start(new Intent(), 2);
        nav.onContextItemSelected(contextItem(R.id.serverHomescreen, 1));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast is taken because earlier code may have sent others.
        Intent install = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        assertEquals("Second", install.getStringExtra("android.intent.extra.shortcut.NAME"));
        Intent shortcut = install.getParcelableExtra("android.intent.extra.shortcut.INTENT");
        assertEquals("info.bralenor.files.HSShortCut", shortcut.getAction());
        assertEquals(target.getUuid(), shortcut.getStringExtra("uuid"));

        // the launcher icon starts the main screen with that intent
        WebDAVNav launched = Robolectric.buildActivity(WebDAVNav.class, shortcut).setup().get();
        // Building the activity with the shortcut intent skips the list and opens the matching
        // account's remote root directly.
        Intent next = LocalScreens.started(launched);
        assertEquals(RemoteBrowser.class.getName(), next.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8081/dav/", next.getStringExtra("rootURI"));
        assertEquals("b", DavClient.getInstance().getUsername());
    }

    @Test
    public void deleteRemovesAccountAndItsOwnOfflineFolder() throws Exception {
        pref("single_download_folder", false);
        File kept = new File(account("Keep", "a", "http://127.0.0.1:8080/").getLocalPath(true));
        File gone = new File(account("Gone", "b", "http://127.0.0.1:8081/").getLocalPath(true));
        assertEquals(kept.getParent(), gone.getParent());
        LocalScreens.write(gone, "a.txt", "A");
        WebDAVNav nav = start(new Intent(), 2);
        nav.onContextItemSelected(contextItem(R.id.serverDelete, 1));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.checkDeleteFiles)).setChecked(false);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ListView list = nav.findViewById(android.R.id.list);
        // The list is polled until it drops to one row, because the adapter does not shrink
        // synchronously with the click.
        assertTrue(Screens.waitFor(() -> list.getAdapter().getCount() == 1));
        assertEquals(List.of("Keep"), names());
        assertFalse(gone.exists());
        assertTrue(kept.isDirectory());
    }

    @Test
    public void reorderSavesNewOrderAndCancelRestores() {
        account("A", "a", "http://127.0.0.1:8080/");
        account("B", "b", "http://127.0.0.1:8081/");
        account("C", "c", "http://127.0.0.1:8082/");
        WebDAVNav nav = start(new Intent(), 3);
        DragSortListView list = nav.findViewById(android.R.id.list);
        DragSortListView.DropListener drop = ReflectionHelpers.getField(list, "mDropListener");

        shadowOf(nav).clickMenuItem(R.id.serverReorder);
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list)
                .findViewById(R.id.drag_handle).getVisibility());
        drop.drop(2, 0);
        // Cancel must discard the in-memory reorder, so the saved order and the visible list both
        // return to A, B, C.
        shadowOf(nav).clickMenuItem(R.id.serverCancel);
        assertTrue(Screens.waitFor(() -> Screens.rows(list).get(0).startsWith("A")));
        assertEquals(List.of("A", "B", "C"), names());

        shadowOf(nav).clickMenuItem(R.id.serverReorder);
        drop.drop(2, 0);
        // Save persists the same move, so the stored order becomes C, A, B.
        shadowOf(nav).clickMenuItem(R.id.serverOrderSave);
        assertEquals(List.of("C", "A", "B"), names());
    }

    @Test
    public void reorderNeedsTwoAccounts() {
        account("Only", "a", "http://127.0.0.1:8080/");
        WebDAVNav nav = start(new Intent(), 1);
        RoboMenu menu = new RoboMenu(nav);
        nav.onPrepareOptionsMenu(menu);
        assertNull(menu.findItem(R.id.serverReorder));
        assertNotNull(menu.findItem(R.id.addServer));
    }

    @Test
    public void swipeOnRowOpensItsOfflineFolder() {
        account("A", "a", "http://127.0.0.1:8080/");
        account("B", "b", "http://127.0.0.1:8081/");
        WebDAVNav nav = start(new Intent(), 2);
        ListView list = nav.findViewById(android.R.id.list);
        // Real child views are needed for a touch gesture, so the test waits until both rows are
        // laid out.
        assertTrue(Screens.waitFor(() -> list.getChildCount() == 2));
        View row = list.getChildAt(1);
        // The gesture is aimed at the vertical middle of the second row.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        // Down at x=10 and up at x=300 fifty milliseconds later is a 290-pixel horizontal fling.
        // It must open the offline folder of the row under the finger, here the 8081 account.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 300, y, 0));

        Intent next = LocalScreens.started(nav);
        assertEquals(LocalBrowser.class.getName(), next.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8081/dav/", next.getStringExtra("rootURI"));
        assertEquals(AppModel.getInstance().getServers().get(1).getLocalPath(false),
                next.getStringExtra("rootFolder"));
        assertTrue(next.getBooleanExtra("stl", false));
    }

    @Test
    public void offlineFilesButtonOpensLocalBrowser() {
        WebDavAccount a = account("A", "a", "http://127.0.0.1:8080/");
        WebDAVNav nav = start(new Intent(), 1);
        nav.findViewById(R.id.tool_offlinefiles).performClick();
        Intent next = shadowOf(nav).getNextStartedActivity();
        assertEquals(LocalBrowser.class.getName(), next.getComponent().getClassName());
        assertEquals(a.getLocalPath(false), next.getStringExtra("rootFolder"));
        assertEquals("http://127.0.0.1:8080/dav/", next.getStringExtra("rootURI"));
        assertTrue(new File(next.getStringExtra("rootFolder")).isDirectory());
        assertEquals("a", DavClient.getInstance().getUsername());
    }

    @Test
    public void wakeOnLanSendsMagicPacketToWanAddress() throws Exception {
        pref("enable_wol", true);
        try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            // The five-second timeout makes a missing packet fail the test instead of blocking it.
            socket.setSoTimeout(5000);
            WebDavAccount a = account("NAS", "a", "http://127.0.0.1:8080/");
            a.setWolMac("00:11:22:aa:bb:cc");
            a.setWolWanIp("127.0.0.1");
            a.setWolPort(String.valueOf(socket.getLocalPort()));
            AppModel.getInstance().updateServer(a);
            WebDAVNav nav = start(new Intent(), 1);
            ListView list = nav.findViewById(android.R.id.list);
            list.getAdapter().getView(0, null, list).findViewById(R.id.wolButton).performClick();

            // The 200-byte buffer exceeds the expected size, so a longer packet would show up in
            // getLength.
            DatagramPacket packet = new DatagramPacket(new byte[200], 200);
            socket.receive(packet);
            // A wake packet is 6 bytes of 0xff followed by the MAC repeated 16 times: 6 + 16 × 6 =
            // 102 bytes.
            assertEquals(102, packet.getLength());
            byte[] mac = {0x00, 0x11, 0x22, (byte) 0xaa, (byte) 0xbb, (byte) 0xcc};
            for (int i = 0; i < 6; i++) assertEquals((byte) 0xff, packet.getData()[i]);
            for (int i = 6; i < 102; i += 6) {
                assertArrayEquals(mac, java.util.Arrays.copyOfRange(packet.getData(), i, i + 6));
            }
        }
    }

    @Test
    public void wifiBroadcastAddressForHighLastOctet() throws Exception {
        android.net.wifi.WifiManager wifi = (android.net.wifi.WifiManager)
                RuntimeEnvironment.getApplication().getSystemService(android.content.Context.WIFI_SERVICE);
        android.net.wifi.WifiInfo wifiInfo = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("192.168.7.200"));
        shadowOf(wifi).setConnectionInfo(wifiInfo);
        assertEquals("192.168.7.255",
                info.bralenor.files.utils.NetworkUtils.getWifiBroadcastAddress(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void sharedStreamIsCopiedToCacheAndOffered() throws Exception {
        account("A", "a", "http://127.0.0.1:8080/");
        File src = Files.createTempFile("shared", ".txt").toFile();
        try (FileOutputStream out = new FileOutputStream(src)) {
            out.write("hello".getBytes("UTF-8"));
        }
        Intent send = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(src));
        WebDAVNav nav = start(send, 1);

        String copy = AppModel.getInstance().getUriPath();
        assertEquals(new File(AppModel.getInstance().getCacheDir(), src.getName()).getPath(), copy);
        assertEquals("hello", new String(Files.readAllBytes(new File(copy).toPath()), "UTF-8"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(nav.getString(R.string.button_use_file),
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The main looper is idled so work posted by the negative button runs before the checks.
        // Cancelling must clear the stored path and close the screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(AppModel.getInstance().getUriPath());
        assertTrue(nav.isFinishing());
    }

    @Test
    public void viewedContentUriIsCopiedToCache() throws Exception {
        account("A", "a", "http://127.0.0.1:8080/");
        Uri content = Uri.parse("content://some.provider/files/report.txt");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(content, new java.io.ByteArrayInputStream("data".getBytes("UTF-8")));
        start(new Intent(Intent.ACTION_VIEW, content), 1);
        String copy = AppModel.getInstance().getUriPath();
        assertEquals(new File(AppModel.getInstance().getCacheDir(), "report.txt").getPath(), copy);
        assertEquals("data", new String(Files.readAllBytes(new File(copy).toPath()), "UTF-8"));
        assertFalse(AppModel.getInstance().isUriHandled());
    }
}
