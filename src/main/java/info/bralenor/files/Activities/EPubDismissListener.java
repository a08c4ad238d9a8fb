/*
 * Empty click handler for an ePub viewer dialog button; clicking it runs no code of its own.
 */
package info.bralenor.files.Activities;

import android.content.DialogInterface;

class EPubDismissListener implements DialogInterface.OnClickListener {

    final ePubViewActivity activity;

    EPubDismissListener(ePubViewActivity epubViewActivity) {
        activity = epubViewActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {

    }
}
