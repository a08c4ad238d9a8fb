/*
 * Records microphone audio into a 3GP file inside the folder passed in the "rootFolder" intent
 * extra, plays the recording back, and lets the user pick the file name. The two flags recording
 * and playing are the shared state: each start/stop method sets them and then calls updateButtons,
 * which derives every button's icon and enabled state from them and from whether the target file
 * exists. The click listener classes receive this activity and drive it through its start/stop
 * methods. Recording needs the RECORD_AUDIO permission; without it startRecording only asks, and
 * the permission callback calls it again once granted.
 */
package info.bralenor.files.Activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.TextView;

import info.bralenor.files.R;
import info.bralenor.files.WebDAVNavApp;
import info.bralenor.files.utils.Logger;
import info.bralenor.files.views.PromptCallback;
import info.bralenor.files.views.PromptDialog;

import java.io.File;
import java.io.IOException;
import java.util.Timer;

public class RecordAudioActivity
  extends AppCompatActivity
  implements MediaPlayer.OnCompletionListener,
  MediaPlayer.OnErrorListener,
  MediaRecorder.OnErrorListener,
  MediaRecorder.OnInfoListener,
  PromptCallback
{

private static final String logTag = "RecordAudioActivity";
/**
 * Request code for the microphone permission; onRequestPermissionsResult acts only on results
 * carrying this code.
 */
private static final int REQUEST_RECORD_AUDIO = 1;

private Button recordButton = null;
private Button playButton = null;
private Button chooseFilenameButton = null;
private TextView filenameView = null;

TextView elapsedView = null;
/**
 * After onCreate this is always a full path, rootFolder + "/" + name; the recorder writes it, the
 * player reads it and updateButtons tests whether it exists.
 */
String filePath = null;
private MediaPlayer player = null;
private MediaRecorder recorder = null;
private String rootFolder = null;

/**
 * The two flags pick the branch in updateButtons; while one is true the other action's button is
 * disabled.
 */
boolean recording = false;
boolean playing = false;

/**
 * Non-null only between a successful start of a recording and stopRecording, which cancels it.
 */
private Timer timer = null;

/**
 * Wall-clock milliseconds at the moment recording started, set just before the timer is scheduled.
 */
long recordStartTime = 0;
Handler handler = new Handler();

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle icicle) {
      super.onCreate(icicle);
      setContentView(R.layout.record_audio);
      setTitle(R.string.title_audio_recorder);

      // get refs to views
      Typeface font = Typeface.createFromAsset(getAssets(), "fonts/schim-lcd.ttf");
      elapsedView = (TextView) findViewById(R.id.currentTimeElapsed);
      elapsedView.setTypeface(font);

      if (rootFolder == null) {
          rootFolder = getIntent().getExtras().getString("rootFolder");
      }

      recordButton = (Button) findViewById(R.id.audioRecordButton);
      playButton = (Button) findViewById(R.id.audioPlayButton);

      recordButton.setOnClickListener(new RecordToggleListener(this));
      playButton.setOnClickListener(new RecordPlaybackToggleListener(this));

      filenameView = (TextView) findViewById(R.id.currentFilename);

      // chooser button
      chooseFilenameButton = (Button)findViewById(R.id.chooseFilename);
      chooseFilenameButton.setOnClickListener(new RenameRecordingClickListener(this));

      // find an unused file name for temporary recording
      filePath = "Recording.3gp";
      File destination = new File(rootFolder);
      File temp;
      try {
          // createTempFile creates a new, unused file named "Recording" plus generated characters
          // plus ".3gp" in the target folder, such as "Recording12345.3gp". Only the name is kept;
          // if this throws, the default "Recording.3gp" stays.
          temp = File.createTempFile("Recording", ".3gp", destination);
          filePath = temp.getName();
          // The placeholder is removed, so the play button stays disabled until a real recording
          // exists under that name.
          temp.delete();
      } catch (IOException e) {
         e.printStackTrace();
      }

      // The view shows only the bare name; the folder prefix is added to filePath afterwards.
      filenameView.setText(filePath);
      filePath = rootFolder + "/" + filePath;

      // set initial button state
      updateButtons();
    }

    @Override
    protected void onResume() {
      super.onResume();
      WebDAVNavApp.activityResumed(this);
    }

    @Override
    protected void onPause() {
      super.onPause();
      WebDAVNavApp.activityPaused();
    }

    @Override
    protected void onDestroy() {
      // Leaving the screen ends a recording or a playback, so the microphone and timer are freed.
      if (recording) {
        stopRecording();
      }
      if (playing) {
        stopPlayback();
      }
      super.onDestroy();
    }

    /**
     * Three states: idle (record on, play on only if the file exists), recording (record shows
     * stop, play off) and playing (play shows stop, record off). Button text is cleared because
     * the drawable alone shows the state.
     */
    private void updateButtons() {
      recordButton.setText("");
      playButton.setText("");
      if (!recording && !playing) {
        File audioFile = new File(filePath);
        recordButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.audio_record));
        recordButton.setEnabled(true);

        // A renamed target that does not exist yet disables play, even when an earlier recording
        // exists under another name.
        if (audioFile.exists()) {
            playButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.audio_play));
            playButton.setEnabled(true);
        } else {
            playButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.audio_play_disabled));
            playButton.setEnabled(false);
        }

      } else if (recording) {
          recordButton.setEnabled(true);
          playButton.setEnabled(false);
          recordButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.audio_stop));
          playButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.audio_play_disabled));

      } else if (playing) {
          recordButton.setEnabled(false);
          playButton.setEnabled(true);
          recordButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.audio_record_disabled));
          playButton.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.audio_stop));
      }
    }

    final void startRecording() {
      if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
              != PackageManager.PERMISSION_GRANTED) {
          // We don't have permission so prompt the user; recording starts once it is granted
          ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.RECORD_AUDIO},
                  REQUEST_RECORD_AUDIO);
          return;
      }
      // MediaRecorder setup order matters: the audio source and output format come before the
      // encoder and prepare(), or the recorder rejects the calls.
      recorder = new MediaRecorder();
      recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
      recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
      recorder.setOutputFile(filePath);
      recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
      recorder.setOnErrorListener(this);
      recorder.setOnInfoListener(this);
      try {
        recorder.prepare();
        // The flag is set before updateButtons so the record button turns into a stop button.
        recording = true;
        recorder.start();
        updateButtons();

        // start timer for recording
        recordStartTime = System.currentTimeMillis();
        this.timer = new Timer();
        // The first tick comes after 500 ms and then every 500 ms, on the Timer's own background
        // thread, not the UI thread.
        timer.scheduleAtFixedRate(new RecordTimerTask(this), 500, 500);

      } catch (IOException e) {
        // After a failed prepare, recording stays false and no timer is started, so the buttons
        // keep their idle state.
        Logger.error(logTag, "prepare failed");
      }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      // grantResults may be empty when the request is interrupted. Only entry 0 is checked because
      // only one permission is requested; a denial does nothing.
      if (requestCode == REQUEST_RECORD_AUDIO && grantResults.length > 0
              && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
          startRecording();
      }
    }

    final void stopRecording() {
      // The timer is cancelled first so no further elapsed-time ticks run once recording has
      // ended.
      if (this.timer != null) {
          this.timer.cancel();
          this.timer = null;
      }

      if (recorder != null) {
        try {
          recorder.stop();
        } catch (RuntimeException e) {
          // stop() right after start() finds no audio data and leaves no valid file
          Logger.error(logTag, "stop failed");
          new File(filePath).delete();
        }
        // The recorder is released whether stop() succeeded or not, and the field is cleared so
        // the next recording builds a fresh one.
        recorder.release();
      }
      recorder = null;
      recording = false;

      // When the stop succeeded the file now exists, so updateButtons enables play.
      updateButtons();
    }

    final void startPlayback() {
      // A new player is made for each playback; stopPlayback releases it and clears the field.
      player = new MediaPlayer();
      try {
        player.setDataSource(filePath);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.prepare();
        player.start();
        // The flag is set only after prepare() and start() have both returned.
        playing = true;

        updateButtons();
      } catch (IOException e) {
        Logger.error(logTag, "prepare() failed");
      }
    }

    final void stopPlayback() {
      if (player != null) {
        // release() also ends any sound still playing, so no separate stop() call is made.
        player.release();
        player = null;
      }
      playing = false;
      updateButtons();
    }

    // MediaRecorder.OnInfoListener
    @Override
    public void onInfo(MediaRecorder mr, int what, int extra) {
    }

    // MediaRecorder.OnErrorListener
    @Override
    public void onError(MediaRecorder mr, int what, int extra) {
        // Shows a generic error dialog. The dialog itself leaves the recording and playing flags
        // unchanged.
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle).create();
        dialog.setTitle(this.getString(R.string.title_error));
        dialog.setMessage("An unknown error occurred!");
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, this.getString(R.string.button_ok), new RecordAudioDismissListener(this));
        dialog.show();
    }

    // MediaPlayer.OnCompletionListener
    @Override
    public void onCompletion(MediaPlayer mp) {
      this.stopPlayback();
    }

    // MediaPlayer.OnErrorListener
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        String message = "An unknown error occurred!";
        // Only MEDIA_ERROR_SERVER_DIED gets its own text; every other code keeps the generic
        // message.
        switch (what) {
        case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
            message = "Server died!";
            break;
        }
      AlertDialog dialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle).create();
      dialog.setTitle(this.getString(R.string.title_error));
      dialog.setMessage(message);
      dialog.setIcon(android.R.drawable.ic_dialog_alert);
      dialog.setButton(DialogInterface.BUTTON_POSITIVE, this.getString(R.string.button_ok), new RecordAudioDismissListener(this));
      dialog.show();
      // Returning false tells MediaPlayer the error was not handled, so it then calls
      // onCompletion, which runs stopPlayback and resets the buttons.
      return false;
    }

    @Override
    public void onPrompt(PromptDialog dialog, Integer dialogResult, String enteredText) {
      // Only the positive button with non-empty text renames the target. For example, "memo"
      // becomes "memo.3gp" and filePath becomes rootFolder + "/memo.3gp". The suffix check is
      // case-sensitive, so "memo.3GP" becomes "memo.3GP.3gp".
      if (dialogResult == DialogInterface.BUTTON_POSITIVE) {
        if (enteredText.length() > 0) {
            if (!enteredText.endsWith(".3gp")) {
                enteredText += ".3gp";
            }
            this.filenameView.setText(enteredText);
            this.filePath = rootFolder + "/" + enteredText;
        }
      }
    }

}
