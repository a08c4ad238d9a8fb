/*
 * Tests bookmarks in RemoteBrowser: adding one for the open remote folder from the bookmarks
 * dialog, then choosing it from the parent folder to browse back there. It uses RemoteFixture for
 * the served folder and its open, click and listed helpers.
 */
package info.bralenor.files.remote;

import static info.bralenor.files.local.LocalScreens.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListView;

import info.bralenor.files.Activities.RemoteBrowser;
import info.bralenor.files.R;
import info.bralenor.files.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** R23: bookmark the current remote folder, then pick the bookmark elsewhere to browse there again. */
@RunWith(RobolectricTestRunner.class)
public class BookmarksTest extends RemoteFixture {

    @Test
    public void bookmarkAFolderAndGoBackToIt() throws Exception {
        write(served, "my docs/in.txt", "i");
        RemoteBrowser browser = open();
        click(browser, "my docs");
        assertTrue(listed(browser, "in.txt", true));
        shadowOf(browser).clickMenuItem(R.id.remoteBookmarks);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.addBookmarkButton).performClick();
        // Adding a bookmark closes the dialog.
        assertFalse(dialog.isShowing());

        click(browser, "..");
        assertTrue(listed(browser, "my docs", true));
        shadowOf(browser).clickMenuItem(R.id.remoteBookmarks);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        // The bookmark row shows the folder name, then its path with a trailing slash.
        assertEquals(List.of("my docs | my docs/"), Screens.rows(list));
        list.performItemClick(null, 0, 0);
        assertTrue(listed(browser, "in.txt", true));
        // Choosing the bookmark lists the folder's file again and sets the title to the folder
        // name.
        assertEquals("my docs", browser.getTitle().toString());
    }
}
