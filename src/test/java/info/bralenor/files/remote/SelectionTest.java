/*
 * Checks listing order and multi-selection in the remote browser by reading the views that the
 * list adapter builds, not the browser's fields. options prepares a fresh menu each time, so a
 * test sees which items the browser offers in its current mode. checked collects the rows whose
 * check box is both shown and ticked. The selection test keeps one order: tick a row, select all,
 * untick one, open what is left as a share intent, then deselect and check that the menu is back
 * to browsing.
 */
package info.bralenor.files.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import info.bralenor.files.Activities.RemoteBrowser;
import info.bralenor.files.R;
import info.bralenor.files.Screens;
import info.bralenor.files.local.LocalScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/** R2 sort the listing by name, size and date; R21 select, select all, open the selection, deselect. */
@RunWith(RobolectricTestRunner.class)
public class SelectionTest extends RemoteFixture {

    /** The options menu as the browser prepares it now. */
    static Menu options(RemoteBrowser browser) {
        // RoboMenu is an in-memory menu; running onPrepareOptionsMenu on it shows which items the
        // browser adds in its present state.
        Menu menu = new RoboMenu(browser);
        browser.onPrepareOptionsMenu(menu);
        return menu;
    }

    /** The names of the rows whose check box is ticked. */
    private static List<String> checked(RemoteBrowser browser) {
        List<String> names = new ArrayList<>();
        ListView list = browser.getListView();
        for (String name : names(browser)) {
            // Each row view is built fresh from the adapter at the row's position, so its box
            // shows the adapter's current state.
            CheckBox box = list.getAdapter().getView(position(browser, name), null, list).findViewById(R.id.file_selected);
            // A box must be visible as well as ticked, so rows that show no box never count.
            if (box.getVisibility() == View.VISIBLE && box.isChecked()) {
                names.add(name);
            }
        }
        return names;
    }

    @Test
    public void sortByNameSizeAndDate() throws Exception {
        // Sizes and dates give each sort its own order: by size b (1 byte), c (2), a (3); by date
        // c (base), a (base plus a day), b (base plus two days); by name a, b, c.
        long day = 86_400_000L;
        LocalScreens.write(served, "a.txt", "333").setLastModified(1_600_000_000_000L + day);
        LocalScreens.write(served, "b.txt", "1").setLastModified(1_600_000_000_000L + 2 * day);
        LocalScreens.write(served, "c.txt", "22").setLastModified(1_600_000_000_000L);
        RemoteBrowser browser = open();
        assertTrue(listed(browser, "c.txt", true));
        assertEquals(Arrays.asList("a.txt", "b.txt", "c.txt"), names(browser));
        // The size sort must be offered in the menu before it is clicked.
        assertNotNull(options(browser).findItem(R.id.mnuSortByFileSize));

        shadowOf(browser).clickMenuItem(R.id.mnuSortByFileSize);
        // Each new order is polled for rather than read straight after the click.
        assertTrue(Screens.waitFor(() -> names(browser).equals(Arrays.asList("b.txt", "c.txt", "a.txt"))));
        shadowOf(browser).clickMenuItem(R.id.mnuSortByDate);
        assertTrue(Screens.waitFor(() -> names(browser).equals(Arrays.asList("c.txt", "a.txt", "b.txt"))));
        shadowOf(browser).clickMenuItem(R.id.mnuSortByFilename);
        assertTrue(Screens.waitFor(() -> names(browser).equals(Arrays.asList("a.txt", "b.txt", "c.txt"))));
    }

    @Test
    public void selectSelectAllOpenSelectionAndDeselect() throws Exception {
        // docs adds a folder row beside the three files; the expected selections name only the
        // files, so the folder row never shows a ticked box.
        LocalScreens.write(served, "docs/x.txt", "x");
        for (String name : new String[] {"a.txt", "b.txt", "c.txt"}) {
            LocalScreens.write(served, name, name);
        }
        RemoteBrowser browser = open();
        assertTrue(listed(browser, "c.txt", true));
        // With nothing selected, the menu offers search.
        assertNotNull(options(browser).findItem(R.id.remoteSearch));

        check(browser, "a.txt", true);
        // Ticking one row switches the menu to selection mode, which offers opening several files.
        assertNotNull(options(browser).findItem(R.id.remoteMultiOpen));
        shadowOf(browser).clickMenuItem(R.id.remoteSelectAll);
        assertTrue(Screens.waitFor(() -> checked(browser).equals(Arrays.asList("a.txt", "b.txt", "c.txt"))));

        check(browser, "b.txt", false);
        shadowOf(browser).clickMenuItem(R.id.remoteMultiOpen);
        // The started intent carries the actual send intent in EXTRA_INTENT, as a chooser does,
        // and the URIs are read from that inner intent.
        Intent send = shadowOf(browser).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // A TreeSet sorts the URIs, so the check does not depend on the order the browser put them
        // in.
        TreeSet<String> uris = new TreeSet<>();
        for (Uri uri : send.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
            uris.add(uri.toString());
        }
        // b.txt was unticked, so only a and c remain, each as the server base plus dav/ and the
        // file name.
        assertEquals("[" + base + "dav/a.txt, " + base + "dav/c.txt]", uris.toString());

        shadowOf(browser).clickMenuItem(R.id.remoteMultiDeselect);
        assertTrue(Screens.waitFor(() -> checked(browser).isEmpty()));
        // Deselecting leaves selection mode, so search is offered again.
        assertNotNull(options(browser).findItem(R.id.remoteSearch));
    }
}
