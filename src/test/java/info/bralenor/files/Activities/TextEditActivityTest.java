/*
 * Tests the text editor, which opens a local file named in the "url" extra; LocalScreens.write and
 * read set up and check the file's contents. The tests cover saving from the menu, the
 * unsaved-changes prompt on back, a save that fails because the folder was removed, and the
 * preview item. That item starts GenericViewActivity with a flag chosen by the file's extension.
 */
package info.bralenor.files.Activities;

import static info.bralenor.files.local.LocalScreens.read;
import static info.bralenor.files.local.LocalScreens.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;

import info.bralenor.files.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class TextEditActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * setup() runs create, start and resume, so the editor already holds the file's text when this
     * returns.
     */
    private TextEditActivity open(File file) {
        Intent intent = new Intent().putExtra("url", file.getAbsolutePath());
        return Robolectric.buildActivity(TextEditActivity.class, intent).setup().get();
    }

    @Test
    public void editAndSaveWritesTheFile() throws Exception {
        File file = write(tmp.getRoot(), "notes.txt", "first line\n");
        TextEditActivity activity = open(file);
        EditText editor = activity.findViewById(R.id.textEditor);
        assertEquals("first line\n", editor.getText().toString());
        assertEquals("notes.txt", activity.getTitle().toString());

        editor.append("second line\n");
        // Saving writes the whole editor text back and shows a "Saved." toast, and back then
        // finishes at once because no changes remain.
        shadowOf(activity).clickMenuItem(R.id.mnuSaveText);

        assertEquals("first line\nsecond line\n", read(file));
        assertEquals("Saved.", ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backWithUnsavedChangesAsksFirst() throws Exception {
        File file = write(tmp.getRoot(), "notes.txt", "text");
        TextEditActivity activity = open(file);
        ((EditText) activity.findViewById(R.id.textEditor)).append(" more");

        // With edits pending, back shows a confirm dialog instead of finishing. The negative
        // button keeps the screen, and the positive one finishes without saving, leaving the file
        // as it was.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idles the main looper so the handlers posted by the dialog click run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals("text", read(file));
    }

    @Test
    public void failedSaveKeepsTheChangesUnsaved() throws Exception {
        File folder = tmp.newFolder("gone");
        File file = write(folder, "notes.txt", "text");
        TextEditActivity activity = open(file);
        // The file and its folder are removed after opening, so the save's write has nowhere to go
        // and fails.
        file.delete();
        folder.delete();
        ((EditText) activity.findViewById(R.id.textEditor)).append(" more");

        shadowOf(activity).clickMenuItem(R.id.mnuSaveText);
        // A failed save shows no toast, and the edits still count as unsaved, so back prompts
        // instead of finishing.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void previewOpensTheViewerForTheFile() throws Exception {
        File md = write(tmp.getRoot(), "readme.md", "# Title");
        TextEditActivity activity = open(md);
        // A .md file opens the viewer with the markdown flag, while the .c file below gets the
        // syntax flag and not markdown.
        shadowOf(activity).clickMenuItem(R.id.mnuPreview);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GenericViewActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(md.getAbsolutePath(), started.getStringExtra("url"));
        assertTrue(started.getBooleanExtra("markdown", false));

        File code = write(tmp.getRoot(), "main.c", "int x;");
        // A fresh activity is opened for the second file, and its started intent is read from that
        // activity's own shadow.
        activity = open(code);
        shadowOf(activity).clickMenuItem(R.id.mnuPreview);
        started = shadowOf(activity).getNextStartedActivity();
        assertTrue(started.getBooleanExtra("syntax", false));
        assertFalse(started.getBooleanExtra("markdown", false));
    }
}
