package info.bralenor.files.Activities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import info.bralenor.files.R;
import info.bralenor.files.Screens;
import info.bralenor.files.dav.FileCommandFactory;
import info.bralenor.files.models.AppModel;
import info.bralenor.files.models.FSItem;
import info.bralenor.files.models.WebDavAccount;
import info.bralenor.files.views.ThumbnailImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Image thumbnails in the local file list (show_image_thumbs on). */
@RunWith(RobolectricTestRunner.class)
public class ThumbnailsTest {
    private File root;

    @Before
    public void account() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppModel model = AppModel.getInstance();
        model.initialize(RuntimeEnvironment.getApplication());
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("show_image_thumbs", true).commit();
        WebDavAccount account = new WebDavAccount();
        account.setCommonName("Home");
        account.setRootURI("http://127.0.0.1:1/");
        account.setId(model.addServer(account));
        model.setCurrentServer(account);
        root = new File(account.getLocalPath(true));
        FileCommandFactory.getInstance().setPath(root.getAbsolutePath());
    }

    /** Opens the folder in the local browser and returns the icon view of the named file's row. */
    private ThumbnailImageView iconOf(String name) {
        Intent intent = new Intent().putExtra("currentFolderName", root.getName())
                .putExtra("rootFolder", root.getAbsolutePath())
                .putExtra("rootURI", AppModel.getInstance().getCurrentServer().getEffectiveUri());
        LocalBrowser browser = Robolectric.buildActivity(LocalBrowser.class, intent).setup().get();
        ListView list = browser.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (name.equals(((FSItem) adapter.getItem(i)).getFileName())) {
                View row = adapter.getView(i, null, list);
                return row.findViewById(R.id.remote_icon);
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private File thumbnailOf(File image) {
        return new File(new FSItem(image.getAbsolutePath()).getThumbnailPath(RuntimeEnvironment.getApplication()));
    }

    private static boolean showsResource(ThumbnailImageView icon) {
        return icon.getDrawable() != null && shadowOf(icon.getDrawable()).getCreatedFromResId() > 0;
    }

    @Test
    public void imageRowGetsAThumbnailMadeFromTheFile() throws Exception {
        File photo = new File(root, "photo.png");
        ImageIO.write(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB), "png", photo);
        ThumbnailImageView icon = iconOf("photo.png");

        File thumb = thumbnailOf(photo);
        assertTrue(Screens.waitFor(() -> thumb.length() > 0 && icon.getDrawable() != null && !showsResource(icon)));
    }
}
