/*
 * Robolectric tests of MediaBrowser's Cast route: pressing the menu's route button selects the
 * route and pressing it again unselects it, while every call made through Cast is recorded in
 * Cast.calls, so tests compare exact call sequences. setUp serves one clip over a DavServer
 * without credentials, opens MediaBrowser on it and clears the recorded calls; tearDown stops the
 * server.
 */
package info.bralenor.files.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.view.menu.MenuBuilder;
import android.widget.VideoView;

import com.google.android.gms.cast.Cast;
import com.google.android.gms.common.ConnectionResult;

import info.bralenor.files.R;
import info.bralenor.files.Screens;
import info.bralenor.files.models.AppModel;
import info.bralenor.files.server.DavServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** M3: the Cast route selected with the route button of the menu plays the stream on the receiver, unselected comes back. */
@RunWith(RobolectricTestRunner.class)
public class CastTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private DavServer server;
    private String url;
    private MediaBrowser browser;

    @Before
    public void setUp() throws Exception {
        AppModel.getInstance().initialize(RuntimeEnvironment.getApplication());
        server = new DavServer(tmp.getRoot(), null, null);
        url = MediaBrowserTest.serve(server, tmp.getRoot(), null, null);
        browser = MediaBrowserTest.open(url, null, null);
        // Cast.calls is static, so it is cleared after opening the browser to drop calls left from
        // earlier tests.
        Cast.calls.clear();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /** Presses the route button of MediaBrowser's menu. */
    private void pressRouteButton() {
        MenuBuilder menu = new MenuBuilder(browser);
        browser.onCreateOptionsMenu(menu);
        // The route button is the action view of media_route_menu_item; clicking it selects the
        // route on the first press and unselects it on the second.
        menu.findItem(R.id.media_route_menu_item).getActionView().performClick();
    }

    @Test
    public void localFilesGetNoRouteButton() throws Exception {
        // A plain file path instead of a served URL yields a menu without the route item.
        MediaBrowser local = MediaBrowserTest.open(tmp.newFile("movie.mp4").getAbsolutePath(), null, null);
        MenuBuilder localMenu = new MenuBuilder(local);
        local.onCreateOptionsMenu(localMenu);
        assertNull(localMenu.findItem(R.id.media_route_menu_item));
    }

    @Test
    public void selectedRouteLoadsAfterLaunchFollowsStatusSeeksAndUnselectsToLocal() {
        pressRouteButton();
        assertEquals(PlaybackTarget.CHROMECAST, browser.playerMode);
        assertTrue(Screens.waitFor(() -> browser.isPlaying()));
        // Order matters: connect, launch, listen on the media namespace, then load with the URL,
        // the quoted title and the MIME type.
        assertEquals(List.of("connect", "launch CC1AD845", "listen urn:x-cast:com.google.cast.media",
                "load " + url + " \"clip.mp4\" video/mp4"), Cast.calls);

        browser.pause();
        assertTrue(Screens.waitFor(() -> !browser.isPlaying() && browser.paused));
        browser.start();
        assertTrue(Screens.waitFor(() -> browser.isPlaying()));
        browser.seekTo(5000);
        assertTrue(Screens.waitFor(() -> Cast.calls.contains("seek 5000")));
        // Positions 4 to 6 follow the four set-up calls, so pause, play and seek are the only
        // calls in between.
        assertEquals(List.of("pause", "play", "seek 5000"), Cast.calls.subList(4, 7));

        pressRouteButton();
        // Unselecting stops the application, stops listening and disconnects, and playback returns
        // local at the last seek position of 5000 ms.
        assertEquals(List.of("stopApplication", "unlisten urn:x-cast:com.google.cast.media", "disconnect"),
                Cast.calls.subList(7, 10));
        assertEquals(PlaybackTarget.LOCAL, browser.playerMode);
        assertEquals(5000, ((VideoView) browser.findViewById(R.id.VideoView)).getCurrentPosition());
    }

    @Test
    public void connectionFailureReleasesTheDevice() {
        pressRouteButton();
        // as Play services reports a device it cannot reach to the listener connectCast gave it
        new CastConnectionFailedListener(browser).onConnectionFailed(new ConnectionResult(7));
        // The wait result is not asserted; it only gives queued work time to run before the
        // checks.
        Screens.waitFor(() -> Cast.calls.contains("launch CC1AD845"));
        // After the failure every piece of Cast state is cleared and no load call was ever made.
        assertNull(browser.apiClient);
        assertNull(browser.castDevice);
        assertFalse(browser.castConnected);
        assertFalse(browser.castSessionStarted);
        assertFalse(Cast.calls.stream().anyMatch(call -> call.startsWith("load")));
    }

    @Test
    public void pausedScreenLeavesTheRouteAlone() {
        // A second activity on the same intent, left paused, must not react to the route chosen in
        // the resumed one.
        MediaBrowser paused = Robolectric.buildActivity(MediaBrowser.class, browser.getIntent()).setup().pause().get();
        pressRouteButton();
        assertEquals(PlaybackTarget.CHROMECAST, browser.playerMode);
        assertEquals(PlaybackTarget.LOCAL, paused.playerMode);
    }
}
