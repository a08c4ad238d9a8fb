/*
 * Cancel button action for the single-download dialog, working through the owner's package-visible
 * task, cancelled flag, progressDialog and activity.
 */
package info.bralenor.files.dav2;

import android.content.DialogInterface;

class DownloadResourceCancelListener implements DialogInterface.OnClickListener {
    final DownloadResourceCommand owner;

    DownloadResourceCancelListener(DownloadResourceCommand ref) {
        owner = ref;
    }

    @Override
    public void onClick(DialogInterface di, int which) {
        // Before execute has created the task, the button does nothing.
        if (owner.task!=null) {
            // The flag is set before cancelling so the error the cancel provokes is dropped in
            // onError.
            owner.cancelled=true;
            owner.task.cancel(true);
            // The dialog is closed here directly, but only while it is showing and the activity is
            // not finishing.
            if (owner.progressDialog != null
                    && owner.progressDialog.isShowing()
                    && owner.activity != null
                    && !owner.activity.isFinishing()) {
                owner.progressDialog.dismiss();
            }
        }
    }
};
