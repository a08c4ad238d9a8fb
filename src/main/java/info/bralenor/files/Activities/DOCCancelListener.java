package info.bralenor.files.Activities;

import android.content.DialogInterface;

/**
 * Dialog click handler that does nothing, whichever button was pressed.
 */
class DOCCancelListener implements DialogInterface.OnClickListener {

    final DOCViewActivity activity;

    DOCCancelListener(DOCViewActivity docViewActivity) {
        activity = docViewActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {

    }
}
