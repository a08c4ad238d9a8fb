/*
 * Drives the remote browser under Robolectric against files written into the served folder and
 * checks search end to end. The search menu item reveals a field in the list's header, typing
 * filters a suggestion adapter over the folder's whole subtree, and picking a suggestion moves the
 * browser into that file's own folder with its row highlighted. A second test builds a
 * PullToSearchListView on its own and feeds it touch sequences through pull, to see which release
 * reports the searching state.
 */
package info.bralenor.files.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import info.bralenor.files.Activities.RemoteBrowser;
import info.bralenor.files.R;
import info.bralenor.files.Screens;
import info.bralenor.files.local.LocalScreens;
import info.bralenor.files.views.PullToSearchListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** R22: search the files below the folder, filter them by typing, jump to the picked one; the pull-to-search list. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest extends RemoteFixture {

    @Test
    public void typingFiltersTheTreeAndPickingOpensTheItemsFolder() throws Exception {
        // needle.txt lies two levels down and noodle.txt one level down, so a match must be found
        // at either depth; other.txt shares needle's folder so that its row can be used for the
        // recycling check.
        LocalScreens.write(served, "docs/deep/needle.txt", "n");
        LocalScreens.write(served, "docs/deep/other.txt", "o");
        LocalScreens.write(served, "docs/noodle.txt", "n");
        RemoteBrowser browser = open();
        assertTrue(listed(browser, "docs", true));
        ListView list = browser.getListView();
        // the search field sits in the list's header
        AutoCompleteTextView field = (AutoCompleteTextView) ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);

        shadowOf(browser).clickMenuItem(R.id.remoteSearch);
        assertEquals(View.VISIBLE, field.getVisibility());
        field.requestFocus();
        // The suggestion adapter is polled for instead of read at once after focus.
        assertTrue(Screens.waitFor(() -> field.getAdapter() != null));

        // Upper-case DLE must still find needle.txt and noodle.txt, so the filter ignores case;
        // other.txt and the folders docs and deep match nothing, which gives the count of 2.
        field.setText("DLE");
        // The same adapter object is held across both queries, so the counts below only change if
        // it is refiltered rather than replaced.
        ListAdapter found = field.getAdapter();
        assertTrue(Screens.waitFor(() -> found.getCount() == 2));
        field.setText("needle");
        assertTrue(Screens.waitFor(() -> found.getCount() == 1));
        field.showDropDown(); // the widget does it itself when its window has focus
        // Robolectric records the popup that the drop-down opened; its content view is the
        // suggestion list, and row 0 is the only match left.
        ListView drop = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        drop.performItemClick(drop.getAdapter().getView(0, null, drop), 0, 0);

        // Picking must navigate into the picked file's own folder, so the title becomes deep
        // rather than the docs folder that was searched.
        assertTrue(listed(browser, "needle.txt", true));
        assertEquals("deep", browser.getTitle().toString());
        View row = list.getAdapter().getView(position(browser, "needle.txt"), null, list);
        // The picked file's row carries the selected-cell colour as a ColorDrawable background.
        assertEquals(browser.getColor(R.color.selectedCellColor), ((ColorDrawable) row.getBackground()).getColor());
        // Binding the same row view to another file must clear the highlight, or a reused row
        // would show a selection on a file that was never picked.
        list.getAdapter().getView(position(browser, "other.txt"), row, list); // the row recycled for another file
        assertNull(row.getBackground());
        // After the pick the field hides itself and its text is emptied again.
        assertTrue(Screens.waitFor(() -> field.getVisibility() == View.GONE && field.getText().length() == 0));
    }

    /** Puts a finger down on a PullToSearchListView, moves it down by each distance in turn and lifts it: the last state reported. */
    private static int pull(int... distances) {
        PullToSearchListView view = new PullToSearchListView(RuntimeEnvironment.getApplication());
        // The one-element array lets the lambda keep the last state the listener reports; -1
        // remains if it never reports.
        int[] state = {-1};
        view.setListener((v, s) -> state[0] = s);
        // Touches start at y 100, so each distance is an offset from there and may be negative.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 100, 0));
        for (int d : distances) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 100 + d, 0));
        }
        // The finger lifts where the last move left it.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 100 + distances[distances.length - 1], 0));
        return state[0];
    }

    @Test
    public void pullToSearchSearchesOnlyWhenLetGoPulledFar() {
        // Released 500 below the start, the pull reports searching.
        assertEquals(PullToSearchListView.STATE_SEARCHING, pull(400, 500));
        // Ending 10 above the start cancels the search even after a long pull.
        assertEquals(PullToSearchListView.STATE_IDLE, pull(400, 500, -10)); // back above where it started
        // Ending just 2 below the start after having been 500 below also cancels, so the position
        // at release decides, not the farthest point reached.
        assertEquals(PullToSearchListView.STATE_IDLE, pull(400, 500, 2)); // quickly back to a short pull
    }
}
