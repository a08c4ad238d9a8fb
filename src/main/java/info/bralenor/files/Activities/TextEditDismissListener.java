/*
 * Empty click handler for a text editor dialog button; clicking it runs no code of its own.
 */
package info.bralenor.files.Activities;

import android.content.DialogInterface;

class TextEditDismissListener implements DialogInterface.OnClickListener {
    final TextEditActivity activity;

    TextEditDismissListener(TextEditActivity textEditActivity) {
        this.activity = textEditActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
    }
}
