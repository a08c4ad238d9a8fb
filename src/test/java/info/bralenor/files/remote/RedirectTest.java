/*
 * Tests of how RemoteBrowser and RemoteFolderChooser react to where the server sends them. An
 * entry in server.moved makes the DavServer answer that path with a redirect. The browsers follow
 * it, record the new place as the account's effective URI and build later requests on it. A
 * redirect with an empty target and a redirect loop are alerted each time. A vanished folder makes
 * the chooser list the account root instead, and a server whose type is unset is refused.
 */
package info.bralenor.files.remote;

import static info.bralenor.files.local.LocalScreens.alerted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.TextView;

import info.bralenor.files.Activities.RemoteBrowser;
import info.bralenor.files.Activities.RemoteFolderChooser;
import info.bralenor.files.R;
import info.bralenor.files.Screens;
import info.bralenor.files.local.LocalScreens;
import info.bralenor.files.models.FSItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

/**
 * Where the server sends the browsers: R31 a redirect (RemoteBrowser and RemoteFolderChooser), a folder
 * gone (the chooser falls back to the account root), and a server that is not the app's (451).
 */
@RunWith(RobolectricTestRunner.class)
public class RedirectTest extends RemoteFixture {

    /** Starts the chooser the way the browser's "Move" on the item does. */
    private static RemoteFolderChooser chooser(RemoteBrowser browser, String item) {
        menu(browser, item, R.string.menu_move);
        // The chooser is built from the intent the browser started for a result.
        return Robolectric.buildActivity(RemoteFolderChooser.class,
                shadowOf(browser).getNextStartedActivityForResult().intent).setup().get();
    }

    private static boolean lists(RemoteFolderChooser chooser, String folder, String url) {
        // Both the first row and the URL shown in txtCurrentFolder must match, so the chooser has
        // to show the redirected place and not only its contents.
        return Screens.waitFor(() -> chooser.getListAdapter() != null
                && folder.equals(((FSItem) chooser.getListAdapter().getItem(0)).getFileName())
                && url.equals(((TextView) chooser.findViewById(R.id.txtCurrentFolder)).getText().toString()));
    }

    @Test
    public void browserFollowsRedirectToNewBase() throws Exception {
        LocalScreens.write(served, "new/inner/x.txt", "x");
        LocalScreens.write(served, "new/b.txt", "b");
        // A PROPFIND of /dav/ is now answered with a redirect to /dav/new/.
        server.moved.put("/dav/", base + "dav/new/");
        RemoteBrowser browser = start();
        assertTrue(listed(browser, "b.txt", true));
        assertEquals(Arrays.asList("inner", "b.txt"), names(browser));
        // The redirect target is kept on the account as its effective URI.
        assertEquals(base + "dav/new/", model.getCurrentServer().getEffectiveUri());

        click(browser, "inner");
        assertTrue(listed(browser, "x.txt", true));
        // The request for inner goes straight to the new base, with no detour through the old
        // path.
        assertEquals("PROPFIND /dav/new/inner/", server.requests.get(server.requests.size() - 1));

        server.moved.put("/dav/new/", ""); // a redirect without Location is an error, not a crash
        click(browser, "..");
        // The 301 is shown with its status code in the alert.
        assertTrue(alerted("Unknown error:301"));
    }

    @Test
    public void chooserFollowsRedirect() throws Exception {
        LocalScreens.write(served, "a.txt", "a");
        assertTrue(new File(served, "new/sub").mkdirs());
        RemoteBrowser browser = open();
        assertTrue(listed(browser, "a.txt", true));
        // The redirect is added only after the browser has listed the old root, so only the
        // chooser meets it.
        server.moved.put("/dav/", base + "dav/new/");

        RemoteFolderChooser chooser = chooser(browser, "a.txt");
        assertTrue(lists(chooser, "sub", base + "dav/new/"));
        // The chooser also updates the model's effective URI.
        assertEquals(base + "dav/new/", model.getCurrentServer().getEffectiveUri());
    }

    @Test
    public void chooserFallsBackToAccountRootOnce() throws Exception {
        LocalScreens.write(served, "docs/a.txt", "a");
        RemoteBrowser browser = open();
        click(browser, "docs");
        assertTrue(listed(browser, "a.txt", true));
        // docs is renamed, so listing the browser's current folder now fails.
        assertTrue(new File(served, "docs").renameTo(new File(served, "docs2")));

        RemoteFolderChooser chooser = chooser(browser, "a.txt");
        assertTrue(lists(chooser, "docs2", base + "dav/"));
        // The last two requests are the failed folder and one fall back to the root; the fallback
        // is not repeated.
        assertEquals(Arrays.asList("PROPFIND /dav/docs/", "PROPFIND /dav/"),
                server.requests.subList(server.requests.size() - 2, server.requests.size()));
    }

    @Test
    public void redirectLoopIsReportedEachTime() {
        // /dav/ redirects to itself, a loop.
        server.moved.put("/dav/", base + "dav/");
        RemoteBrowser browser = start();
        // Each refresh must show the alert again, three times in a row.
        for (int i = 0; i < 3; i++) {
            assertTrue(alerted("Unknown error:301"));
            LocalScreens.button(DialogInterface.BUTTON_POSITIVE);
            browser.findViewById(R.id.tool_refresh).performClick();
        }
    }

    @Test
    public void otherServerIsRefused() throws Exception {
        // With the type unset the server is treated as not the app's server, and the alert asks
        // for an update.
        server.type = null;
        RemoteBrowser browser = start();
        assertTrue(alerted("Please ask your administrator to update the Bralenor Server to the latest software."));

        LocalScreens.button(DialogInterface.BUTTON_POSITIVE);
        // Pressing OK on that alert ends the browser.
        assertTrue(browser.isFinishing());
    }
}
