/*
 * Shows a new "please wait" progress dialog and stores it in the activity's progressDialog field,
 * replacing any earlier one, for GenericHideProgressRunnable to dismiss later.
 */
package info.bralenor.files.Activities;

import android.app.ProgressDialog;

import info.bralenor.files.R;

class GenericShowProgressRunnable implements Runnable {
    final GenericViewActivity activity;

    GenericShowProgressRunnable(GenericViewActivity genericViewActivity)
    {
        this.activity = genericViewActivity;
    }

    @Override
    public void run()
    {
        this.activity.progressDialog = new ProgressDialog(this.activity);
        this.activity.progressDialog.setMessage(this.activity.progressDialog.getContext().getString(R.string.msg_please_wait));
        this.activity.progressDialog.show();
    }
}
