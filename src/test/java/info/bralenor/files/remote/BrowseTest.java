package info.bralenor.files.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import info.bralenor.files.Activities.RemoteBrowser;
import info.bralenor.files.local.LocalScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** R1: list the account's folder on the server, enter a folder and leave it through "..". */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest extends RemoteFixture {

    @Test
    public void listEnterAndLeaveFolders() throws Exception {
        LocalScreens.write(served, "b.txt", "b");
        LocalScreens.write(served, "docs/inner.txt", "i");
        RemoteBrowser browser = open();
        assertTrue(listed(browser, "b.txt", true));
        assertEquals(Arrays.asList("docs", "b.txt"), names(browser));
        assertEquals("Home", browser.getTitle().toString());

        click(browser, "docs");
        assertTrue(listed(browser, "inner.txt", true));
        assertEquals(Arrays.asList("..", "inner.txt"), names(browser));
        assertEquals("docs", browser.getTitle().toString());
        assertTrue(server.requests.contains("PROPFIND /dav/docs/"));

        click(browser, "..");
        assertTrue(listed(browser, "b.txt", true));
    }
}
