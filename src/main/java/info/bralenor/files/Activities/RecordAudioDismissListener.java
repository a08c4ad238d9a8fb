/*
 * A dialog button handler for the recording screen that does nothing itself, leaving the dialog's
 * own dismissal on click to close it.
 */
package info.bralenor.files.Activities;

import android.content.DialogInterface;

class RecordAudioDismissListener implements DialogInterface.OnClickListener {
    final RecordAudioActivity activity;

    RecordAudioDismissListener (RecordAudioActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // only close dialog
    }
}
