/*
 * Handles the accept button of ManualServerDialog: it marks the dialog accepted before dismissing
 * it, so code run on dismiss can read isAccepted.
 */
package info.bralenor.files.dialogs;

import android.view.View;

class ManualServerAcceptListener implements android.view.View.OnClickListener
{
    final ManualServerDialog dialog;

    ManualServerAcceptListener(ManualServerDialog dialog)
    {
      super();
      this.dialog = dialog;
    }

    public void onClick(View v)
    {
    	dialog.accepted = true;
    	dialog.dismiss();
    }
}
