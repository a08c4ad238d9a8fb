/*
 * Tests of moving an item through RemoteFolderChooser. The browser's long-press Move starts the
 * chooser for a result, passing the root URL, the root folder name and the row's list position as
 * "tag". The chooser lists only folders, can enter them and create new ones, and returns the
 * chosen folder's URL with the same tag. Handing that result back to the browser leads to a
 * confirmation and a MOVE into the chosen folder. A second test recreates the chooser to check
 * that its folder and tag survive.
 */
package info.bralenor.files.remote;

import static info.bralenor.files.local.LocalScreens.button;
import static info.bralenor.files.local.LocalScreens.prompt;
import static info.bralenor.files.local.LocalScreens.read;
import static info.bralenor.files.local.LocalScreens.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListAdapter;

import info.bralenor.files.Activities.RemoteBrowser;
import info.bralenor.files.Activities.RemoteFolderChooser;
import info.bralenor.files.R;
import info.bralenor.files.Screens;
import info.bralenor.files.models.FSItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** R17 and RemoteFolderChooser (1D): a folder moved into a folder made and picked in the chooser. */
@RunWith(RobolectricTestRunner.class)
public class FolderChooserTest extends RemoteFixture {

    /**
     * Unlike RemoteFixture.names, counting starts at 0 because the chooser's list has no search
     * header. With no adapter the list is empty.
     */
    private static List<String> names(RemoteFolderChooser chooser) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = chooser.getListView().getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            names.add(((FSItem) adapter.getItem(i)).getFileName());
        }
        return names;
    }

    private static boolean shows(RemoteFolderChooser chooser, String... names) {
        // The rows must match the given names exactly and in order.
        return Screens.waitFor(() -> names(chooser).equals(Arrays.asList(names)));
    }

    private static void enter(RemoteFolderChooser chooser, String name) {
        int i = names(chooser).indexOf(name);
        // The row index is passed as both the position and the id.
        chooser.getListView().performItemClick(null, i, i);
    }

    @Test
    public void moveAFolderIntoANewFolderChosenOnTheServer() throws Exception {
        write(served, "album/x.jpg", "x");
        write(served, "a.txt", "a");
        new File(served, "archive").mkdirs();
        RemoteBrowser browser = open();
        menu(browser, "album", R.string.menu_move);
        Intent asked = shadowOf(browser).getNextStartedActivityForResult().intent;
        assertEquals(base + "dav/", asked.getStringExtra("rootURI"));
        assertEquals("Home", asked.getStringExtra("rootFolderName"));
        // The tag is the row's list position, header included, so the browser can find the item
        // again when the result arrives.
        assertEquals(position(browser, "album"), asked.getIntExtra("tag", -1));

        RemoteFolderChooser chooser = Robolectric.buildActivity(RemoteFolderChooser.class, asked).setup().get();
        // a.txt is missing because the chooser shows folders only.
        assertTrue(shows(chooser, "album", "archive")); // folders only
        enter(chooser, "archive");
        // archive is empty, so only the way back up is listed.
        assertTrue(shows(chooser, ".."));
        chooser.findViewById(R.id.tool_newfolder).performClick();
        prompt("2024");
        // The new folder appears in the chooser right away, without leaving archive.
        assertTrue(shows(chooser, "..", "2024"));
        enter(chooser, "2024");
        assertTrue(shows(chooser, ".."));
        chooser.findViewById(R.id.button_selectFolder).performClick();
        assertTrue(chooser.isFinishing());

        // receiveResult hands the chooser's result to the browser as if the chooser had returned,
        // which brings up the confirmation answered next.
        shadowOf(browser).receiveResult(asked, Activity.RESULT_OK, shadowOf(chooser).getResultIntent());
        button(DialogInterface.BUTTON_POSITIVE);
        assertTrue(listed(browser, "album", false));
        assertEquals("x", read(new File(served, "archive/2024/album/x.jpg")));
        // The folder keeps its own name inside the chosen folder.
        assertTrue(server.requests.contains("MOVE /dav/album/ -> " + base + "dav/archive/2024/album/"));
    }

    @Test
    public void chooserStaysInItsFolderWhenTurned() throws Exception {
        write(served, "a.txt", "a");
        new File(served, "archive/2024").mkdirs();
        RemoteBrowser browser = open();
        menu(browser, "a.txt", R.string.menu_move);
        Intent asked = shadowOf(browser).getNextStartedActivityForResult().intent;
        ActivityController<RemoteFolderChooser> screen = Robolectric.buildActivity(RemoteFolderChooser.class, asked).setup();
        assertTrue(shows(screen.get(), "archive"));
        enter(screen.get(), "archive");
        assertTrue(shows(screen.get(), "..", "2024"));

        // After the recreate the chooser must still be in archive, not back at the root.
        RemoteFolderChooser turned = screen.recreate().get();
        assertTrue(shows(turned, "..", "2024"));
        assertEquals("archive", turned.getTitle().toString());
        turned.findViewById(R.id.button_selectFolder).performClick();
        // The chosen folder's URL comes back under "rootURI", the same key the request used.
        assertEquals(base + "dav/archive/", shadowOf(turned).getResultIntent().getStringExtra("rootURI"));
        // The defaults differ (-1 and -2), so a missing tag cannot pass by two defaults matching.
        assertEquals(asked.getIntExtra("tag", -1), shadowOf(turned).getResultIntent().getIntExtra("tag", -2));
    }
}
