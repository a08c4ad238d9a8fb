package info.bralenor.files.Activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;

import info.bralenor.files.models.AppModel;
import info.bralenor.files.models.WebDavAccount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.net.Authenticator;
import java.net.PasswordAuthentication;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** M4: AudioPlaylistActivity plays the files of its "playlist" extra one after another. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlaylistTest {
    private final List<String> played = new ArrayList<>();
    private MediaPlayer player;
    private String[] files;

    @Before
    public void setUp() {
        AppModel.getInstance().initialize(RuntimeEnvironment.getApplication());
        WebDavAccount account = new WebDavAccount();
        account.setUsername("alice");
        account.setPassword("s3cret");
        AppModel.getInstance().setCurrentServer(account);
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player = created);
    }

    private AudioPlaylistActivity start(String... files) {
        this.files = files;
        for (String file : files) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file), new ShadowMediaPlayer.MediaInfo(1000, 0));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioPlaylistActivity.class)
                .putStringArrayListExtra("playlist", new ArrayList<>(Arrays.asList(files)));
        return Robolectric.buildActivity(AudioPlaylistActivity.class, intent).setup().get();
    }

    /** Lets each track play to its end, noting which file was playing. */
    private void playThrough(AudioPlaylistActivity activity) {
        while (!activity.isFinishing()) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String file : files) {
                if (player.isPlaying() && DataSource.toDataSource(file).equals(shadowOf(player).getDataSource())) {
                    played.add(file + " " + activity.getTitle());
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        }
    }

    @Test
    public void playsTracksInOrderWithAccountCredentials() {
        String first = "http://127.0.0.1:8080/dav/music/01%20Intro.mp3";
        String second = "/sdcard/music/02 Song.ogg";
        AudioPlaylistActivity activity = start(first, second);
        PasswordAuthentication login = Authenticator.requestPasswordAuthentication(
                "127.0.0.1", null, 8080, "http", "dav", "basic");
        assertEquals("alice:s3cret", login.getUserName() + ":" + new String(login.getPassword()));

        playThrough(activity);
        assertEquals(List.of(first + " 01 Intro.mp3", second + " 02 Song.ogg"), played);
    }

    @Test
    public void fileThatCannotBeOpenedIsSkipped() {
        String broken = "/sdcard/music/broken.mp3";
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken), new java.io.IOException("unreadable"));
        String good = "/sdcard/music/good.mp3";
        AudioPlaylistActivity activity = start(broken, good);
        playThrough(activity);
        assertEquals(List.of(good + " good.mp3"), played);
        assertTrue(activity.isFinishing());
    }
}
