/*
 * Tests of creating, renaming, copying and deleting on the server from RemoteBrowser. Each
 * operation starts from a tool or from a row's long-press menu and answers the prompt or
 * confirmation. It then waits for the toast and the changed listing, and finally checks the files
 * under served and the requests the DavServer recorded. The failure cases check that the server's
 * error text is alerted and that the files on disk stay as they were.
 */
package info.bralenor.files.remote;

import static info.bralenor.files.local.LocalScreens.alerted;
import static info.bralenor.files.local.LocalScreens.button;
import static info.bralenor.files.local.LocalScreens.prompt;
import static info.bralenor.files.local.LocalScreens.read;
import static info.bralenor.files.local.LocalScreens.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import info.bralenor.files.Activities.RemoteBrowser;
import info.bralenor.files.R;
import info.bralenor.files.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

/** R15, R16, R18-R20: create, rename, copy and delete on the server through the browser's tool and menus. */
@RunWith(RobolectricTestRunner.class)
public class EditTest extends RemoteFixture {

    /**
     * The toast only comes after the background request finishes, so this polls until the latest
     * toast text equals the given string resource.
     */
    static boolean toast(RemoteBrowser browser, int text) {
        return Screens.waitFor(() -> browser.getString(text).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void createFolderThenFailOnTheSameName() {
        // The browser opens in the folder named by UploadTest.DOCS, which is where the new folder
        // is expected below.
        RemoteBrowser browser = UploadTest.docs(this);
        browser.findViewById(R.id.tool_newfolder).performClick();
        prompt("new one");
        // The && short-circuits, so the wait for the listing starts only after the toast has
        // arrived.
        assertTrue(toast(browser, R.string.folder_created) && listed(browser, "new one", true));
        assertTrue(new File(served, UploadTest.DOCS + "/new one").isDirectory());

        browser.findViewById(R.id.tool_newfolder).performClick();
        prompt("new one");
        assertTrue(alerted("The folder already exists!")); // MKCOL 405
        // Both attempts go to the same URL, with spaces encoded as %20, so exactly two MKCOLs are
        // recorded.
        assertEquals(2, Collections.frequency(server.requests, "MKCOL /dav/bralenor/my%20shares/docs/new%20one"));
    }

    @Test
    public void renameAFileAndAFolder() throws Exception {
        write(served, "a.txt", "a");
        write(served, "dir/in.txt", "i");
        RemoteBrowser browser = open();
        menu(browser, "a.txt", R.string.menu_rename);
        prompt("b c.txt");
        assertTrue(toast(browser, R.string.resource_renamed) && listed(browser, "b c.txt", true));
        menu(browser, "dir", R.string.menu_rename);
        prompt("folder");
        assertTrue(listed(browser, "folder", true));
        // After the rename the folder still comes before the file.
        assertEquals(Arrays.asList("folder", "b c.txt"), names(browser));
        // The folder's content moved with it.
        assertEquals("i", read(new File(served, "folder/in.txt")));
        // The MOVE destination is recorded as a full URL built from base, and a folder's URL ends
        // in '/'.
        assertTrue(server.requests.contains("MOVE /dav/dir/ -> " + base + "dav/folder/"));
    }

    @Test
    public void copyAFileThenRefuseToOverwrite() throws Exception {
        write(served, "a.txt", "a");
        RemoteBrowser browser = open();
        menu(browser, "a.txt", R.string.menu_copy);
        prompt("copy.txt");
        assertTrue(toast(browser, R.string.resource_copied) && listed(browser, "copy.txt", true));
        assertEquals("a", read(new File(served, "copy.txt")));
        // A copy leaves the source unchanged.
        assertEquals("a", read(new File(served, "a.txt")));

        // Changing the source makes an overwrite visible: copy.txt would read "changed" if the
        // second COPY replaced it.
        write(served, "a.txt", "changed");
        menu(browser, "a.txt", R.string.menu_copy);
        prompt("copy.txt");
        // The alert is checked only after the second COPY was recorded, since the request runs in
        // the background.
        assertTrue(Screens.waitFor(() -> server.requests.stream().filter(r -> r.startsWith("COPY")).count() == 2));
        // The alert shows the server's own description of why the COPY was refused.
        assertTrue(alerted("Either the Overwrite header is \"F\" and the state of the destination resource is not null, or the method was used in a Depth: 0 transaction."));
        assertEquals("a", read(new File(served, "copy.txt")));
    }

    @Test
    public void deleteAFileAndAFolder() throws Exception {
        write(served, "a.txt", "a");
        write(served, "b.txt", "b");
        write(served, "dir/in.txt", "i");
        RemoteBrowser browser = open();
        menu(browser, "a.txt", R.string.menu_delete);
        button(DialogInterface.BUTTON_POSITIVE);
        assertTrue(toast(browser, R.string.resource_deleted) && listed(browser, "a.txt", false));
        menu(browser, "dir", R.string.menu_delete);
        button(DialogInterface.BUTTON_POSITIVE);
        assertTrue(listed(browser, "dir", false));
        // Only b.txt is left; deleting dir also removed the file inside it.
        assertEquals(Arrays.asList("b.txt"), names(browser));
        assertTrue(server.requests.contains("DELETE /dav/dir/"));
    }

    @Test
    public void deleteTheSelectedItems() throws Exception {
        write(served, "a.txt", "a");
        write(served, "b.txt", "b");
        write(served, "dir/in.txt", "i");
        RemoteBrowser browser = open();
        check(browser, "a.txt", true);
        check(browser, "dir", true);
        // The multi-delete entry acts on every ticked row, here one file and one folder.
        shadowOf(browser).clickMenuItem(R.id.remoteMultiDelete);
        button(DialogInterface.BUTTON_POSITIVE);
        assertTrue(toast(browser, R.string.resource_deleted) && listed(browser, "a.txt", false));
        assertEquals(Arrays.asList("b.txt"), names(browser));
        assertFalse(new File(served, "dir").exists());
    }

    @Test
    public void deletingTheSelectionStopsAtTheFirstFailure() throws Exception {
        write(served, "a.txt", "a");
        write(served, "bb.txt", "b");
        RemoteBrowser browser = open();
        check(browser, "a.txt", true);
        check(browser, "bb.txt", true);
        // With the deletes going longest URL first, the 404 comes before a.txt is tried.
        new File(served, "bb.txt").delete(); // gone behind the app's back: its DELETE (longest URL first) gets 404
        shadowOf(browser).clickMenuItem(R.id.remoteMultiDelete);
        button(DialogInterface.BUTTON_POSITIVE);
        // The wait ends once the latest dialog's text includes the error title.
        assertTrue(Screens.waitFor(() -> Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(browser.getString(R.string.title_error))));
        assertTrue(server.requests.contains("DELETE /dav/bb.txt"));
        // No DELETE for a.txt is sent after the failure, so the file is still on disk.
        assertFalse(server.requests.contains("DELETE /dav/a.txt"));
        assertTrue(new File(served, "a.txt").exists());
    }
}
