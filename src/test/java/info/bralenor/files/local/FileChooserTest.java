/*
 * Robolectric tests for FileChooser started the way RemoteBrowser starts it, with the account's
 * offline folder as both start and root. They cover picking one file, picking several, creating a
 * folder and cancelling. Results are checked through the activity's result code and result intent.
 */
package info.bralenor.files.local;

import static info.bralenor.files.local.LocalScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import info.bralenor.files.Activities.FileChooser;
import info.bralenor.files.R;
import info.bralenor.files.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** FileChooser started as RemoteBrowser starts it (offline folder as start and root). */
@RunWith(RobolectricTestRunner.class)
public class FileChooserTest {

    /**
     * The start folder and the absolute root are the same path, so the chooser opens at its root
     * and shows no ".." row until the user enters a subfolder.
     */
    private static FileChooser start(File root) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FileChooser.class);
        intent.putExtra("currentDir", root.getAbsolutePath());
        intent.putExtra("absoluteRoot", root.getAbsolutePath());
        return Robolectric.buildActivity(FileChooser.class, intent).setup().get();
    }

    @Test
    public void pickOneFileInSubfolder() throws Exception {
        File root = account("http://127.0.0.1:1/");
        File b = write(root, "docs/b.txt", "b");
        write(root, "a.txt", "a");
        FileChooser chooser = start(root);
        ListView list = chooser.getListView();
        assertEquals(Arrays.asList("docs", "a.txt"), names(list));
        click(list, "docs");
        assertEquals(Arrays.asList("..", "b.txt"), names(list));
        click(list, "b.txt");
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        assertEquals(b.getAbsolutePath(), shadowOf(chooser).getResultIntent().getStringExtra("filePath"));
    }

    @Test
    public void pickSeveralFiles() throws Exception {
        File root = account("http://127.0.0.1:1/");
        File a = write(root, "a.txt", "a");
        write(root, "b.txt", "b");
        File c = write(root, "c.txt", "c");
        FileChooser chooser = start(root);
        check(chooser.getListView(), "a.txt");
        check(chooser.getListView(), "c.txt");
        shadowOf(chooser).clickMenuItem(R.id.localMultiUpload);
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        // The picked list is sorted because the chooser's order for checked files is not part of
        // the contract.
        List<String> picked = new ArrayList<>(shadowOf(chooser).getResultIntent().getStringArrayListExtra("fileList"));
        Collections.sort(picked);
        assertEquals(Arrays.asList(a.getAbsolutePath(), c.getAbsolutePath()), picked);
    }

    @Test
    public void createFolderHere() throws Exception {
        File root = account("http://127.0.0.1:1/");
        FileChooser chooser = start(root);
        chooser.findViewById(R.id.tool_newfolder).performClick();
        prompt("fresh");
        assertTrue(Screens.waitFor(() -> names(chooser.getListView()).contains("fresh")));
        assertTrue(new File(root, "fresh").isDirectory());
        assertEquals(chooser.getString(R.string.folder_created), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelReturnsNothing() throws Exception {
        File root = account("http://127.0.0.1:1/");
        write(root, "a.txt", "a");
        FileChooser chooser = start(root);
        shadowOf(chooser).clickMenuItem(R.id.localCancelMenu);
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(chooser).getResultCode());
    }
}
