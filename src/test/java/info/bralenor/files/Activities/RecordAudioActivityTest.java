/*
 * Drives the recording screen end to end in one Robolectric test whose steps depend on the state
 * the earlier ones leave behind. It opens the activity on a temporary root folder and renames the
 * pending file through the filename prompt. It then presses record with the microphone permission
 * first denied and then granted, reading the private recorder field by reflection to check how the
 * recorder was set up. Afterwards it stops, plays back, and destroys the screen mid-recording, so
 * the order of clicks matters: a record click while recording stops it, otherwise it starts a new
 * attempt.
 */
package info.bralenor.files.Activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import info.bralenor.files.R;
import info.bralenor.files.Screens;
import info.bralenor.files.local.LocalScreens;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class RecordAudioActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void recordsUnderTheChosenNameAndPlaysItBack() throws Exception {
        // The activity takes its folder from the "rootFolder" extra, and setup() runs create,
        // start and resume so the views exist before they are looked up.
        File root = tmp.getRoot();
        Intent intent = new Intent().putExtra("rootFolder", root.getAbsolutePath());
        ActivityController<RecordAudioActivity> screen = Robolectric.buildActivity(RecordAudioActivity.class, intent).setup();
        RecordAudioActivity activity = screen.get();
        TextView name = activity.findViewById(R.id.currentFilename);
        Button record = activity.findViewById(R.id.audioRecordButton);
        Button play = activity.findViewById(R.id.audioPlayButton);
        // The default name is "Recording" plus digits with a .3gp extension, and no file exists
        // for it yet, which is why play starts disabled.
        assertTrue(name.getText().toString().matches("Recording\\d+\\.3gp"));
        assertFalse(new File(root, name.getText().toString()).exists());
        assertFalse(play.isEnabled());

        activity.findViewById(R.id.chooseFilename).performClick();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = LocalScreens.edit(prompt.getWindow().getDecorView());
        // The prompt is filled with the current name, and confirming "memo" gives "memo.3gp", so
        // the extension is added back. The main looper is idled first so work posted by the dialog
        // runs before the label is read.
        assertEquals(name.getText().toString(), input.getText().toString());
        input.setText("memo");
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("memo.3gp", name.getText().toString());

        // the microphone is asked for first; refused, nothing is recorded
        java.lang.reflect.Field field = RecordAudioActivity.class.getDeclaredField("recorder");
        // The recorder field is private, so access is opened once here and the same Field is
        // reused for every later read.
        field.setAccessible(true);
        String[] microphone = {"android.permission.RECORD_AUDIO"};
        record.performClick();
        // This request code is answered twice below: with a denial now, and with a grant after the
        // second record click.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(microphone, asked.requestedPermissions);
        activity.onRequestPermissionsResult(asked.requestCode, microphone, new int[]{PackageManager.PERMISSION_DENIED});
        // A denial must leave no recorder object behind, and the recording flag must stay false.
        assertNull(field.get(activity));
        assertFalse(activity.recording);

        record.performClick();
        // Granting in the shadow application makes the activity's own permission checks pass, in
        // addition to the granted result delivered next.
        shadowOf(activity.getApplication()).grantPermissions(microphone);
        activity.onRequestPermissionsResult(asked.requestCode, microphone, new int[]{PackageManager.PERMISSION_GRANTED});
        // The recorder's shadow shows what it was given: an output in the root folder under the
        // chosen name, the microphone source, the 3GPP container and the AMR narrowband encoder.
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) field.get(activity));
        assertEquals(new File(root, "memo.3gp").getAbsolutePath(), recorder.getOutputPath());
        assertEquals(MediaRecorder.AudioSource.MIC, recorder.getAudioSource());
        assertEquals(MediaRecorder.OutputFormat.THREE_GPP, recorder.getOutputFormat());
        assertEquals(MediaRecorder.AudioEncoder.AMR_NB, recorder.getAudioEncoder());
        assertFalse(play.isEnabled());
        // Play stays off while recording, and the elapsed-time label must tick to one second,
        // which shows a timer runs during the recording.
        assertTrue(Screens.waitFor(() -> "00:01".equals(((TextView) activity.findViewById(R.id.currentTimeElapsed)).getText().toString())));

        // what the platform recorder writes
        File recorded = new File(root, "memo.3gp");
        // The bytes are in place before the stop click, so the file exists when the click ends the
        // recording and play becomes enabled.
        Files.write(recorded.toPath(), new byte[]{0, 0, 0, 0x18});
        record.performClick();
        assertTrue(play.isEnabled());

        // ShadowMediaPlayer can only prepare a data source registered with media info; here that
        // is a 1000 ms duration with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recorded.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        play.performClick();
        // Playing and recording exclude each other: record is disabled while playing, and a second
        // play click stops playback and enables it again.
        assertTrue(activity.playing);
        assertFalse(record.isEnabled());
        play.performClick();
        assertFalse(activity.playing);
        assertTrue(record.isEnabled());

        // leaving the screen while recording stops and frees the recorder
        record.performClick();
        // The recorder is read before destroy because destroy clears the field, and its shadow
        // then shows that it reached the released state.
        MediaRecorder last = (MediaRecorder) field.get(activity);
        screen.destroy();
        assertNull(field.get(activity));
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(last).getState());
    }
}
