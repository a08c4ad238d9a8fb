package info.bralenor.files.Activities;

import android.content.DialogInterface;

class SlideShowDismissListener implements DialogInterface.OnClickListener {
    final SlideShowActivity activity;

    SlideShowDismissListener(SlideShowActivity activity) {
        this.activity = activity;
    }

    /**
     * The click handler has an empty body, so pressing this button runs no code.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
