/*
 * Opens a prompt that asks for a new file name for the current recording, prefilled with the name
 * taken from the activity's filePath.
 */
package info.bralenor.files.Activities;

import android.view.View;

import info.bralenor.files.R;
import info.bralenor.files.utils.StringUtil;
import info.bralenor.files.views.PromptDialog;

class RenameRecordingClickListener implements View.OnClickListener {
    final RecordAudioActivity activity;

    RenameRecordingClickListener(RecordAudioActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        String title = this.activity.getString(R.string.title_new_filename);
        String message = this.activity.getString(R.string.msg_new_filename);

        // The activity is passed for both of the first two arguments, together with the "FILENAME"
        // string and the localized title and message.
        PromptDialog dialog = new PromptDialog(this.activity, this.activity, "FILENAME", title, message);
        dialog.setPositiveButtonText(this.activity.getString(R.string.button_change));

        String currentName = StringUtil.getFileNameFromPath(this.activity.filePath);
        dialog.setHint(currentName);
        // The current name serves as both hint and starting text, so clearing the field still
        // shows the old name.
        dialog.setInputText(currentName);
        dialog.show();
    }
}
