/*
 * Checks the icons that the local file browser builds for its rows. Each test writes a real PNG
 * into the account's root folder, opens the folder through LocalScreens, and builds a row view
 * straight from the list adapter. The first test waits for the thumbnail file on disk and for an
 * icon that is not a stock resource. The second test recycles the row for another file before the
 * thumbnail exists, and checks that the late result does not land on it.
 */
package info.bralenor.files.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import info.bralenor.files.R;
import info.bralenor.files.Screens;
import info.bralenor.files.local.LocalScreens;
import info.bralenor.files.models.FSItem;
import info.bralenor.files.views.ThumbnailImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Image thumbnails in the local file list (show_image_thumbs on). */
@RunWith(RobolectricTestRunner.class)
public class ThumbnailsTest {
    private File root;

    @Before
    public void account() {
        // commit() writes synchronously, so the setting is in place before the browser opens.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("show_image_thumbs", true).commit();
        // LocalScreens.account returns the root folder that the browser lists and that the tests
        // fill with files.
        root = LocalScreens.account("http://127.0.0.1:1/");
    }

    /** Opens the folder in the local browser and returns the icon view of the named file's row. */
    private ThumbnailImageView iconOf(String name) {
        ListView list = LocalScreens.open(root, false).getListView();
        return list.getAdapter().getView(LocalScreens.indexOf(list, name), null, list).findViewById(R.id.remote_icon);
    }

    private File thumbnailOf(File image) {
        // The expected cache file for an image comes from FSItem, given the image's absolute path.
        return new File(new FSItem(image.getAbsolutePath()).getThumbnailPath(RuntimeEnvironment.getApplication()));
    }

    /**
     * A drawable created from a resource id is a stock file icon, so a thumbnail is any drawable
     * that was not built from a resource.
     */
    private static boolean showsResource(ThumbnailImageView icon) {
        return icon.getDrawable() != null && shadowOf(icon.getDrawable()).getCreatedFromResId() > 0;
    }

    @Test
    public void imageRowGetsAThumbnailMadeFromTheFile() throws Exception {
        File photo = new File(root, "photo.png");
        ImageIO.write(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB), "png", photo);
        ThumbnailImageView icon = iconOf("photo.png");

        File thumb = thumbnailOf(photo);
        // Passes only once the thumbnail file has bytes and the icon shows a drawable other than a
        // stock icon.
        assertTrue(Screens.waitFor(() -> thumb.length() > 0 && icon.getDrawable() != null && !showsResource(icon)));
    }

    @Test
    public void rowReboundBeforeItsThumbnailIsMadeGetsNoLateThumbnail() throws Exception {
        File image = new File(root, "photo.png");
        ImageIO.write(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB), "png", image);
        assertTrue(new File(root, "notes.txt").createNewFile());
        ListView list = LocalScreens.open(root, false).getListView();
        File thumb = thumbnailOf(image);
        // The thumbnail from the first listing is awaited and then deleted, so the next bind of
        // the image row has to make it again.
        assertTrue(Screens.waitFor(() -> thumb.length() > 0) && thumb.delete()); // as when the cache is cleared
        View row = list.getAdapter().getView(LocalScreens.indexOf(list, "photo.png"), null, list);
        // The same row view is rebound to notes.txt before the new thumbnail is ready. The wait
        // must time out, which leaves the text file icon in place.
        list.getAdapter().getView(LocalScreens.indexOf(list, "notes.txt"), row, list); // recycled
        ThumbnailImageView icon = row.findViewById(R.id.remote_icon);
        assertFalse(Screens.waitFor(() -> !showsResource(icon)));
        assertEquals(R.drawable.fileicon_text, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}
