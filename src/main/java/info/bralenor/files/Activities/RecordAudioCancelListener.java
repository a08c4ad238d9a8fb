package info.bralenor.files.Activities;

import android.content.DialogInterface;

/**
 * Button handler with no action; closing is left to the dialog's default behaviour.
 */
class RecordAudioCancelListener implements DialogInterface.OnClickListener {
    final RecordAudioActivity activity;

    RecordAudioCancelListener (RecordAudioActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // only close dialog
    }
}
