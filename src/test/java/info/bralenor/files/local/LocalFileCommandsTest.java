/*
 * Drives LocalBrowser under Robolectric through delete, rename, copy, move and create, and checks
 * both the disk and the list on screen. Each test makes a fresh account and root folder with
 * account, writes files under it, and opens the browser without the stl extra. It then works the
 * browser through long-press menus, ticked check boxes, options menu items and dialog buttons from
 * LocalScreens. Some commands may finish after the click returns, so their results are polled with
 * Screens.waitFor. Other checks run straight after the dialog button.
 */
package info.bralenor.files.local;

import static info.bralenor.files.local.LocalScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import info.bralenor.files.Activities.FileChooser;
import info.bralenor.files.Activities.LocalBrowser;
import info.bralenor.files.R;
import info.bralenor.files.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** LocalBrowser's file commands through FileCommandFactory, the handlers and the tasks. */
@RunWith(RobolectricTestRunner.class)
public class LocalFileCommandsTest {

    @Test
    public void deleteFolderWithItsContents() throws Exception {
        File root = account("http://127.0.0.1:1/");
        // The two getParentFile calls climb from dir/sub/x.txt up to dir, so the folder being
        // deleted is two levels deep and holds a file.
        File dir = write(root, "dir/sub/x.txt", "x").getParentFile().getParentFile();
        LocalBrowser browser = open(root, false);
        menu(browser.getListView(), "dir", R.string.menu_delete);
        button(DialogInterface.BUTTON_POSITIVE);
        // The deletion may finish later, so the test polls for it and then for the toast the
        // command shows when it reports back.
        assertTrue(Screens.waitFor(() -> !dir.exists()));
        assertTrue(Screens.waitFor(() -> browser.getString(R.string.resource_deleted).equals(ShadowToast.getTextOfLatestToast())));
        // Checked only after the toast, by which point the refreshed list must no longer show the
        // folder.
        assertFalse(names(browser.getListView()).contains("dir"));
    }

    @Test
    public void deleteSelectedFiles() throws Exception {
        File root = account("http://127.0.0.1:1/");
        File a = write(root, "a.txt", "a");
        File b = write(root, "b.txt", "b");
        File c = write(root, "c.txt", "c");
        LocalBrowser browser = open(root, false);
        ListView list = browser.getListView();
        check(list, "a.txt");
        check(list, "c.txt");
        // The options menu item acts on every ticked row, and b.txt stays unticked to show that
        // only checked rows are deleted.
        shadowOf(browser).clickMenuItem(R.id.localMultiDeleteResource);
        button(DialogInterface.BUTTON_POSITIVE);
        // These checks run right after the confirm button with no waitFor, so the multi-delete has
        // to be done by the time button returns.
        assertFalse(a.exists());
        assertTrue(b.exists());
        assertFalse(c.exists());
        assertEquals(java.util.Arrays.asList("b.txt"), names(list));
    }

    @Test
    public void renameFile() throws Exception {
        File root = account("http://127.0.0.1:1/");
        write(root, "old.txt", "data");
        LocalBrowser browser = open(root, false);
        menu(browser.getListView(), "old.txt", R.string.menu_rename);
        // prompt types the new name into the rename dialog's field and confirms it.
        prompt("new.txt");
        assertTrue(Screens.waitFor(() -> names(browser.getListView()).contains("new.txt")));
        // The content moved with the name and the old name is gone, so the file was renamed and
        // not copied beside a new empty file.
        assertEquals("data", read(new File(root, "new.txt")));
        assertFalse(new File(root, "old.txt").exists());
        assertEquals(browser.getString(R.string.resource_renamed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void copyFolderWithItsContents() throws Exception {
        File root = account("http://127.0.0.1:1/");
        write(root, "dir/sub/x.txt", "x");
        LocalBrowser browser = open(root, false);
        menu(browser.getListView(), "dir", R.string.menu_copy);
        // The copy prompt takes a name in the same folder, so dir2 is made beside dir with the
        // whole tree below it.
        prompt("dir2");
        File copy = new File(root, "dir2/sub/x.txt");
        assertTrue(Screens.waitFor(copy::exists));
        assertEquals("x", read(copy));
        // The source stays in place after a copy.
        assertTrue(new File(root, "dir/sub/x.txt").exists());
    }

    @Test
    public void moveIntoFolderChosenInFileChooser() throws Exception {
        File root = account("http://127.0.0.1:1/");
        File a = write(root, "a.txt", "a");
        new File(root, "target").mkdirs();
        LocalBrowser browser = open(root, false);
        menu(browser.getListView(), "a.txt", R.string.menu_move);
        // Move starts a folder chooser for a result, and the test takes that intent and runs
        // FileChooser itself, since Robolectric only records started activities.
        Intent pick = shadowOf(browser).getNextStartedActivityForResult().intent;

        FileChooser chooser = Robolectric.buildActivity(FileChooser.class, pick).setup().get();
        click(chooser.getListView(), "target");
        chooser.findViewById(R.id.button_selectFolder).performClick();
        assertTrue(chooser.isFinishing());
        // The chooser's result intent is handed back to the browser as if the chooser had
        // returned, which opens the confirm dialog pressed next.
        shadowOf(browser).receiveResult(pick, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());

        button(DialogInterface.BUTTON_POSITIVE);
        File moved = new File(root, "target/a.txt");
        assertTrue(Screens.waitFor(moved::exists));
        assertFalse(a.exists());
        assertTrue(Screens.waitFor(() -> browser.getString(R.string.resource_moved).equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void createFolderAndEmptyFile() throws Exception {
        File root = account("http://127.0.0.1:1/");
        LocalBrowser browser = open(root, false);
        // Choice 0 in the new-item list makes a folder.
        create(browser, 0, "newdir");
        assertTrue(Screens.waitFor(() -> names(browser.getListView()).contains("newdir")));
        assertTrue(new File(root, "newdir").isDirectory());

        // Choice 1 makes a file, which must come out empty with length 0.
        create(browser, 1, "empty.txt");
        File file = new File(root, "empty.txt");
        assertTrue(Screens.waitFor(() -> names(browser.getListView()).contains("empty.txt")));
        assertTrue(file.isFile());
        assertEquals(0, file.length());
    }

    @Test
    public void failedCreateAndRenameShowTheError() throws Exception {
        File root = account("http://127.0.0.1:1/");
        new File(root, "taken").mkdirs();
        write(root, "a.txt", "a");
        write(root, "b.txt", "b");
        LocalBrowser browser = open(root, false);

        // A folder name that is already taken must bring up an error dialog that names it.
        create(browser, 0, "taken");
        assertTrue(alerted("taken already exists"));

        menu(browser.getListView(), "a.txt", R.string.menu_rename);
        // Renaming onto an existing file must fail the same way and leave both files' contents as
        // they were.
        prompt("b.txt");
        assertTrue(alerted("b.txt already exists"));
        assertEquals("a", read(new File(root, "a.txt")));
        assertEquals("b", read(new File(root, "b.txt")));
    }

    /** Tool "new": choose folder (0) or file (1) in the choice list, then name it. */
    private static void create(LocalBrowser browser, int choice, String name) {
        // The tool button opens the choice dialog: the item click picks the kind, the positive
        // button confirms it, and a second dialog then asks for the name.
        browser.findViewById(R.id.tool_newfolder).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // choice is passed as both position and id, with no row view.
        dialog.getListView().performItemClick(null, choice, choice);
        button(DialogInterface.BUTTON_POSITIVE);
        prompt(name);
    }

}
