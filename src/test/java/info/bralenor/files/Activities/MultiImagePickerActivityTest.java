/*
 * Exercises MultiImagePickerActivity against a fake MediaStore provider: the album list, the grid
 * for one album, select-all and deselect from the menu, and the result list returned when done.
 * The Media provider answers album queries with all rows, and per-album queries filter by the
 * bucket id given as the first selection argument. Each test registers that provider before
 * building the activity, opens albums by their label, and rebuilds grid cells from the adapter to
 * read the current check state.
 */
package info.bralenor.files.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import info.bralenor.files.R;
import info.bralenor.files.Screens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MultiImagePickerActivityTest {

    /** Stands in for the system's MediaStore provider: three images in two albums. */
    public static class Media extends Screens.EmptyProvider {
        /**
         * Each row is {id, file path, bucket id, bucket name}. The three images fall into two
         * buckets: Camera (10) with two images and Screenshots (20) with one.
         */
        static final Object[][] ROWS = {
                {1, "/sdcard/DCIM/a.jpg", 10, "Camera"},
                {2, "/sdcard/Pictures/s.png", 20, "Screenshots"},
                {3, "/sdcard/DCIM/b.jpg", 10, "Camera"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : ROWS) {
                // A query with selection arguments is taken as a per-album query: rows whose
                // bucket id differs from args[0] are skipped. A query without arguments returns
                // every row.
                if (args != null && !args[0].equals(String.valueOf(row[2]))) {
                    continue;
                }
                MatrixCursor.RowBuilder out = cursor.newRow();
                for (String column : projection) {
                    // Columns are matched by name. Any column other than id, path and bucket id
                    // gets the bucket name, so whatever extra column the activity asks for is
                    // filled with the album label.
                    out.add(column.equals(MediaStore.Images.Media._ID) ? row[0]
                            : column.equals(MediaStore.Images.Media.DATA) ? row[1]
                            : column.equals(MediaStore.Images.Media.BUCKET_ID) ? row[2] : row[3]);
                }
            }
            return cursor;
        }
    }

    private MultiImagePickerActivity activity;
    private ListView albums;
    private GridView grid;

    @Before
    public void open() {
        // The provider has to be registered under MediaStore.AUTHORITY before the activity is
        // built, because setup() runs the album query.
        Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        activity = Robolectric.buildActivity(MultiImagePickerActivity.class).setup().get();
        albums = activity.findViewById(R.id.listView);
        grid = activity.findViewById(R.id.imageGrid);
    }

    private void openAlbum(String name) {
        // Searches the album list by label and clicks the first match. A missing label fails the
        // test rather than passing silently.
        for (int i = 0; i < albums.getAdapter().getCount(); i++) {
            if (albums.getAdapter().getItem(i).toString().equals(name)) {
                shadowOf(albums).performItemClick(i);
                return;
            }
        }
        throw new AssertionError("no album " + name);
    }

    private View cell(int position) {
        // Passing a null convertView makes the adapter build a fresh view each time, which
        // reflects the selection as it is now.
        return grid.getAdapter().getView(position, null, grid);
    }

    private List<String> result() {
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The list is copied and sorted so that assertions do not depend on the order in which
        // selections were kept.
        List<String> list = new ArrayList<>(shadowOf(activity).getResultIntent().getStringArrayListExtra("fileList"));
        Collections.sort(list);
        return list;
    }

    @Test
    public void picksImagesFromAnAlbumAndReturnsTheList() {
        assertEquals("All Albums", albums.getAdapter().getItem(0).toString());
        // Three entries: "All Albums" first, then the two buckets.
        assertEquals(3, albums.getAdapter().getCount());
        RoboMenu menu = new RoboMenu(activity);
        activity.onPrepareOptionsMenu(menu);
        // Select All is offered only while the grid is shown, not on the album list.
        assertNull(menu.findItem(R.id.mnuSelectAll));

        openAlbum("Camera");
        assertEquals(1, ((ViewFlipper) activity.findViewById(R.id.viewFlipper)).getDisplayedChild());
        assertEquals(2, grid.getAdapter().getCount());
        activity.onPrepareOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.mnuSelectAll));

        shadowOf(activity).clickMenuItem(R.id.mnuSelectAll);
        View second = cell(1);
        assertTrue(((CheckBox) second.findViewById(50001)).isChecked());
        // After Select All checks both Camera images, this click on the second cell (b.jpg, in row
        // order) unselects it, so only a.jpg comes back.
        second.findViewById(1).performClick();

        activity.findViewById(R.id.button_selectDone).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Collections.singletonList("/sdcard/DCIM/a.jpg"), result());
    }

    @Test
    public void selectionsSurviveSwitchingAlbumsAndDeselectActsOnTheShownOne() {
        openAlbum("Screenshots");
        // Selects s.png, the only Screenshots image. Back then returns the flipper to the album
        // list at child 0.
        cell(0).findViewById(50000).performClick();
        activity.onBackPressed();
        assertEquals(0, ((ViewFlipper) activity.findViewById(R.id.viewFlipper)).getDisplayedChild());

        openAlbum("All Albums");
        assertEquals(3, grid.getAdapter().getCount());
        // In All Albums the rows keep provider order, so cell 1 is s.png, and it is still checked
        // after switching albums.
        assertTrue(((CheckBox) cell(1).findViewById(50001)).isChecked());
        shadowOf(activity).clickMenuItem(R.id.mnuSelectAll);
        activity.onBackPressed();
        openAlbum("Camera");
        // Select All in All Albums selected all three images. Deselect in Camera clears only that
        // album's two, which leaves s.png as the result.
        shadowOf(activity).clickMenuItem(R.id.localMultiDeselect);

        activity.findViewById(R.id.button_selectDone).performClick();
        assertEquals(Arrays.asList("/sdcard/Pictures/s.png"), result());
    }
}
