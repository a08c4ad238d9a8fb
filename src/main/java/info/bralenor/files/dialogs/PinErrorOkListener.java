/*
 * Serves as the OK handler of the alert that onIncorrectPin shows; the alert closes itself on the
 * click, leaving PinDialog open.
 */
package info.bralenor.files.dialogs;

import android.content.DialogInterface;

class PinErrorOkListener implements android.content.DialogInterface.OnClickListener
{
    final PinDialog dialog;

    PinErrorOkListener(PinDialog dialog)
    {
      super();
      this.dialog = dialog;
    }

    public void onClick( DialogInterface dialogInterface, int i )
	{
	}
}
