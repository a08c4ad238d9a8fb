/*
 * Robolectric tests of MediaBrowser handing playback to an AirPlay receiver: a local AirPlayServer
 * records each request as text and reports a position the test sets, while a DavServer serves the
 * clip. The main test walks play, pause, resume, seek, back to local and play again, checking the
 * exact requests; the others check that an unreachable receiver only logs, and that
 * AirplayConnection reopens a connection the receiver closed. setUp initializes AppModel; tearDown
 * restores the default locale and stops whichever servers were started.
 */
package info.bralenor.files.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.view.menu.MenuBuilder;
import android.widget.VideoView;

import info.bralenor.files.R;
import info.bralenor.files.Screens;
import info.bralenor.files.dav.DavClient;
import info.bralenor.files.models.AppModel;
import info.bralenor.files.server.AirPlayServer;
import info.bralenor.files.server.DavServer;
import info.bralenor.files.utils.Logger;
import info.bralenor.files.utils.airplay.AirplayConnection;
import info.bralenor.files.utils.airplay.StopRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** M2: MediaBrowser hands the stream to the AirPlay receiver set in the settings and drives it. */
@RunWith(RobolectricTestRunner.class)
public class AirPlayTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private AirPlayServer receiver;
    private DavServer server;
    /**
     * Captured when the test object is built so tearDown can undo the German locale the main test
     * sets.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() {
        AppModel.getInstance().initialize(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        Locale.setDefault(locale);
        if (receiver != null) {
            receiver.stop();
        }
        if (server != null) {
            server.stop();
        }
    }

    /**
     * A fresh menu each call shows which play target MediaBrowser offers at that moment.
     */
    private static MenuBuilder menu(MediaBrowser browser) {
        MenuBuilder menu = new MenuBuilder(browser);
        browser.onCreateOptionsMenu(menu);
        return menu;
    }

    @Test
    public void playsOnReceiverPausesResumesSeeksComesBackToLocalAndPlaysOnReceiverAgain() throws Exception {
        // A German locale writes decimal commas, while the requests below must carry dots such as
        // 0.250000 and 60.0.
        Locale.setDefault(Locale.GERMANY);
        receiver = new AirPlayServer();
        int port = receiver.start();
        AppModel.getInstance().setAirplayServer("http://127.0.0.1:" + port);
        server = new DavServer(tmp.getRoot(), "alice", "s3cret");
        String url = MediaBrowserTest.serve(server, tmp.getRoot(), "alice", "s3cret");
        MediaBrowser browser = MediaBrowserTest.open(url, "alice", "s3cret");
        VideoView video = browser.findViewById(R.id.VideoView);
        // Duration 120000 ms and local position 30000 ms give the start position sent, 30000 /
        // 120000 = 0.25, while the receiver will report 45 s.
        shadowOf(video).setDuration(120000);
        video.seekTo(30000);
        receiver.position = 45;

        browser.onOptionsItemSelected(menu(browser).findItem(R.id.playOnAirPlay));
        // After the switch the position comes from the receiver: 45 s reads as 45000 ms.
        assertTrue(Screens.waitFor(() -> browser.isPlaying() && browser.getCurrentPosition() == 45000));
        // Content-Location carries the stream URL with user and password embedded in it.
        String withCredentials = url.replace("http://", "http://alice:s3cret@");
        assertEquals(List.of("POST /play", "Content-Location: " + withCredentials + "\nStart-Position: 0.250000\n",
                "GET /scrub"), receiver.requests.subList(0, 3));
        assertEquals(120000, browser.getDuration());
        // While playing on the receiver the menu no longer offers playOnAirPlay.
        assertNull(menu(browser).findItem(R.id.playOnAirPlay));

        browser.pause();
        // Pause and resume are sent as rate 0.0 and rate 1.0.
        assertTrue(Screens.waitFor(() -> receiver.requests.contains("POST /rate?value=0.0") && !browser.isPlaying()));
        browser.start();
        assertTrue(Screens.waitFor(() -> receiver.requests.contains("POST /rate?value=1.0") && browser.isPlaying()));

        receiver.position = 60;
        // The seek of 60000 ms is sent as a scrub in seconds, 60.0.
        browser.seekTo(60000);
        assertTrue(Screens.waitFor(() -> receiver.requests.contains("POST /scrub?position=60.0")));
        int seekAt = receiver.requests.indexOf("POST /scrub?position=60.0");
        // Reading the last POST /stop throws if none was sent, so a stop must exist, and it must
        // come before the seek.
        assertEquals("POST /stop", receiver.requests.get(receiver.requests.lastIndexOf("POST /stop")));
        assertTrue(receiver.requests.lastIndexOf("POST /stop") < seekAt);
        // A GET /scrub after the seek shows position polling continues.
        assertTrue(Screens.waitFor(() -> receiver.requests.lastIndexOf("GET /scrub") > seekAt));

        // Coming back to local carries the receiver's last position, 60 s, into the VideoView as
        // 60000 ms.
        browser.onOptionsItemSelected(menu(browser).findItem(R.id.playLocal));
        assertEquals(PlaybackTarget.LOCAL, browser.playerMode);
        assertEquals(60000, video.getCurrentPosition());
        assertNull(menu(browser).findItem(R.id.playLocal));

        receiver.position = 75;
        // Switching to the receiver a second time must work too: the reported 75 s becomes 75000
        // ms.
        browser.onOptionsItemSelected(menu(browser).findItem(R.id.playOnAirPlay));
        assertTrue(Screens.waitFor(() -> browser.isPlaying() && browser.getCurrentPosition() == 75000));
    }

    @Test
    public void unreachableReceiverIsReportedWithoutCrash() throws Exception {
        // Binding port 0 and closing at once yields a port number nothing listens on.
        ServerSocket gone = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        gone.close();
        AppModel.getInstance().setAirplayServer("http://127.0.0.1:" + gone.getLocalPort());
        DavClient.reset();
        List<Throwable> crashes = Collections.synchronizedList(new ArrayList<>());
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions escaping any thread are collected instead of ending the run, so the test can
        // assert that none occurred.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            // The media URL points at the same closed port and has no credentials.
            MediaBrowser browser = MediaBrowserTest.open("http://127.0.0.1:" + gone.getLocalPort() + "/dav/clip.mp4", null, null);
            Logger.enabled = true;
            browser.onOptionsItemSelected(menu(browser).findItem(R.id.playOnAirPlay));
            // The test waits for a log entry under the AirPlay tag, then gives other threads 500
            // ms to fail before checking the collected crashes.
            assertTrue(Screens.waitFor(() -> !ShadowLog.getLogsForTag("AirPlay").isEmpty()));
            Thread.sleep(500);
            assertEquals(List.of(), crashes);
            assertFalse(browser.isPlaying());
            assertFalse(browser.isFinishing());
        } finally {
            // Logging and the default handler are restored even when an assertion fails.
            Logger.enabled = false;
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void connectionClosedByTheReceiverIsOpenedAgain() throws Exception {
        ServerSocket once = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        Thread answers = new Thread(() -> {
            // each connection gets one answer, then the receiver closes it
            while (!once.isClosed()) {
                try (Socket socket = once.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    // Reads header lines up to the blank line ending a request; a null line at end
                    // of stream throws and ends that connection.
                    while (!in.readLine().trim().isEmpty()) { }
                    // The socket is closed by try-with-resources right after this empty 200
                    // answer.
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes("UTF-8"));
                } catch (Exception e) {
                    // the test closed the receiver
                }
            }
        });
        answers.start();
        try {
            AirplayConnection connection = new AirplayConnection(InetAddress.getByName("127.0.0.1"), once.getLocalPort());
            assertEquals(200, connection.send(new StopRequest()).getStatusCode());
            // The pause gives the receiver time to close the first connection.
            Thread.sleep(200);
            try {
                connection.send(new StopRequest());
            } catch (RuntimeException e) {
                // the closed connection fails this request
            }
            // The third send must succeed on a newly opened connection.
            assertEquals(200, connection.send(new StopRequest()).getStatusCode());
        } finally {
            // Closing the server socket makes accept throw and ends the answering loop.
            once.close();
        }
    }
}
