/*
 * Checks that MediaBrowser plays a local file by path and streams a server file through VideoView.
 * The stream goes with an Authorization header when the server uses Basic auth, as a plain URI
 * when it needs no login, and is refused with a dialog for any other scheme. serve primes
 * DavClient.authScheme with a HEAD request before the activity is opened, since the activity
 * decides from that shared static value. VideoView's private mUri and mHeaders are read by
 * reflection to see exactly what was handed to the player.
 */
package info.bralenor.files.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.VideoView;

import info.bralenor.files.R;
import info.bralenor.files.dav.DavClient;
import info.bralenor.files.models.AppModel;
import info.bralenor.files.server.DavServer;

import org.apache.http.client.methods.HttpHead;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

/** M1: MediaBrowser plays a local file, or a stream from the server with the header its auth scheme allows. */
@RunWith(RobolectricTestRunner.class)
public class MediaBrowserTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private DavServer server;

    @Before
    public void setUp() {
        // The model is initialized before every test, because serve and the activity both reach
        // AppModel.getInstance().
        AppModel.getInstance().initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        // Only the tests that start a server set this field, so teardown stops one only when it
        // exists.
        if (server != null) {
            server.stop();
        }
    }

    /** Serves clip.mp4, lets the app's client reach it as browsing the folder would, returns its URL. */
    static String serve(DavServer server, File folder, String user, String password) throws Exception {
        // A short stub of file content is enough, since playback is never actually decoded under
        // Robolectric.
        Files.write(new File(folder, "clip.mp4").toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        int port = server.start(0);
        // Clearing the stored scheme and resetting the client makes the HEAD request below the
        // only source of DavClient.authScheme for this test.
        AppModel.getInstance().setAuthScheme(null);
        DavClient client = DavClient.reset();
        client.setCredentials(user, password);
        String url = "http://127.0.0.1:" + port + "/dav/clip.mp4";
        // Probing the file with HEAD lets the client meet the server's challenge, if any, and
        // record which scheme it used.
        client.getHttpClient().execute(new HttpHead(url)).close();
        return url;
    }

    static MediaBrowser open(String mediaPath, String user, String password) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaBrowser.class)
                .putExtra("mediaPath", mediaPath);
        // Credentials are passed only for servers that need them; open(url, null, null) leaves
        // both extras out.
        if (user != null) {
            intent.putExtra("username", user).putExtra("password", password);
        }
        return Robolectric.buildActivity(MediaBrowser.class, intent).setup().get();
    }

    @Test
    public void localFilePlaysByPathAndActionBarFollowsPlayback() throws Exception {
        File clip = tmp.newFile("holiday.mp4");
        MediaBrowser browser = open(clip.getAbsolutePath(), null, null);
        VideoView video = browser.findViewById(R.id.VideoView);
        assertEquals(clip.getAbsolutePath(), shadowOf(video).getVideoPath());

        // Firing the prepared callback directly stands in for the player becoming ready, which
        // must hide the action bar.
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        assertFalse(browser.getSupportActionBar().isShowing());
        video.pause();
        // The action bar comes back after pause only once the main looper runs its queued work.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(browser.getSupportActionBar().isShowing());
    }

    @Test
    public void basicServerStreamCarriesAuthorizationHeader() throws Exception {
        server = new DavServer(tmp.getRoot(), "alice", "s3cret");
        String url = serve(server, tmp.getRoot(), "alice", "s3cret");
        assertEquals(DavClient.AUTH_BASIC, DavClient.authScheme);

        VideoView video = open(url, "alice", "s3cret").findViewById(R.id.VideoView);
        assertEquals(Uri.parse(url), ReflectionHelpers.getField(video, "mUri"));
        Map<String, String> headers = ReflectionHelpers.getField(video, "mHeaders");
        // With Basic auth the stream gets an Authorization header built from the same credentials
        // the server checks, and the URI is passed unchanged.
        assertEquals("Basic YWxpY2U6czNjcmV0", headers.get("Authorization"));
    }

    @Test
    public void openServerStreamIsPlain() throws Exception {
        server = new DavServer(tmp.getRoot(), null, null);
        String url = serve(server, tmp.getRoot(), null, null);
        assertEquals(DavClient.AUTH_NONE, DavClient.authScheme);

        VideoView video = open(url, null, null).findViewById(R.id.VideoView);
        assertEquals(url, shadowOf(video).getVideoURIString());
        // A server without login gets the plain URI and no header map at all.
        assertNull(ReflectionHelpers.getField(video, "mHeaders"));
    }

    @Test
    public void otherAuthSchemeShowsBasicOnlyDialogThatCloses() throws Exception {
        server = new DavServer(tmp.getRoot(), "alice", "s3cret");
        // Challenging with Digest makes the client record AUTH_OTHER, which the activity refuses
        // to stream.
        server.scheme = "Digest";
        String url = serve(server, tmp.getRoot(), "alice", "s3cret");
        assertEquals(DavClient.AUTH_OTHER, DavClient.authScheme);

        MediaBrowser browser = open(url, "alice", "s3cret");
        VideoView video = browser.findViewById(R.id.VideoView);
        // No URI is set on the VideoView. The dialog's negative button finishes the activity once
        // the looper has run.
        assertNull(shadowOf(video).getVideoURIString());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(browser.getString(R.string.msg_video_stream_basic_auth_only),
                ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(browser.isFinishing());
    }
}
