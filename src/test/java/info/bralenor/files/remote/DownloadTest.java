/*
 * Tests of downloading from the server into the account's local folder returned by offline().
 * Downloading one file asks for confirmation and then opens the saved copy with ACTION_VIEW. A
 * failed GET shows an alert, opens nothing and leaves no file. Ticked rows are fetched through the
 * multi-download menu entry. A folder download with dirTreeFallback lists each subfolder by
 * PROPFIND, reports the file count, and then fetches every file, while a failed listing is
 * reported with its status code.
 */
package info.bralenor.files.remote;

import static info.bralenor.files.local.LocalScreens.alerted;
import static info.bralenor.files.local.LocalScreens.message;
import static info.bralenor.files.local.LocalScreens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;

import info.bralenor.files.Activities.RemoteBrowser;
import info.bralenor.files.R;
import info.bralenor.files.Screens;
import info.bralenor.files.local.LocalScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** R6 download one file (and a failed GET), R7 the selected files, R8 a whole folder (and a failed listing). */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends RemoteFixture {

    /** Waits until the file holds the text. */
    static boolean holds(File file, String text) {
        // Multi-file and folder downloads finish in the background, so this polls. A missing or
        // unreadable file counts as "not yet" instead of failing the test.
        return Screens.waitFor(() -> {
            try {
                // The whole content, decoded as UTF-8, must match, so a partly written file keeps
                // the wait going.
                return text.equals(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
            } catch (Exception e) {
                return false;
            }
        });
    }

    private File offline() {
        // Downloads land in this folder, which is taken from the current server as in the
        // assertions below.
        return new File(model.getCurrentServer().getLocalPath(false));
    }

    @Test
    public void downloadOneFileThenOpenIt() throws Exception {
        LocalScreens.write(served, "docs/a.txt", "A");
        RemoteBrowser browser = open();
        click(browser, "docs");
        assertTrue(listed(browser, "a.txt", true));

        menu(browser, "a.txt", R.string.menu_download);
        assertEquals(browser.getString(R.string.msg_sure_download), message());
        LocalScreens.button(DialogInterface.BUTTON_POSITIVE);
        Intent view = started(browser);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The view intent points at the saved local copy, not at the server URL.
        assertEquals(new File(offline(), "a.txt").getPath(), view.getData().getPath());
        assertEquals("A", LocalScreens.read(new File(offline(), "a.txt")));
        assertTrue(server.requests.contains("GET /dav/docs/a.txt"));
    }

    @Test
    public void failedDownloadIsReportedNotOpened() throws Exception {
        LocalScreens.write(served, "a.txt", "A");
        RemoteBrowser browser = open();
        assertTrue(listed(browser, "a.txt", true));
        // The file is deleted after the listing, so the row is still shown but its GET will fail.
        new File(served, "a.txt").delete();

        menu(browser, "a.txt", R.string.menu_download);
        LocalScreens.button(DialogInterface.BUTTON_POSITIVE);
        assertTrue(alerted("Unknown error"));
        assertTrue(server.requests.contains("GET /dav/a.txt"));
        // getNextStartedActivity returns null when nothing was started, so no viewer opened after
        // the failure.
        assertNull(shadowOf(browser).getNextStartedActivity());
        assertFalse(new File(offline(), "a.txt").exists());
    }

    @Test
    public void downloadSelectedFiles() throws Exception {
        LocalScreens.write(served, "docs/a.txt", "A");
        LocalScreens.write(served, "docs/b.txt", "B");
        LocalScreens.write(served, "docs/c.txt", "C");
        RemoteBrowser browser = open();
        click(browser, "docs");
        assertTrue(listed(browser, "c.txt", true));
        check(browser, "a.txt", true);
        check(browser, "b.txt", true);

        // The multi-download entry acts on the ticked rows, not on a long-pressed one.
        shadowOf(browser).clickMenuItem(R.id.remoteMultiDownloadResource);
        assertEquals(browser.getString(R.string.msg_sure_multi_download), message());
        LocalScreens.button(DialogInterface.BUTTON_POSITIVE);
        assertTrue(holds(new File(offline(), "a.txt"), "A"));
        assertTrue(holds(new File(offline(), "b.txt"), "B"));
        // c.txt was not ticked, so it must not be fetched.
        assertFalse(new File(offline(), "c.txt").exists());
    }

    @Test
    public void downloadAWholeFolderWalkingItLevelByLevel() throws Exception {
        LocalScreens.write(served, "docs/a.txt", "A");
        LocalScreens.write(served, "docs/deep/b.txt", "BB");
        // The fallback flag only counts once it is saved with updateServer before the browser
        // opens.
        account.setDirTreeFallback(true);
        model.updateServer(account);
        RemoteBrowser browser = open();
        assertTrue(listed(browser, "docs", true));

        menu(browser, "docs", R.string.menu_download);
        // "2 files" covers docs/a.txt and docs/deep/b.txt. That count is known only after deep was
        // listed too, which the next check confirms.
        assertTrue(Screens.waitFor(() -> message().startsWith("Download 2 files")));
        assertTrue(server.requests.contains("PROPFIND /dav/docs/deep/"));
        LocalScreens.button(DialogInterface.BUTTON_POSITIVE);
        // Files keep their path relative to the account root, so they land under docs/ and
        // docs/deep/ locally.
        assertTrue(holds(new File(offline(), "docs/a.txt"), "A"));
        assertTrue(holds(new File(offline(), "docs/deep/b.txt"), "BB"));
    }

    @Test
    public void failedFolderListingIsReported() throws Exception {
        LocalScreens.write(served, "docs/a.txt", "A");
        account.setDirTreeFallback(true);
        model.updateServer(account);
        RemoteBrowser browser = open();
        assertTrue(listed(browser, "docs", true));
        // The file goes first because File.delete only removes an empty directory. Afterwards docs
        // no longer exists on the server.
        new File(served, "docs/a.txt").delete();
        new File(served, "docs").delete();

        menu(browser, "docs", R.string.menu_download);
        // The 404 from listing the vanished folder shows up in the message, and no local docs
        // folder is created.
        assertTrue(Screens.waitFor(() -> message().contains("404")));
        assertFalse(new File(offline(), "docs").exists());
    }
}
