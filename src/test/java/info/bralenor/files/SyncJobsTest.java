package info.bralenor.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import info.bralenor.files.Activities.SyncEditActivity;
import info.bralenor.files.Activities.SyncPreviewActivity;
import info.bralenor.files.Activities.SyncViewActivity;
import info.bralenor.files.models.AppModel;
import info.bralenor.files.models.Sync;
import info.bralenor.files.models.WebDavAccount;
import info.bralenor.files.server.DavServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The sync jobs run from the sync button of a server row, against the WebDAV stand-in and a local folder. */
@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    File remote;
    File local;
    DavServer server;
    String davRoot;
    AppModel model;

    @Before
    public void setUp() throws Exception {
        remote = tmp.newFolder("server");
        local = tmp.newFolder("phone");
        server = new DavServer(remote, null, null);
        int port = server.start(0);
        davRoot = "http://127.0.0.1:" + port + "/dav/";
        model = AppModel.getInstance();
        model.initialize(RuntimeEnvironment.getApplication());
        WebDavAccount account = new WebDavAccount();
        account.setCommonName("Home");
        account.setRootURI("http://127.0.0.1:" + port + "/");
        model.addServer(account);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("enable_sync", true).commit();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** J0: the sync button of the server row on the main screen opens the account's sync list. */
    ActivityController<SyncViewActivity> openSyncList() {
        WebDAVNav nav = Robolectric.buildActivity(WebDAVNav.class).setup().get();
        ListView list = nav.findViewById(android.R.id.list);
        assertTrue(Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.syncButton).performClick();
        Intent next = shadowOf(nav).getNextStartedActivity();
        assertEquals(SyncViewActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(SyncViewActivity.class, next).setup();
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    static void clickPositive() {
        ((AlertDialog) latestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.waitFor(() -> true);
    }

    /** Clicks a preference row of the editor's list, as a tap does. */
    static void clickPref(SyncEditActivity editor, String key) {
        Preference pref = editor.findPreference(key);
        ListView list = editor.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == pref) {
                list.performItemClick(null, i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row " + key);
    }

    /** Fills the open editor through its preference rows, the choosers' results and its menu. */
    void fill(SyncEditActivity editor, String name, String localFolder, String remoteFolder, int direction,
              boolean allowDelete, boolean singleLevel) {
        clickPref(editor, "sync_name");
        android.app.AlertDialog nameDialog = (android.app.AlertDialog) latestDialog();
        ((EditText) nameDialog.findViewById(android.R.id.edit)).setText(name);
        nameDialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();

        clickPref(editor, "local_folder");
        Intent chooser = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals("info.bralenor.files.Activities.FileChooser", chooser.getComponent().getClassName());
        shadowOf(editor).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("filePath", localFolder));

        clickPref(editor, "remote_folder");
        chooser = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals("info.bralenor.files.Activities.RemoteFolderChooser", chooser.getComponent().getClassName());
        shadowOf(editor).receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("rootURI", remoteFolder));

        clickPref(editor, "sync_direction");
        android.app.AlertDialog directions = (android.app.AlertDialog) latestDialog();
        directions.getListView().performItemClick(null, direction, direction);

        if (allowDelete != editor.findPreference("allow_delete").getSharedPreferences().getBoolean("allow_delete", false)) {
            clickPref(editor, "allow_delete");
        }
        if (singleLevel) {
            clickPref(editor, "single_level");
        }
    }

    /** J1: adds a sync pair through the list's menu and the editor, and saves it. */
    Sync define(ActivityController<SyncViewActivity> list, String localFolder, String remoteFolder, int direction,
                boolean allowDelete, boolean singleLevel) {
        shadowOf(list.get()).clickMenuItem(R.id.mnuAddSync);
        Intent edit = shadowOf(list.get()).getNextStartedActivityForResult().intent;
        SyncEditActivity editor = Robolectric.buildActivity(SyncEditActivity.class, edit).setup().get();
        fill(editor, "Docs", localFolder, remoteFolder, direction, allowDelete, singleLevel);
        shadowOf(editor).clickMenuItem(R.id.mnuSave);
        assertTrue(editor.isFinishing());
        list.pause().resume();
        ArrayList syncs = model.getSyncs();
        assertEquals(1, syncs.size());
        return (Sync) syncs.get(0);
    }

    /** J5: the sync button of the sync row lists both sides and opens the preview (level 0). */
    ActivityController<SyncPreviewActivity> preview(SyncViewActivity list) {
        ListView rows = list.findViewById(android.R.id.list);
        View row = rows.getAdapter().getView(0, null, rows);
        row.findViewById(R.id.syncButton).performClick();
        assertTrue(Screens.waitFor(() -> shadowOf(list).peekNextStartedActivityForResult() != null));
        Intent next = shadowOf(list).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(SyncPreviewActivity.class, next).setup();
    }

    /** J6: marks every list on the level-0 preview, taps "sync now" and confirms. */
    void syncAll(SyncPreviewActivity preview) {
        ListView rows = preview.findViewById(android.R.id.list);
        ListAdapter adapter = rows.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, rows);
            View check = row.findViewById(R.id.syncSelected);
            if (check != null && check.getVisibility() == View.VISIBLE) {
                check.performClick();
                adapter = rows.getAdapter();
            }
        }
        shadowOf(preview).clickMenuItem(R.id.mnuSyncNow);
        clickPositive();
        assertTrue(Screens.waitFor(preview::isFinishing));
    }

    @Test
    public void fullSyncDownloadsUploadsAndSavesBaseline() throws Exception {
        write(new File(remote, "docs/report.txt"), "from server");
        write(new File(remote, "docs/sub/deep.txt"), "deep");
        write(new File(local, "notes/todo.txt"), "from phone");

        ActivityController<SyncViewActivity> list = openSyncList();
        ListView rows = list.get().findViewById(android.R.id.list);
        assertEquals("No sync entries yet", Screens.rows(rows).get(0).substring(0, 19));

        define(list, local.getPath(), davRoot + "docs/", 0, false, false);
        assertEquals(1, rows.getAdapter().getCount() - rows.getFooterViewsCount());

        ActivityController<SyncPreviewActivity> preview = preview(list.get());
        List<String> shown = Screens.rows(preview.get().findViewById(android.R.id.list));
        System.out.println(shown);
        syncAll(preview.get());

        assertEquals("from server", read(new File(local, "report.txt")));
        assertEquals("deep", read(new File(local, "sub/deep.txt")));
        assertEquals("from phone", read(new File(remote, "docs/notes/todo.txt")));
        assertTrue(server.requests.contains("MKCOL /dav/docs/notes/"));

        Sync saved = (Sync) model.getSyncs().get(0);
        assertFalse(saved.getLastSyncText().isEmpty());
        assertEquals(4 + 1, saved.getRemoteState().size());
        assertEquals(5, saved.getLocalState().size());
    }
}
