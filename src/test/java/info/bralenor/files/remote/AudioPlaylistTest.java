/*
 * Tests the play-audio item of RemoteBrowser's options menu and the playlist activity it starts,
 * using RemoteFixture's served folder, base URL and login. playFromMenu puts files on the server,
 * opens the browser and selects the item on a menu it builds itself. play then hands the started
 * intent to AudioPlaylistActivity and steps the main looper one simulated second at a time, noting
 * each track that is playing together with the activity title. ShadowMediaPlayer supplies the
 * track lengths and the forced open failures, and a create listener keeps the newest MediaPlayer
 * so its state can be read.
 */
package info.bralenor.files.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.view.menu.MenuBuilder;

import info.bralenor.files.Activities.AudioPlaylistActivity;
import info.bralenor.files.Activities.RemoteBrowser;
import info.bralenor.files.R;
import info.bralenor.files.local.LocalScreens;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** M4: "Play audio files" of RemoteBrowser's menu plays the folder's audio files one after another. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlaylistTest extends RemoteFixture {
    /**
     * The most recently created MediaPlayer, set by the create listener, so it follows whichever
     * player the activity made last.
     */
    private MediaPlayer player;

    @Before
    public void player() {
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);
    }

    /** Puts the files on the server, opens the account and picks "Play audio files" in the menu. */
    private RemoteBrowser playFromMenu(String... names) throws Exception {
        for (String name : names) {
            LocalScreens.write(served, name, "x");
        }
        RemoteBrowser browser = open();
        // Waits for the first file to be listed so the menu acts on a loaded folder.
        assertTrue(listed(browser, names[0], true));
        // A new MenuBuilder is prepared by the activity and its item selected directly, with no
        // menu shown.
        MenuBuilder menu = new MenuBuilder(browser);
        browser.onPrepareOptionsMenu(menu);
        browser.onOptionsItemSelected(menu.findItem(R.id.remotePlayAudio));
        return browser;
    }

    /** Starts the playlist asked for and lets each track play to its end, noting which file was playing. */
    private List<String> play(Intent intent) {
        List<String> files = intent.getStringArrayListExtra("playlist");
        for (String file : files) {
            // Every playlist entry gets a 1000 ms duration and no preparation delay, so each track
            // ends after one second of looper time.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        AudioPlaylistActivity activity = Robolectric.buildActivity(AudioPlaylistActivity.class, intent).setup().get();
        // The activity must have set up an Authenticator that answers for the server with the
        // account's login, which the test reads back and compares.
        PasswordAuthentication login = Authenticator.requestPasswordAuthentication(
                "127.0.0.1", null, 0, "http", "dav", "basic");
        assertEquals("alice:secret", login.getUserName() + ":" + new String(login.getPassword()));
        List<String> played = new ArrayList<>();
        // Each pass runs pending tasks, notes the playing file, then moves the clock one second,
        // until the activity finishes after the last track.
        while (!activity.isFinishing()) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String file : files) {
                if (player.isPlaying() && DataSource.toDataSource(file).equals(shadowOf(player).getDataSource())) {
                    // An entry is the file path after the dav path, a space, then the title, such
                    // as "02-song.m4a 02-song.m4a".
                    played.add(file.replace(base + "dav/", "") + " " + activity.getTitle());
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        }
        return played;
    }

    @Test
    public void playsTheListedAudioFilesInOrderWithAccountCredentials() throws Exception {
        RemoteBrowser browser = playFromMenu("01-intro.mp3", "02-song.m4a", "cover.jpg");
        // cover.jpg is left out of the playlist, and the two audio files play in listed order,
        // each shown as the title while playing.
        assertEquals(List.of("01-intro.mp3 01-intro.mp3", "02-song.m4a 02-song.m4a"),
                play(shadowOf(browser).getNextStartedActivity()));
    }

    @Test
    public void fileThatCannotBeOpenedIsSkipped() throws Exception {
        // Opening a-broken.mp3 throws, so it never plays and the next track follows.
        ShadowMediaPlayer.addException(DataSource.toDataSource(base + "dav/a-broken.mp3"), new IOException("unreadable"));
        RemoteBrowser browser = playFromMenu("a-broken.mp3", "b-good.mp3");
        assertEquals(List.of("b-good.mp3 b-good.mp3"), play(shadowOf(browser).getNextStartedActivity()));
    }

    @Test
    public void folderWithoutAudioSaysSo() throws Exception {
        RemoteBrowser browser = playFromMenu("cover.jpg");
        // No activity starts; a dialog with the no-audio message shows instead.
        assertNull(shadowOf(browser).getNextStartedActivity());
        assertEquals(browser.getString(R.string.msg_no_audio_found), LocalScreens.message());
    }
}
