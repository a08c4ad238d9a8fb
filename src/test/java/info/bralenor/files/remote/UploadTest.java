/*
 * Exercises each way a file reaches a group folder on the server: the file chooser, the
 * multi-image picker, the gallery, the camera and the file the app was opened with. docs walks the
 * browser down into a folder where the upload tools are enabled. tool clicks a toolbar button and
 * answers the activity it starts with a result. uploaded waits for the success toast, for the new
 * row and for the right bytes on the served side. Most flows confirm a dialog with its positive
 * button before anything is sent.
 */
package info.bralenor.files.remote;

import static info.bralenor.files.local.LocalScreens.alerted;
import static info.bralenor.files.local.LocalScreens.button;
import static info.bralenor.files.local.LocalScreens.prompt;
import static info.bralenor.files.local.LocalScreens.read;
import static info.bralenor.files.local.LocalScreens.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import info.bralenor.files.Activities.FileChooser;
import info.bralenor.files.Activities.MultiImagePickerActivity;
import info.bralenor.files.Activities.RemoteBrowser;
import info.bralenor.files.R;
import info.bralenor.files.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** R9-R14: uploads into a group folder through the toolbar's upload tools and the "opened with" menu. */
@RunWith(RobolectricTestRunner.class)
public class UploadTest extends RemoteFixture {
    /**
     * The path is three levels deep and has a space in one name, so the request path must be
     * percent-encoded.
     */
    static final String DOCS = "bralenor/my shares/docs";

    /** Opens the browser and walks into served/DOCS, a folder where the write tools are enabled. */
    static RemoteBrowser docs(RemoteFixture f) {
        // mkdirs creates the parent folders too, so the walk below finds every level.
        new File(f.served, DOCS).mkdirs();
        RemoteBrowser browser = f.open();
        // Each level is waited for in the listing before it is clicked.
        for (String name : DOCS.split("/")) {
            assertTrue(listed(browser, name, true));
            click(browser, name);
        }
        // The title changing to docs shows that the walk reached the last folder.
        assertTrue(Screens.waitFor(() -> "docs".equals(browser.getTitle().toString())));
        assertTrue(browser.findViewById(R.id.tool_file_resource).isEnabled());
        return browser;
    }

    /** Clicks the tool and answers the activity it starts with the given result. */
    private static Intent tool(RemoteBrowser browser, int tool, Intent result) {
        // The click starts an activity for a result; the test takes that request, returns
        // RESULT_OK with the given data as if the user had picked something, and hands back the
        // request so callers can check its target and extras.
        browser.findViewById(tool).performClick();
        Intent asked = shadowOf(browser).getNextStartedActivityForResult().intent;
        shadowOf(browser).receiveResult(asked, Activity.RESULT_OK, result);
        return asked;
    }

    private boolean uploaded(RemoteBrowser browser, int toast, String name, String text) throws Exception {
        File f = new File(served, DOCS + "/" + name);
        // All three must hold: the given toast is the latest one, the name is listed, and the
        // served copy has the text; && stops at the first that fails.
        return Screens.waitFor(() -> browser.getString(toast).equals(ShadowToast.getTextOfLatestToast()))
                && listed(browser, name, true) && text.equals(read(f));
    }

    @Test
    public void uploadOneFileUnderANewName() throws Exception {
        RemoteBrowser browser = docs(this);
        // The local file sits in the offline folder, which the chooser is then expected to open
        // first.
        File local = write(new File(model.getOfflineDir(false)), "notes.txt", "hello");
        // A single pick comes back as filePath, several picks as fileList.
        Intent chooser = tool(browser, R.id.tool_file_resource, new Intent().putExtra("filePath", local.getPath()));
        assertEquals(FileChooser.class.getName(), chooser.getComponent().getClassName());
        assertEquals(model.getOfflineDir(false), chooser.getStringExtra("currentDir"));
        // The name given at the prompt, not the local notes.txt, is what must appear on the
        // server.
        prompt("my notes.txt");
        assertTrue(uploaded(browser, R.string.file_uploaded, "my notes.txt", "hello"));
        // Both spaces are sent as %20 in the PUT path.
        assertTrue(server.requests.contains("PUT /dav/bralenor/my%20shares/docs/my%20notes.txt"));
    }

    @Test
    public void uploadIntoAFolderGoneFromTheServerShowsTheError() throws Exception {
        RemoteBrowser browser = docs(this);
        File local = write(new File(model.getOfflineDir(false)), "notes.txt", "hello");
        // The folder is removed after the browser entered it, so the upload targets a folder the
        // server no longer has.
        new File(served, DOCS).delete();
        tool(browser, R.id.tool_file_resource, new Intent().putExtra("filePath", local.getPath()));
        button(DialogInterface.BUTTON_POSITIVE);
        assertTrue(alerted("A resource cannot be created at the destination  until one or more intermediate folders are created."));
    }

    @Test
    public void uploadSeveralFilesFromTheChooserAndTheImagePicker() throws Exception {
        RemoteBrowser browser = docs(this);
        File dir = new File(model.getOfflineDir(false));
        // Two paths in fileList make a multi-file upload, reported with the plural files_uploaded
        // toast.
        ArrayList<String> files = new ArrayList<>(Arrays.asList(write(dir, "a.txt", "a").getPath(), write(dir, "b.txt", "b").getPath()));
        tool(browser, R.id.tool_file_resource, new Intent().putStringArrayListExtra("fileList", files));
        button(DialogInterface.BUTTON_POSITIVE);
        // Only b.txt is waited for; a.txt went in the same upload, so its content is just read
        // afterwards.
        assertTrue(uploaded(browser, R.string.files_uploaded, "b.txt", "b"));
        assertEquals("a", read(new File(served, DOCS + "/a.txt")));

        ArrayList<String> images = new ArrayList<>(Arrays.asList(write(dir, "p1.jpg", "1").getPath(), write(dir, "p2.jpg", "2").getPath()));
        // The image picker returns its choice the same way, as a fileList of paths.
        Intent picker = tool(browser, R.id.tool_multiphoto, new Intent().putStringArrayListExtra("fileList", images));
        assertEquals(MultiImagePickerActivity.class.getName(), picker.getComponent().getClassName());
        button(DialogInterface.BUTTON_POSITIVE);
        // Both pictures must be listed and stored.
        assertTrue(listed(browser, "p1.jpg", true) && uploaded(browser, R.string.files_uploaded, "p2.jpg", "2"));
    }

    /**
     * Stand-in for the system's media provider, as far as a camera intent needs it: the platform has it
     * scan the file named as EXTRA_OUTPUT and hands the camera the content URI it gets back.
     */
    public static class Media extends Screens.EmptyProvider {
        final List<File> scanned = new ArrayList<>();

        @Override
        public Bundle call(String method, String path, Bundle extras) {
            // The path argument is taken as the file; method and extras are not read.
            scanned.add(new File(path));
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/" + scanned.size()));
            return out;
        }
    }

    @Test
    public void uploadAGalleryImage() throws Exception {
        RemoteBrowser browser = docs(this);
        // A gallery pick returns only a content URI, so its bytes are registered on the shadow
        // resolver for the browser to read.
        Uri image = Uri.parse("content://media/external/images/media/7");
        shadowOf(browser.getContentResolver()).registerInputStream(image, new ByteArrayInputStream("jpeg".getBytes(StandardCharsets.UTF_8)));
        Intent asked = tool(browser, R.id.tool_photo, new Intent().setData(image));
        assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
        // The gallery is asked for any image type through GET_CONTENT.
        assertEquals("image/*", asked.getType());
        button(DialogInterface.BUTTON_POSITIVE); // no provider tells a name: "image.jpg"
        assertTrue(uploaded(browser, R.string.file_uploaded, "image.jpg", "jpeg"));
    }

    @Test
    public void uploadACameraPhotoAndDropTheTempFile() throws Exception {
        RemoteBrowser browser = docs(this);
        // Registering Media under MediaStore.AUTHORITY sends the browser's media provider calls to
        // it, so the test learns which file the camera is told to fill.
        Media media = Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
        browser.findViewById(R.id.tool_camera).performClick();
        Intent camera = shadowOf(browser).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File jpeg = media.scanned.get(0); // the camera writes the photo through the content URI into this file
        write(jpeg.getParentFile(), jpeg.getName(), "photo");
        // The result carries no data: the photo is already in the file, so the browser must read
        // it from there.
        shadowOf(browser).receiveResult(camera, Activity.RESULT_OK, null);
        button(DialogInterface.BUTTON_POSITIVE);
        assertTrue(Screens.waitFor(() -> browser.getString(R.string.file_uploaded).equals(ShadowToast.getTextOfLatestToast())));
        File[] sent = new File(served, DOCS).listFiles();
        assertEquals(1, sent.length);
        // Only one file may be in the folder, and its name is camera-, eight digits, an
        // underscore, six digits and .jpg.
        assertTrue(sent[0].getName().matches("camera-\\d{8}_\\d{6}\\.jpg"));
        assertEquals("photo", read(sent[0]));
        // The temporary photo is deleted once it has been sent.
        assertFalse(jpeg.exists());
    }

    @Test
    public void uploadTheFileTheAppWasOpenedWithThenClose() throws Exception {
        RemoteBrowser browser = docs(this);
        RoboMenu menu = new RoboMenu(browser);
        browser.onPrepareOptionsMenu(menu);
        // Without a file the app was opened with, the menu offers no upload item.
        assertNull(menu.findItem(R.id.openWithUploadFile));
        model.setUriPath(Uri.fromFile(write(tmp.getRoot(), "shared.pdf", "pdf"))); // as WebDAVNav keeps a VIEW intent's file
        // The finally clears the handled flag that this upload sets, so it does not carry into
        // later use of the model.
        try {
            browser.onPrepareOptionsMenu(menu);
            assertNotNull(menu.findItem(R.id.openWithUploadFile));
            shadowOf(browser).clickMenuItem(R.id.openWithUploadFile);
            button(DialogInterface.BUTTON_POSITIVE);
            // Uploading this file finishes the browser.
            assertTrue(Screens.waitFor(browser::isFinishing));
            assertEquals("pdf", read(new File(served, DOCS + "/shared.pdf")));
            // The model records that the opened file was dealt with.
            assertTrue(model.isUriHandled());
        } finally {
            model.setUriHandled(false);
        }
    }
}
