/*
 * Robolectric tests for packing and unpacking archives from LocalBrowser's item menu. LocalScreens
 * helpers create an account folder, write files, open the browser and choose a menu entry by row
 * name. The tests then poll for the result row or toast and inspect the archive or extracted
 * files. One test replaces the AsyncTask executor to hold background work until after cancel is
 * pressed.
 */
package info.bralenor.files.local;

import static info.bralenor.files.local.LocalScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import info.bralenor.files.Activities.LocalBrowser;
import info.bralenor.files.R;
import info.bralenor.files.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/** Zip and unpack (zip, and RAR through junrar) from LocalBrowser's item menu. */
@RunWith(RobolectricTestRunner.class)
public class ArchiveTest {

    /**
     * Zipping a folder stores paths relative to that folder, such as "sub/b.txt" rather than
     * "album/sub/b.txt". Zipping a single file appends ".zip" to its full name, so "note.txt"
     * becomes "note.txt.zip".
     */
    @Test
    public void zipFolderAndSingleFileIntoCurrentFolder() throws Exception {
        File root = account("http://127.0.0.1:1/");
        write(root, "album/a.txt", "a");
        write(root, "album/sub/b.txt", "b");
        write(root, "note.txt", "n");
        LocalBrowser browser = open(root, false);

        menu(browser.getListView(), "album", R.string.menu_zip);
        File albumZip = new File(root, "album.zip");
        assertTrue(Screens.waitFor(() -> names(browser.getListView()).contains("album.zip")));
        assertEquals(browser.getString(R.string.resource_compress), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("a.txt", "sub/b.txt"), entries(albumZip));

        menu(browser.getListView(), "note.txt", R.string.menu_zip);
        File noteZip = new File(root, "note.txt.zip");
        assertTrue(Screens.waitFor(() -> names(browser.getListView()).contains("note.txt.zip")));
        assertEquals(List.of("note.txt"), entries(noteZip));
    }

    @Test
    public void unzipIntoFolderOfItsBaseNameWithProgressSkippingEntriesOutsideIt() throws Exception {
        File root = account("http://127.0.0.1:1/");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(root, "pack.zip")))) {
            put(zip, "one.txt", "1");
            put(zip, "deep/two.txt", "22");
            put(zip, "../escaped.txt", "x");
        }
        LocalBrowser browser = open(root, false);
        menu(browser.getListView(), "pack.zip", R.string.menu_unzip);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();

        assertTrue(Screens.waitFor(() -> browser.getString(R.string.resource_uncompress).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("1", read(new File(root, "pack/one.txt")));
        assertEquals("22", read(new File(root, "pack/deep/two.txt")));
        assertFalse(new File(root, "escaped.txt").exists());
        // The progress dialog must reach 100 and be dismissed once unpacking ends.
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
        assertTrue(names(browser.getListView()).contains("pack"));
    }

    @Test
    public void unrarIntoFolderOfItsBaseNameSkippingEntriesOutsideIt() throws Exception {
        File root = account("http://127.0.0.1:1/");
        File rar = new File(root, "sample.rar");
        try (InputStream in = getClass().getResourceAsStream("sample.rar")) {
            Files.copy(in, rar.toPath());
        }
        LocalBrowser browser = open(root, false);
        menu(browser.getListView(), "sample.rar", R.string.menu_unzip);

        assertTrue(Screens.waitFor(() -> browser.getString(R.string.resource_uncompress).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("one", read(new File(root, "sample/docs/one.txt")));
        assertEquals("twotwo", read(new File(root, "sample/two.txt")));
        assertFalse(new File(root, "evil.txt").exists());
    }

    @Test
    public void cancelWhileUnpackingExtractsNothingAndShowsNoError() throws Exception {
        File root = account("http://127.0.0.1:1/");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(root, "pack.zip")))) {
            put(zip, "one.txt", "1");
        }
        // A synchronized list because the executor may be handed tasks off the test thread.
        List<Runnable> pending = Collections.synchronizedList(new ArrayList<>());
        ShadowPausedAsyncTask.overrideExecutor(pending::add);
        LocalBrowser browser = open(root, false);
        menu(browser.getListView(), "pack.zip", R.string.menu_unzip);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        progress.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Screens.waitFor(() -> !progress.isShowing()));
        // The queue is copied before running so tasks that enqueue more work do not change the
        // list being iterated.
        new ArrayList<>(pending).forEach(Runnable::run);
        // The result is ignored; the call is made only for its waiting.
        Screens.waitFor(() -> true);
        assertFalse(new File(root, "pack/one.txt").exists());
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog() == progress);
    }

    /**
     * Writes one entry whose content is the UTF-8 bytes of text.
     */
    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes("UTF-8"));
        zip.closeEntry();
    }

    /**
     * Collects entry names and sorts them, so assertions do not depend on the order in which the
     * zipper wrote entries.
     */
    private static List<String> entries(File zip) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipFile file = new ZipFile(zip)) {
            file.stream().forEach(e -> names.add(e.getName()));
        }
        Collections.sort(names);
        return names;
    }
}
