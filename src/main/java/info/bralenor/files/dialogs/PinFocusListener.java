/*
 * When the PIN field gains focus, asks PinDialog's window to keep the soft keyboard shown; losing
 * focus changes nothing.
 */
package info.bralenor.files.dialogs;

import android.view.View;
import android.view.WindowManager;

class PinFocusListener implements View.OnFocusChangeListener
{
    final PinDialog dialog;

    PinFocusListener(PinDialog dialog)
    {
      super();
      this.dialog = dialog;
    }

    public void onFocusChange(View view, boolean hasFocus)
	{
    	if (hasFocus)
    	{
    		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    	}
		
	}
}
