/*
 * Dialog button handler that closes the text editor activity by calling finish() when the button
 * is clicked.
 */
package info.bralenor.files.Activities;

import android.content.DialogInterface;

class TextEditFinishListener implements DialogInterface.OnClickListener {
    final TextEditActivity activity;

    TextEditFinishListener(TextEditActivity textEditActivity) {
        this.activity = textEditActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        this.activity.finish();
    }
}
