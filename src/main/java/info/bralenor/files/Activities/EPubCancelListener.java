package info.bralenor.files.Activities;

import android.content.DialogInterface;

/**
 * Dialog click handler that does nothing, whichever button was pressed.
 */
class EPubCancelListener implements DialogInterface.OnClickListener {

    final ePubViewActivity activity;

    EPubCancelListener(ePubViewActivity epubViewActivity) {
        activity = epubViewActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {

    }
}
