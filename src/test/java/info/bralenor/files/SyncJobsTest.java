/*
 * Exercises sync through its screens. The path runs from a server row on the main screen to the
 * account's sync list, then to the editor that defines a folder pair, the two-level preview of
 * changes and the sync-now confirmation. Each test then checks the files on both sides and the
 * state saved on the Sync. Every helper builds the next activity from the intent its parent
 * recorded, so each step depends on the one before it. Beyond a full run, the tests cover editing,
 * deleting, conflicts, reset, partial selections, view rebinding and the preview row binder, all
 * against the fixture's DavServer and phone folder.
 */
package info.bralenor.files;

import static info.bralenor.files.local.LocalScreens.read;
import static info.bralenor.files.local.LocalScreens.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.Preference;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import info.bralenor.files.Activities.FileChooser;
import info.bralenor.files.Activities.RemoteFolderChooser;
import info.bralenor.files.Activities.SyncEditActivity;
import info.bralenor.files.Activities.SyncPreviewActivity;
import info.bralenor.files.Activities.SyncPreviewViewBinder;
import info.bralenor.files.Activities.SyncViewActivity;
import info.bralenor.files.local.LocalScreens;
import info.bralenor.files.models.ListItem;
import info.bralenor.files.models.Sync;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The sync jobs run from the sync button of a server row, against the WebDAV stand-in and a local folder. */
@RunWith(RobolectricTestRunner.class)
public class SyncJobsTest extends SyncFixture {
    /** J0: the sync button of the server row on the main screen opens the account's sync list. */
    ActivityController<SyncViewActivity> openSyncList() {
        WebDAVNav nav = Robolectric.buildActivity(WebDAVNav.class).setup().get();
        ListView list = nav.findViewById(android.R.id.list);
        // The list is polled until it holds exactly the fixture's one account, since the rows are
        // not there as soon as setup returns.
        assertTrue(Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1));
        // The row view is taken straight from the adapter, and its sync button must be visible
        // before it is clicked.
        View button = list.getAdapter().getView(0, null, list).findViewById(R.id.syncButton);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        Intent next = shadowOf(nav).getNextStartedActivity();
        assertEquals(SyncViewActivity.class.getName(), next.getComponent().getClassName());
        // The controller is returned rather than the activity, so callers can pause and resume the
        // list to make it show saved pairs.
        return Robolectric.buildActivity(SyncViewActivity.class, next).setup();
    }

    /** The intent of the next activity of that class the activity started for a result (started ones are shared). */
    static Intent started(Activity activity, String type) {
        // A one-slot array carries the match out of the lambda, because a captured local must be
        // effectively final.
        Intent[] found = new Intent[1];
        assertTrue(type, Screens.waitFor(() -> {
            ShadowActivity.IntentForResult next;
            // Each call pops one recorded intent, so intents for other activities are used up and
            // dropped while searching. Polling repeats until the wanted one turns up or waitFor
            // gives up.
            while ((next = shadowOf(activity).getNextStartedActivityForResult()) != null) {
                // A ComponentName prints as ComponentInfo{package/class}. Matching ".Type}" at the
                // end means "SyncPreviewActivity" matches only ".SyncPreviewActivity}" and not a
                // class whose name merely ends the same.
                if (String.valueOf(next.intent.getComponent()).endsWith("." + type + "}")) {
                    found[0] = next.intent;
                    return true;
                }
            }
            return false;
        }));
        // This is null only when waitFor returned false, and in that case the assertion above has
        // already failed.
        return found[0];
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Taps a folder row of the editor and, in the chooser it opens, enters the folder (none: "") and selects. */
    static void choose(SyncEditActivity editor, String key, Class<? extends Activity> chooser, String folder) {
        AccountsBase.tap(editor, key);
        // The row tap starts the chooser for a result. Its intent is taken from the editor's
        // record and is also the request that the result answers.
        Intent request = started(editor, chooser.getSimpleName());
        Activity screen = Robolectric.buildActivity(chooser, request).setup().get();
        ListView list = screen.findViewById(android.R.id.list);
        // An empty folder name selects the chooser's starting folder without entering any
        // subfolder.
        if (!folder.isEmpty()) {
            assertTrue(folder, Screens.waitFor(() -> LocalScreens.names(list).contains(folder)));
            LocalScreens.click(list, folder);
            TextView shown = screen.findViewById(R.id.txtCurrentFolder);
            // Selecting waits until the header shows the folder, so the chooser has really entered
            // it before it answers.
            assertTrue(Screens.waitFor(() -> shown.getText().toString().contains("/" + folder)));
        }
        screen.findViewById(R.id.button_selectFolder).performClick();
        // The chooser's own result intent is handed back to the editor as an OK result, the way
        // the system would on finish.
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
    }

    /** Fills the open editor through its preference rows, the choosers and its menu. */
    void fill(SyncEditActivity editor, String name, String localFolder, String remoteFolder, int direction,
              boolean allowDelete, boolean singleLevel) {
        AccountsBase.enter(editor, "sync_name", name);

        choose(editor, "local_folder", FileChooser.class, localFolder);
        choose(editor, "remote_folder", RemoteFolderChooser.class, remoteFolder);

        Preference directions = editor.findPreference("sync_direction");
        // Only the change listener is called, with the direction number as a string. The
        // preference's stored value is not set here.
        directions.getOnPreferenceChangeListener().onPreferenceChange(directions, String.valueOf(direction));

        // allow_delete is a toggle, so it is tapped only when its stored value differs from the
        // wanted one. Tapping it every time would flip a value that is already right.
        if (allowDelete != editor.findPreference("allow_delete").getSharedPreferences().getBoolean("allow_delete", false)) {
            AccountsBase.tap(editor, "allow_delete");
        }
        // single_level is only ever tapped to switch it on, so it is taken to be off when the
        // editor opens.
        if (singleLevel) {
            AccountsBase.tap(editor, "single_level");
        }
    }

    /** J1: adds a sync pair through the list's menu and the editor, and saves it. */
    Sync define(ActivityController<SyncViewActivity> list, String localFolder, String remoteFolder, int direction,
                boolean allowDelete, boolean singleLevel) {
        shadowOf(list.get()).clickMenuItem(R.id.mnuAddSync);
        Intent edit = started(list.get(), "SyncEditActivity");
        SyncEditActivity editor = Robolectric.buildActivity(SyncEditActivity.class, edit).setup().get();
        // The pair is always named "Docs" here, whatever folders it maps.
        fill(editor, "Docs", localFolder, remoteFolder, direction, allowDelete, singleLevel);
        shadowOf(editor).clickMenuItem(R.id.mnuSave);
        // Saving must finish the editor. The list is then paused and resumed so that its rows are
        // read after the pair exists.
        assertTrue(editor.isFinishing());
        list.pause().resume();
        ArrayList syncs = model.getSyncs();
        // Exactly one pair must exist afterwards, so define can be called once per test.
        assertEquals(1, syncs.size());
        return (Sync) syncs.get(0);
    }

    /** J5: the sync button of the sync row lists both sides and opens the preview (level 0). */
    ActivityController<SyncPreviewActivity> preview(SyncViewActivity list) {
        ListView rows = list.findViewById(android.R.id.list);
        View row = rows.getAdapter().getView(0, null, rows);
        // The sync button of the first pair row is what opens the level-0 preview.
        row.findViewById(R.id.syncButton).performClick();
        Intent next = started(list, "SyncPreviewActivity");
        return Robolectric.buildActivity(SyncPreviewActivity.class, next).setup();
    }

    /** J5: marks every list with the checkboxes of the level-0 preview. */
    void markAll(SyncPreviewActivity preview) {
        ListView rows = preview.findViewById(android.R.id.list);
        ListAdapter adapter = rows.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, rows);
            View check = row.findViewById(R.id.syncSelected);
            // Rows without a visible checkbox are skipped, so only rows that can be selected are
            // clicked.
            if (check != null && check.getVisibility() == View.VISIBLE) {
                check.performClick();
                // The adapter is read again after every click, so later rows and the count come
                // from the current adapter if a click replaced it.
                adapter = rows.getAdapter();
            }
        }
    }

    /** J5: taps a list row of the level-0 preview and opens its items (level 1). */
    static SyncPreviewActivity items(SyncPreviewActivity top, int position) {
        ((ListView) top.findViewById(android.R.id.list)).performItemClick(null, position, position);
        // The click starts another SyncPreviewActivity for the chosen list. Building it from that
        // intent gives the level-1 view of its items.
        return Robolectric.buildActivity(SyncPreviewActivity.class, started(top, "SyncPreviewActivity")).setup().get();
    }

    /** J6: taps "sync now" and confirms. */
    static void syncNow(SyncPreviewActivity preview) {
        shadowOf(preview).clickMenuItem(R.id.mnuSyncNow);
        LocalScreens.button(DialogInterface.BUTTON_POSITIVE);
        // Sync now asks for confirmation, which is given with the positive button. The preview
        // finishes once the run is over.
        assertTrue(Screens.waitFor(preview::isFinishing));
    }

    @Test
    public void fullSyncDownloadsUploadsAndSavesBaseline() throws Exception {
        write(remote, "docs/report.txt", "from server");
        write(remote, "docs/sub/deep.txt", "deep");
        write(local, "notes/todo.txt", "from phone");
        ActivityController<SyncViewActivity> list = openSyncList();
        ListView rows = list.get().findViewById(android.R.id.list);
        // With no pairs the list shows one placeholder row, and only its first 19 characters are
        // compared.
        assertEquals("No sync entries yet", Screens.rows(rows).get(0).substring(0, 19));

        define(list, "phone", "docs", 0, false, false);
        // A row reads as name | remote URL | local path | direction | last sync. Direction 0
        // appears as "Full sync (both ways)".
        assertEquals("[Docs | " + davRoot + "docs/ | " + local.getPath() + "/ | Full sync (both ways) | never]",
                Screens.rows(rows).toString());
        // The adapter count includes footer views, so these are subtracted to count pair rows
        // only.
        assertEquals(1, rows.getAdapter().getCount() - rows.getFooterViewsCount());
        ActivityController<SyncPreviewActivity> preview = preview(list.get());
        List<String> shown = Screens.rows(preview.get().findViewById(android.R.id.list));
        assertEquals("[New files, 3 new files or folders | 0 selected, 2 new files or folders | 0 selected]",
                shown.toString());
        markAll(preview.get());
        // The byte totals are the content lengths. "from server" (11) plus "deep" (4) gives 15,
        // and "from phone" gives 10.
        assertEquals("[New files, 3 new files or folders | 3 selected / 15 bytes, 2 new files or folders | 2 selected / 10 bytes]",
                Screens.rows(preview.get().findViewById(android.R.id.list)).toString());
        syncNow(preview.get());

        assertEquals("from server", read(new File(local, "report.txt")));
        assertEquals("deep", read(new File(local, "sub/deep.txt")));
        assertEquals("from phone", read(new File(remote, "docs/notes/todo.txt")));
        // Uploading into a folder that does not exist on the server creates it with MKCOL first.
        assertTrue(server.requests.contains("MKCOL /dav/docs/notes/"));

        Sync saved = (Sync) model.getSyncs().get(0);
        assertFalse(saved.getLastSyncText().isEmpty());
        assertEquals(4 + 1, saved.getRemoteState().size());
        assertEquals(5, saved.getLocalState().size());

        list.pause().resume();
        // After resuming, the last-sync field of the row is no longer "never".
        assertFalse(Screens.rows(rows).get(0).endsWith("never"));
        // A second sync with nothing changed shows a dialog carrying the no-changes message.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.syncButton).performClick();
        assertTrue(Screens.waitFor(() -> latestDialog().isShowing() && Screens.texts(latestDialog().getWindow()
                .getDecorView()).contains(list.get().getString(R.string.msg_no_sync_changes))));
    }

    @Test
    public void editThenDeleteSyncPair() throws Exception {
        new File(local, "pics").mkdirs();
        new File(remote, "pics").mkdirs();
        ActivityController<SyncViewActivity> list = openSyncList();
        // Empty folder names leave both choosers where they start, so the pair maps the phone root
        // to davRoot.
        define(list, "phone", "", 0, false, false);
        ListView rows = list.get().findViewById(android.R.id.list);

        // Tapping the pair row opens the editor for that pair instead of adding a new one.
        rows.performItemClick(null, 0, 0);
        Intent edit = started(list.get(), "SyncEditActivity");
        SyncEditActivity editor = Robolectric.buildActivity(SyncEditActivity.class, edit).setup().get();
        // Direction 2, delete allowed and single level are filled in. The size check below shows
        // that saving updated the pair rather than adding a second one.
        fill(editor, "Photos", "pics", "pics", 2, true, true);
        shadowOf(editor).clickMenuItem(R.id.mnuSave);
        list.pause().resume();
        assertEquals(1, model.getSyncs().size());
        Sync saved = (Sync) model.getSyncs().get(0);
        assertEquals("Photos", saved.getName());
        assertEquals(local.getPath() + "/pics/", saved.getLocalUri());
        assertEquals(davRoot + "pics/", saved.getRemoteUri());
        assertEquals(2, saved.getType());
        assertTrue(saved.isAllowDelete());
        // Switching single_level on is stored as level 1.
        assertEquals(1, saved.getLevel());
        // Direction 2 is shown as "Contribute (device to server)".
        assertEquals("[Photos | " + davRoot + "pics/ | " + local.getPath() + "/pics/ | Contribute (device to server) | never]",
                Screens.rows(rows).toString());

        // Delete is invoked through the context menu handler with a syncDelete item for position
        // 0, then confirmed.
        list.get().onContextItemSelected(AccountsBase.contextItem(R.id.syncDelete, 0));
        LocalScreens.button(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, model.getSyncs().size());
        assertTrue(Screens.rows(rows).get(0).startsWith("No sync entries yet"));
    }

    @Test
    public void conflictResolvedFromEditorPreviewThenReset() throws Exception {
        write(remote, "docs/a.txt", "server version");
        // Both sides hold a.txt with different content and there is no earlier run, so the preview
        // lists it only as a conflict.
        write(local, "a.txt", "phone");
        ActivityController<SyncViewActivity> list = openSyncList();
        define(list, "phone", "docs", 0, false, false);
        ListView rows = list.get().findViewById(android.R.id.list);
        rows.performItemClick(null, 0, 0);
        SyncEditActivity editor = Robolectric.buildActivity(SyncEditActivity.class,
                started(list.get(), "SyncEditActivity")).setup().get();

        // The preview can also be opened from the editor's menu, not only from the list's sync
        // button.
        shadowOf(editor).clickMenuItem(R.id.mnuPreview);
        SyncPreviewActivity top = Robolectric.buildActivity(SyncPreviewActivity.class,
                started(editor, "SyncPreviewActivity")).setup().get();
        ListView sections = top.findViewById(android.R.id.list);
        assertEquals("[Conflicts, 1 conflicting files | 0 selected]", Screens.rows(sections).toString());
        // Position 1 is the conflicts list, below its header row at position 0.
        sections.performItemClick(null, 1, 1);
        SyncPreviewActivity items = Robolectric.buildActivity(SyncPreviewActivity.class,
                started(top, "SyncPreviewActivity")).setup().get();
        ListView conflicts = items.findViewById(android.R.id.list);
        assertTrue(Screens.rows(conflicts).get(0).startsWith("a.txt"));

        items.onContextItemSelected(AccountsBase.contextItem(R.id.mnuInfo, 0));
        ListView info = latestDialog().findViewById(R.id.listView);
        // The info dialog lists the remote URL first and then the local path of the same file.
        assertEquals("[" + davRoot + "docs/a.txt, " + local.getPath() + "/a.txt]", Screens.rows(info).toString());
        latestDialog().dismiss();

        // One tap on the conflict row changes its pending action. After the run both copies read
        // "phone", so the phone version wins.
        conflicts.performItemClick(null, 0, 0);
        shadowOf(items).clickMenuItem(R.id.mnuSyncNow);
        LocalScreens.button(DialogInterface.BUTTON_POSITIVE);
        assertTrue(Screens.waitFor(items::isFinishing));
        assertEquals("phone", read(new File(local, "a.txt")));
        assertEquals("phone", read(new File(remote, "docs/a.txt")));
        Sync synced = (Sync) model.getSyncs().get(0);
        // The saved remote state holds one entry, for the single file in the pair.
        assertEquals(1, synced.getRemoteState().size());
        assertFalse(synced.getLastSyncText().isEmpty());

        editor = Robolectric.buildActivity(SyncEditActivity.class, new Intent().putExtra("sync", synced)).setup().get();
        // Choosing the same local folder again keeps its saved state of 1 entry. Choosing another
        // folder clears it to 0 but keeps the last-sync text.
        choose(editor, "local_folder", FileChooser.class, "");
        assertEquals(1, ((Sync) model.getSyncs().get(0)).getLocalState().size());
        new File(local, "other").mkdirs();
        choose(editor, "local_folder", FileChooser.class, "other");
        assertEquals(0, ((Sync) model.getSyncs().get(0)).getLocalState().size());
        assertFalse(((Sync) model.getSyncs().get(0)).getLastSyncText().isEmpty());
        // Reset, once confirmed, clears the last-sync text and both saved states.
        shadowOf(editor).clickMenuItem(R.id.mnuReset);
        LocalScreens.button(DialogInterface.BUTTON_POSITIVE);
        Sync reset = (Sync) model.getSyncs().get(0);
        assertEquals("", reset.getLastSyncText());
        assertEquals(0, reset.getRemoteState().size());
        assertEquals(0, reset.getLocalState().size());
    }

    @Test
    public void checkingAFolderOnLevelOneMarksWhatIsInIt() throws Exception {
        write(remote, "docs/report.txt", "from server");
        write(remote, "docs/sub/deep.txt", "deep");
        write(local, "todo.txt", "from phone");
        ActivityController<SyncViewActivity> list = openSyncList();
        define(list, "phone", "docs", 0, false, false);
        // Position 1 is the first list under the header, and its items are opened at level 1.
        SyncPreviewActivity items = items(preview(list.get()).get(), 1);
        ListView rows = items.findViewById(android.R.id.list);
        rows.getAdapter().getView(LocalScreens.indexOf(rows, "sub"), null, rows).findViewById(R.id.file_selected).performClick();

        syncNow(items);
        assertEquals("deep", read(new File(local, "sub/deep.txt")));
        assertFalse(new File(local, "report.txt").exists());
        assertFalse(new File(remote, "docs/todo.txt").exists());
    }

    @Test
    public void checkingALocalFolderLeavesTheSiblingWithALongerName() throws Exception {
        new File(remote, "docs").mkdirs();
        write(local, "sub/a.txt", "a");
        write(local, "sub2/b.txt", "b");
        ActivityController<SyncViewActivity> list = openSyncList();
        define(list, "phone", "docs", 0, false, false);
        SyncPreviewActivity items = items(preview(list.get()).get(), 1);
        ListView rows = items.findViewById(android.R.id.list);
        // Checking "sub" must not also take "sub2", whose name begins with "sub". Only sub/a.txt
        // reaches the server.
        rows.getAdapter().getView(LocalScreens.indexOf(rows, "sub"), null, rows).findViewById(R.id.file_selected).performClick();
        syncNow(items);
        assertEquals("a", read(new File(remote, "docs/sub/a.txt")));
        assertFalse(new File(remote, "docs/sub2").exists());
    }

    @Test
    public void rebindingACheckedRowForAnotherListKeepsTheMarks() throws Exception {
        write(remote, "docs/report.txt", "from server");
        write(local, "todo.txt", "from phone");
        ActivityController<SyncViewActivity> list = openSyncList();
        define(list, "phone", "docs", 0, false, false);
        ListView rows = preview(list.get()).get().findViewById(android.R.id.list);
        rows.getAdapter().getView(1, null, rows).findViewById(R.id.syncSelected).performClick();
        // The view of row 1 is reused to bind row 2, as a ListView recycles views. Row 1 must keep
        // 1 selected and 11 bytes ("from server"), and row 2 must stay at 0.
        rows.getAdapter().getView(2, rows.getAdapter().getView(1, null, rows), rows);
        assertEquals("[New files, 1 new files or folders | 1 selected / 11 bytes, 1 new files or folders | 0 selected]",
                Screens.rows(rows).toString());
    }

    @Test
    public void previewRowTakesAnyDrawableAsIcon() {
        ListItem row = new ListItem("1 new", "remote_new");
        row.setIcon(new ColorDrawable(Color.GRAY));
        ImageView icon = new ImageView(RuntimeEnvironment.getApplication());
        // Any Drawable is accepted as the icon value. setViewValue returns true to say it bound
        // the image itself, and it puts that same drawable on the ImageView.
        assertTrue(new SyncPreviewViewBinder(null).setViewValue(icon, row.getIcon(), null));
        assertEquals(row.getIcon(), icon.getDrawable());
    }
}
