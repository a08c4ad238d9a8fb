/*
 * Checks that the file menu's share-link and copy-link actions get a public link from the server
 * and pass it on, and that a refusal from the server reaches the user as an alert. Before each
 * test the fixture is switched to https and its certificate is trusted, so the link request takes
 * the same secured path as the listing.
 */
package info.bralenor.files.remote;

import static info.bralenor.files.local.LocalScreens.alerted;
import static info.bralenor.files.local.LocalScreens.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;

import info.bralenor.files.Activities.RemoteBrowser;
import info.bralenor.files.R;
import info.bralenor.files.Screens;
import info.bralenor.files.local.LocalScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * R26: a public link from the server, shared with an app or copied; a refused link is reported.
 * Over https with the server's certificate accepted, as the account's other requests go.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest extends RemoteFixture {

    @Before
    public void overHttps() throws Exception {
        serveHttps(false);
        trustServer();
    }

    @Test
    public void publicLinkIsSharedAndCopied() throws Exception {
        LocalScreens.write(served, "docs/a.txt", "A");
        RemoteBrowser browser = open();
        click(browser, "docs");
        assertTrue(listed(browser, "a.txt", true));

        menu(browser, "a.txt", R.string.menu_share_link);
        Intent chooser = started(browser);
        // The chooser wraps the send intent, and the link travels as that intent's EXTRA_TEXT.
        String link = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // A link is expected under the base plus s/, and it must have been created by a POST to
        // /share/link.
        assertTrue(link, link.startsWith(base + "s/"));
        assertTrue(server.requests.contains("POST /share/link"));

        menu(browser, "a.txt", R.string.menu_copy_link);
        ClipboardManager clipboard = (ClipboardManager) browser.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard is filled some time after the menu click, so it is polled.
        assertTrue(Screens.waitFor(() -> clipboard.getPrimaryClip() != null));
        ClipData.Item copied = clipboard.getPrimaryClip().getItemAt(0);
        // The clip holds the link as a URI, not as text, and it must equal the shared link.
        assertEquals(link, copied.getUri().toString());
    }

    @Test
    public void refusedLinkIsReported() throws Exception {
        LocalScreens.write(served, "a.txt", "A");
        RemoteBrowser browser = open();
        assertTrue(listed(browser, "a.txt", true));
        // The file is removed only after the listing shows it, so the menu still offers it while
        // the server no longer has it; the alert must quote the 404.
        new File(served, "a.txt").delete();

        menu(browser, "a.txt", R.string.menu_copy_link);
        assertTrue(alerted("The server could not create a public link (HTTP 404)"));
    }
}
