/*
 * Handles PinDialog's cancel button: it leaves the dialog locked and dismisses it without showing
 * the root layout again.
 */
package info.bralenor.files.dialogs;

import android.view.View;

class PinCancelListener implements android.view.View.OnClickListener
{
    final PinDialog dialog;

    PinCancelListener(PinDialog dialog)
    {
      super();
      this.dialog = dialog;
    }

    public void onClick(View v)
    {
    	dialog.unlocked = false;
    	dialog.dismiss();
    }
}
