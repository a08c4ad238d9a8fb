/*
 * Robolectric tests of RemoteBrowser against the DavServer set up by RemoteFixture. Files written
 * under served appear in the listing. Clicking a folder row sends a PROPFIND for that folder and
 * shows ".." first, and clicking ".." goes back to the parent. One test recreates the activity to
 * check that the current folder survives, and another checks that the eight toolbar tools get
 * separate visible places on a small screen.
 */
package info.bralenor.files.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;

import info.bralenor.files.Activities.RemoteBrowser;
import info.bralenor.files.R;
import info.bralenor.files.local.LocalScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** R1: list the account's folder on the server, enter a folder and leave it through "..". */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest extends RemoteFixture {

    @Test
    public void listEnterAndLeaveFolders() throws Exception {
        LocalScreens.write(served, "b.txt", "b");
        LocalScreens.write(served, "docs/inner.txt", "i");
        RemoteBrowser browser = open();
        assertTrue(listed(browser, "b.txt", true));
        // "docs" comes before "b.txt" although it sorts after it by name, so folders are listed
        // ahead of files.
        assertEquals(Arrays.asList("docs", "b.txt"), names(browser));
        // At the account root the title is the common name that RemoteFixture gave the account.
        assertEquals("Home", browser.getTitle().toString());

        click(browser, "docs");
        assertTrue(listed(browser, "inner.txt", true));
        assertEquals(Arrays.asList("..", "inner.txt"), names(browser));
        assertEquals("docs", browser.getTitle().toString());
        assertTrue(server.requests.contains("PROPFIND /dav/docs/"));

        click(browser, "..");
        assertTrue(listed(browser, "b.txt", true));
    }

    @Test
    public void turningTheScreenStaysInTheFolder() throws Exception {
        LocalScreens.write(served, "docs/inner.txt", "i");
        RemoteBrowser browser = open();
        click(browser, "docs");
        assertTrue(listed(browser, "inner.txt", true));
        // The controller is read from the shadow by reflection, so recreate() acts on the very
        // instance that was started through WebDAVNav.
        ActivityController<RemoteBrowser> screen = ReflectionHelpers.getField(shadowOf(browser), "controller");
        // recreate() runs the destroy and create cycle of a configuration change, and the new
        // instance must list docs again without another click.
        RemoteBrowser turned = screen.recreate().get();
        assertTrue(listed(turned, "inner.txt", true));
        assertEquals("docs", turned.getTitle().toString());
    }

    /** On a 320-dp phone each of the eight tools has its own place: a width, and no tool covers another. */
    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void toolbarFitsAPhone() {
        RemoteBrowser browser = open();
        int[] tools = {R.id.tool_newfolder, R.id.tool_camera, R.id.tool_photo, R.id.tool_multiphoto,
                R.id.tool_file_resource, R.id.tool_slideshow, R.id.tool_localstorage, R.id.tool_refresh};
        List<Rect> placed = new ArrayList<>();
        for (int id : tools) {
            Rect place = new Rect();
            // getGlobalVisibleRect returns false when no part of the view is visible, so a tool
            // pushed off the screen fails here.
            assertTrue(browser.findViewById(id).getGlobalVisibleRect(place));
            assertTrue(place.width() > 0);
            // Each place is checked against every earlier one, so eight tools make 28 pairwise
            // checks.
            for (Rect other : placed) {
                assertFalse(Rect.intersects(place, other));
            }
            placed.add(place);
        }
    }
}
