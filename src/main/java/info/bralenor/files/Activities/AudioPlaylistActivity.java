/*
 * Drives one MediaPlayer through a list of paths. onCreate reads the list, sets a process-wide
 * Authenticator and wires the prepared and completion listeners, then playNext prepares each entry
 * asynchronously. current and player are the shared state. onDestroy releases the player and nulls
 * it, so any later playNext finishes instead of touching a released player.
 */
package info.bralenor.files.Activities;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import info.bralenor.files.WebDAVNavApp;
import info.bralenor.files.models.AppModel;
import info.bralenor.files.models.WebDavAccount;
import info.bralenor.files.utils.StringUtil;

import java.io.IOException;
import java.net.Authenticator;
import java.util.ArrayList;

/**
 * Plays the audio files of the "playlist" extra (URLs or local paths) one after another. Streams
 * are authenticated with the current account's credentials.
 */
public class AudioPlaylistActivity extends AppCompatActivity {

    WebDavAccount credentials = null;

    private ArrayList<String> playlist = null;

    /**
     * Starts at -1 so the first playNext moves to index 0.
     */
    private int current = -1;

    private MediaPlayer player = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playlist = getIntent().getStringArrayListExtra("playlist");
        // A missing extra becomes an empty list, so playNext finishes the activity at once.
        if (playlist == null) {
            playlist = new ArrayList<String>();
        }
        credentials = AppModel.getInstance().getCurrentServer();
        // The default Authenticator is global to the process, so it stays in force for every
        // connection until onDestroy resets it to null.
        Authenticator.setDefault(new AudioPlaylistAuthenticator(this));
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(new AudioPlaylistPreparedListener(this));
        player.setOnCompletionListener(new AudioPlaylistCompletionListener(this));
        playNext();
    }

    /**
     * Moves to the next entry and prepares it; the prepared listener starts it. An entry that
     * cannot be opened is skipped, and the activity finishes after the last one.
     */
    void playNext() {
        current++;
        if (player == null || current >= playlist.size()) {
            finish();
            return;
        }
        String path = playlist.get(current);
        setTitle(StringUtil.getDecodedFileName(path));
        try {
            // reset returns a reused player to the idle state that setDataSource requires.
            player.reset();
            player.setDataSource(path);
            player.prepareAsync();
        } catch (IOException | IllegalStateException e) {
            // Each failing entry calls playNext again inside the catch. For example, if entries 2
            // and 3 fail, two nested calls run before entry 4 is prepared.
            playNext();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebDAVNavApp.activityResumed(this);
    }

    @Override
    protected void onPause() {
        WebDAVNavApp.activityPaused();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.release();
            player = null;
        }
        Authenticator.setDefault(null);
        super.onDestroy();
    }
}
