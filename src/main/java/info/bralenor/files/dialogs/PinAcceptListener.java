/*
 * Checks the typed PIN against PinDialog's pin on accept: a match sets unlocked, shows the root
 * layout again and dismisses; a mismatch goes to onIncorrectPin.
 */
package info.bralenor.files.dialogs;

import android.view.View;

class PinAcceptListener implements android.view.View.OnClickListener
{
    final PinDialog dialog;

    PinAcceptListener(PinDialog dialog)
    {
      super();
      this.dialog = dialog;
    }

    public void onClick(View v)
    {
    	String getText = dialog.pinField.getText().toString();
    	if(getText.compareTo(dialog.pin) == 0)
    	{
    		dialog.unlocked = true;
    		if (dialog.rootLayout != null)
    			dialog.rootLayout.setVisibility(View.VISIBLE);
    		dialog.dismiss();
    	}
    	else
    	{
    		dialog.onIncorrectPin();
    	}
    }
}
