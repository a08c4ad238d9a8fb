/*
 * Handles the cancel button of ManualServerDialog: it marks the dialog not accepted and dismisses
 * it.
 */
package info.bralenor.files.dialogs;

import android.view.View;

class ManualServerCancelListener implements android.view.View.OnClickListener
{
    final ManualServerDialog dialog;

    ManualServerCancelListener(ManualServerDialog dialog)
    {
      super();
      this.dialog = dialog;
    }

    public void onClick(View v)
    {
    	dialog.accepted = false;
    	dialog.dismiss();
    }
}
