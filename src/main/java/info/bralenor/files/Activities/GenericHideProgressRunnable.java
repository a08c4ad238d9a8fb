/*
 * Dismisses the generic viewer's progress dialog and clears the field, so a second run, or one
 * with no dialog shown, does nothing.
 */
package info.bralenor.files.Activities;

class GenericHideProgressRunnable implements Runnable {
    final GenericViewActivity activity;

    GenericHideProgressRunnable(GenericViewActivity genericViewActivity)
    {
        this.activity = genericViewActivity;
    }

    @Override
    public void run()
    {
        if (this.activity.progressDialog != null) {
            this.activity.progressDialog.dismiss();
            this.activity.progressDialog = null;
        }
    }
}
