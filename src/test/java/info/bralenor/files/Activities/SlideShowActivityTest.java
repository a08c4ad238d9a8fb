/*
 * Tests the image slide show, which is opened with image paths or server addresses in the "urls"
 * extra. The images are real PNGs written with ImageIO, either read from a temporary folder or
 * served by a server from GenericViewActivityTest.serve, which the After hook stops. Two helpers
 * wait for a pager page to finish loading and confirm the delete prompt. The tests then check the
 * title, the urls list, toasts, dialogs and the server's request log. Deletes and loads finish
 * asynchronously, so every after-effect is polled with Screens.waitFor rather than asserted at
 * once.
 */
package info.bralenor.files.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import info.bralenor.files.R;
import info.bralenor.files.Screens;
import info.bralenor.files.models.AppModel;
import info.bralenor.files.server.DavServer;
import info.bralenor.files.views.WebImageView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class SlideShowActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Only the server tests set this field, and it stays null for the local ones, which is why
     * stopServer checks it.
     */
    private DavServer server;

    @After
    public void stopServer() throws Exception {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Writes a blank w-by-h RGB image, so its decoded size can be checked later in the info
     * dialog.
     */
    private File png(File dir, String name, int w, int h) throws Exception {
        File file = new File(dir, name);
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /**
     * setup() runs create, start and resume, so the pager has already built its first pages when
     * this returns.
     */
    private SlideShowActivity open(String... urls) {
        Intent intent = new Intent().putStringArrayListExtra("urls", new ArrayList<>(Arrays.asList(urls)));
        return Robolectric.buildActivity(SlideShowActivity.class, intent).setup().get();
    }

    /** The page view that shows the given url, once its image is in. */
    private static WebImageView shown(SlideShowActivity activity, String url) {
        // A one-element array lets the polling lambda hand the view back, because the locals a
        // lambda captures must be effectively final.
        WebImageView[] found = new WebImageView[1];
        Screens.waitFor(() -> {
            for (int i = 0; i < activity.viewPager.getChildCount(); i++) {
                WebImageView v = (WebImageView) activity.viewPager.getChildAt(i);
                // The test treats displayed child 1 as the finished image. A page whose source
                // matches but still shows another child is passed over until it changes.
                if (url.equals(v.getCurrentSource()) && v.getDisplayedChild() == 1) {
                    found[0] = v;
                    return true;
                }
            }
            return false;
        });
        // Returns null if the wait timed out, which is what the callers assert against.
        return found[0];
    }

    /**
     * Picks the delete menu item, presses the confirmation's positive button, and then idles the
     * main looper so the handlers posted by the click run.
     */
    private static void confirmDelete(SlideShowActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.imageDelete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void swipesThroughLocalImagesAndDeletesTheCurrentOne() throws Exception {
        File a = png(tmp.getRoot(), "a.png", 20, 10);
        File b = png(tmp.getRoot(), "b.png", 30, 10);
        SlideShowActivity activity = open(a.getAbsolutePath(), b.getAbsolutePath());
        // The title follows the file name of the current page.
        assertEquals("a.png", activity.getTitle().toString());
        assertTrue(shown(activity, a.getAbsolutePath()) != null);

        // Passing false skips the smooth scroll, so the current item changes at once.
        activity.viewPager.setCurrentItem(1, false);
        assertEquals("b.png", activity.getTitle().toString());
        assertTrue(shown(activity, b.getAbsolutePath()) != null);

        // Deleting the current second image removes the file and its entry, and the screen falls
        // back to the remaining page, so the title reverts to a.png.
        confirmDelete(activity);
        assertTrue(Screens.waitFor(() -> !b.exists()));
        assertTrue(Screens.waitFor(() -> activity.urls.size() == 1));
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals("a.png", activity.getTitle().toString());
        assertTrue(a.exists());

        // Deleting the only image left finishes the activity.
        confirmDelete(activity);
        assertTrue(Screens.waitFor(activity::isFinishing));
        assertFalse(a.exists());
    }

    @Test
    public void showsServerImagesAndDeletesTheCurrentOneOnTheServer() throws Exception {
        File folder = tmp.newFolder("dav");
        // The space in the name checks that the request path is percent-encoded, as the %20 in the
        // GET assertion shows.
        png(folder, "summer photo.png", 16, 8);
        File two = png(folder, "two.png", 8, 16);
        server = GenericViewActivityTest.serve(folder);
        // Each served file is addressed by the current server's effective URI followed by the file
        // name.
        String root = AppModel.getInstance().getCurrentServer().getEffectiveUri();
        SlideShowActivity activity = open(root + "summer photo.png", root + "two.png");

        assertEquals("summer photo.png", activity.getTitle().toString());
        assertTrue(shown(activity, root + "summer photo.png") != null);
        assertTrue(server.requests.contains("GET /dav/summer%20photo.png"));

        activity.viewPager.setCurrentItem(1, false);
        assertEquals("two.png", activity.getTitle().toString());
        confirmDelete(activity);
        // Deleting a server image sends a DELETE for it, and the served file disappears from the
        // folder.
        assertTrue(Screens.waitFor(() -> server.requests.contains("DELETE /dav/two.png")));
        assertTrue(Screens.waitFor(() -> activity.urls.size() == 1));
        assertFalse(two.exists());
        assertEquals("summer photo.png", activity.getTitle().toString());
    }

    @Test
    public void missingServerImageShowsAnErrorAndItsDeleteFailsWithADialog() throws Exception {
        File folder = tmp.newFolder("dav");
        png(folder, "one.png", 16, 8);
        server = GenericViewActivityTest.serve(folder);
        String root = AppModel.getInstance().getCurrentServer().getEffectiveUri();
        // gone.png is never written, so loading its page fails.
        SlideShowActivity activity = open(root + "one.png", root + "gone.png");
        activity.viewPager.setCurrentItem(1, false);
        // Every pager child is scanned because the failed page may be any of them; it must show
        // the error text instead of an image.
        assertTrue(Screens.waitFor(() -> {
            for (int i = 0; i < activity.viewPager.getChildCount(); i++) {
                WebImageView v = (WebImageView) activity.viewPager.getChildAt(i);
                if (v.getCurrentSource().endsWith("gone.png") && Screens.texts(v).contains("Error viewing file!")) {
                    return true;
                }
            }
            return false;
        }));

        // The DELETE for the missing file fails, which shows up as an alert titled "Error", while
        // both entries stay in the list and the screen stays open.
        confirmDelete(activity);
        assertTrue(Screens.waitFor(() -> server.requests.contains("DELETE /dav/gone.png")));
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && "Error".equals(shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString())));
        assertEquals(2, activity.urls.size());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void infoShowsTheCurrentImagesDetails() throws Exception {
        File a = png(tmp.getRoot(), "a.png", 20, 10);
        File b = png(tmp.getRoot(), "b.png", 30, 12);
        SlideShowActivity activity = open(a.getAbsolutePath(), b.getAbsolutePath());
        // Both pages are waited for, so the dialog must describe the current page (b) even though
        // its neighbour a is loaded too.
        activity.viewPager.setCurrentItem(1, false);
        assertTrue(shown(activity, b.getAbsolutePath()) != null);
        assertTrue(shown(activity, a.getAbsolutePath()) != null);

        shadowOf(activity).clickMenuItem(R.id.imageInfo);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Image info", shadowOf(dialog).getTitle().toString());
        ListView list = dialog.findViewById(R.id.listView);
        // The rows give the file name, then the decoded width by height, then the byte length read
        // from disk.
        assertEquals(Arrays.asList("File: b.png", "Size: 30 x 12 (" + b.length() + " bytes)"), Screens.rows(list));
    }

    @Test
    public void afterADeleteEachPageShowsItsOwnImageInfoAndDelete() throws Exception {
        // Writes five images, p0 to p4, with widths 10 to 14.
        String[] p = new String[5];
        for (int i = 0; i < p.length; i++) {
            p[i] = png(tmp.getRoot(), "p" + i + ".png", 10 + i, 10).getAbsolutePath();
        }
        SlideShowActivity activity = open(p);
        // The first delete removes p0, leaving p1 to p4, so index 1 now holds p2.
        confirmDelete(activity);
        assertTrue(Screens.waitFor(() -> activity.urls.size() == 4));
        activity.viewPager.setCurrentItem(1, false);
        assertEquals("p2.png", activity.getTitle().toString());
        assertTrue(shown(activity, p[2]) != null);

        // Deleting at index 1 must remove p2 and not p1, whose page sat at that index before the
        // shift. Index 1 then shows p3, and the info dialog must name p3, which proves the pages
        // were rebound to their new files.
        confirmDelete(activity);
        assertTrue(Screens.waitFor(() -> !new File(p[2]).exists()));
        assertTrue(new File(p[1]).exists());
        assertTrue(shown(activity, p[3]) != null);
        shadowOf(activity).clickMenuItem(R.id.imageInfo);
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        assertEquals("File: p3.png", Screens.rows(list).get(0));
    }
}
