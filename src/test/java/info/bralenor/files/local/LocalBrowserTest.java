/*
 * Robolectric tests for LocalBrowser: listing and sorting, opening files with the matching viewer,
 * selection and sharing, bookmarks, saving a file handed in from outside, and the toolbar jobs
 * that start other screens. The LocalScreens helpers create the account folder, write files, open
 * the browser and click or check rows by name. Each started screen is read back with started(),
 * and the test checks its intent.
 */
package info.bralenor.files.local;

import static info.bralenor.files.local.LocalScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.ListView;

import info.bralenor.files.Activities.DOCViewActivity;
import info.bralenor.files.Activities.GenericViewActivity;
import info.bralenor.files.Activities.LocalBrowser;
import info.bralenor.files.Activities.RecordAudioActivity;
import info.bralenor.files.Activities.SlideShowActivity;
import info.bralenor.files.Activities.TextEditActivity;
import info.bralenor.files.Activities.WebBrowser;
import info.bralenor.files.R;
import info.bralenor.files.WebDAVNav;
import info.bralenor.files.models.AppModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** Browsing and the jobs of LocalBrowser that start other screens. */
@RunWith(RobolectricTestRunner.class)
public class LocalBrowserTest {

    /**
     * Folders come before files and each group is sorted by name. ".." appears only below the
     * root. Dot files stay hidden until the AppModel setting is on and the list is refreshed;
     * ".hidden" then sorts ahead of "A.txt".
     */
    @Test
    public void browseListsFoldersFirstSortedWithParentBelowRootAndHiddenOnlyBySetting() throws Exception {
        File root = account("http://127.0.0.1:1/");
        write(root, "b.txt", "b");
        write(root, "A.txt", "a");
        write(root, ".hidden", "h");
        write(root, "zdir/inner.txt", "i");
        new File(root, "Adir").mkdirs();
        LocalBrowser browser = open(root, false);
        ListView list = browser.getListView();
        assertEquals(Arrays.asList("Adir", "zdir", "A.txt", "b.txt"), names(list));

        click(list, "zdir");
        assertEquals(Arrays.asList("..", "inner.txt"), names(list));
        click(list, "..");
        assertEquals(Arrays.asList("Adir", "zdir", "A.txt", "b.txt"), names(list));

        AppModel.getInstance().setShowHiddenFiles(true);
        browser.findViewById(R.id.tool_refresh).performClick();
        assertEquals(Arrays.asList("Adir", "zdir", ".hidden", "A.txt", "b.txt"), names(list));
    }

    @Test
    public void beamWithoutNfcSaysSo() throws Exception {
        File root = account("http://127.0.0.1:1/");
        LocalBrowser browser = open(root, false);
        ShadowNfcAdapter.setNfcHardwareExists(false);
        browser.beamFile(write(root, "a.txt", "a").getPath());
        assertEquals("NFC is not available on this device.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sortBySizeAndDate() throws Exception {
        File root = account("http://127.0.0.1:1/");
        write(root, "a.txt", "333").setLastModified(2000000L);
        write(root, "b.txt", "1").setLastModified(1000000L);
        write(root, "c.txt", "22").setLastModified(3000000L);
        LocalBrowser browser = open(root, false);
        ListView list = browser.getListView();

        shadowOf(browser).clickMenuItem(R.id.mnuSortByFileSize);
        assertEquals(Arrays.asList("b.txt", "c.txt", "a.txt"), names(list));
        shadowOf(browser).clickMenuItem(R.id.mnuSortByDate);
        assertEquals(Arrays.asList("b.txt", "a.txt", "c.txt"), names(list));
        shadowOf(browser).clickMenuItem(R.id.mnuSortByFilename);
        assertEquals(Arrays.asList("a.txt", "b.txt", "c.txt"), names(list));
    }

    @Test
    public void openFileStartsMatchingViewerOrSystemApp() throws Exception {
        File root = account("http://127.0.0.1:1/");
        File md = write(root, "notes.md", "# hi");
        File doc = write(root, "letter.docx", "x");
        File other = write(root, "data.bin", "x");
        LocalBrowser browser = open(root, false);
        ListView list = browser.getListView();

        click(list, "notes.md");
        Intent viewer = started(browser);
        assertEquals(GenericViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(md.getAbsolutePath(), viewer.getStringExtra("url"));
        assertTrue(viewer.getBooleanExtra("markdown", false));

        click(list, "letter.docx");
        viewer = started(browser);
        assertEquals(DOCViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(doc.getAbsolutePath(), viewer.getStringExtra("url"));

        click(list, "data.bin");
        Intent app = started(browser);
        assertEquals(Intent.ACTION_VIEW, app.getAction());
        assertEquals(Uri.fromFile(other), app.getData());
    }

    @Test
    public void editTextFileFromItsMenu() throws Exception {
        File root = account("http://127.0.0.1:1/");
        File txt = write(root, "todo.txt", "x");
        LocalBrowser browser = open(root, false);
        menu(browser.getListView(), "todo.txt", R.string.menu_edit);
        Intent edit = started(browser);
        assertEquals(TextEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(txt.getAbsolutePath(), edit.getStringExtra("url"));
    }

    @Test
    public void selectDeselectSelectAllAndShareSelection() throws Exception {
        File root = account("http://127.0.0.1:1/");
        File a = write(root, "a.txt", "a");
        File b = write(root, "b.txt", "b");
        write(root, "c.txt", "c");
        new File(root, "dir").mkdirs();
        LocalBrowser browser = open(root, false);
        ListView list = browser.getListView();

        check(list, "a.txt");
        check(list, "b.txt");
        shadowOf(browser).clickMenuItem(R.id.localMultiOpen);
        Intent share = shadowOf(browser).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> uris = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        assertTrue(uris.containsAll(Arrays.asList(Uri.fromFile(a), Uri.fromFile(b))));

        shadowOf(browser).clickMenuItem(R.id.localMultiDeselect);
        assertEquals(0, marked(list));
        shadowOf(browser).clickMenuItem(R.id.mnuSelectAll);
        assertEquals(3, marked(list));
    }

    @Test
    public void bookmarkFolderAndJumpBackToIt() throws Exception {
        File root = account("http://127.0.0.1:1/");
        write(root, "deep/er/x.txt", "x");
        LocalBrowser browser = open(root, false);
        ListView list = browser.getListView();
        click(list, "deep");
        click(list, "er");
        shadowOf(browser).clickMenuItem(R.id.mnuLocalBookmarks);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.addBookmarkButton).performClick();
        click(list, "..");
        click(list, "..");
        assertEquals(Arrays.asList("deep"), names(list));

        shadowOf(browser).clickMenuItem(R.id.mnuLocalBookmarks);
        ListView marks = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.listView);
        assertEquals(1, marks.getAdapter().getCount());
        marks.performItemClick(null, 0, 0);
        assertEquals(Arrays.asList("..", "x.txt"), names(list));
    }

    @Test
    public void saveOpenedWithFileCopiesItHereAndCloses() throws Exception {
        File root = account("http://127.0.0.1:1/");
        File outside = write(root.getParentFile(), "shared.txt", "payload");
        AppModel.getInstance().setUriPath(Uri.fromFile(outside));
        LocalBrowser browser = open(root, false);
        shadowOf(browser).clickMenuItem(R.id.openWithSaveFile);
        prompt("kept.txt");
        File saved = new File(root, "kept.txt");
        assertTrue(info.bralenor.files.Screens.waitFor(browser::isFinishing));
        assertEquals("payload", read(saved));
    }

    @Test
    public void toolsStartSlideShowRecorderWebBrowserAndHome() throws Exception {
        File root = account("http://127.0.0.1:1/");
        File pic = write(root, "p.jpg", "x");
        write(root, "q.txt", "x");
        LocalBrowser browser = open(root, false);

        browser.findViewById(R.id.tool_local_slideshow).performClick();
        Intent show = started(browser);
        assertEquals(SlideShowActivity.class.getName(), show.getComponent().getClassName());
        assertEquals(Arrays.asList(pic.getAbsolutePath()), show.getStringArrayListExtra("urls"));

        browser.findViewById(R.id.tool_audio).performClick();
        Intent rec = started(browser);
        assertEquals(RecordAudioActivity.class.getName(), rec.getComponent().getClassName());
        assertEquals(root.getAbsolutePath(), rec.getStringExtra("rootFolder"));

        browser.findViewById(R.id.tool_browser).performClick();
        Intent web = started(browser);
        assertEquals(WebBrowser.class.getName(), web.getComponent().getClassName());
        assertEquals(root.getAbsolutePath(), web.getStringExtra("storagePath"));

        shadowOf(browser).clickMenuItem(android.R.id.home);
        Intent home = started(browser);
        assertEquals(WebDAVNav.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }


    /**
     * Counts checked rows by building each row with getView and no recycled view, so the result
     * reflects adapter state rather than what is on screen.
     */
    private static int marked(ListView list) {
        int n = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((CheckBox) list.getAdapter().getView(i, null, list).findViewById(R.id.file_selected)).isChecked()) {
                n++;
            }
        }
        return n;
    }
}
