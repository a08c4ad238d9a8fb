/*
 * Locks the activity behind a PIN. While the dialog exists the activity's root layout is hidden,
 * and only a matching PIN, checked by PinAcceptListener, shows it again. Cancel or too many wrong
 * tries dismisses the dialog with unlocked still false, so a caller checks isUnlocked after
 * dismissal.
 */
package info.bralenor.files.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import info.bralenor.files.R;

public class PinDialog extends Dialog
{
    View rootLayout = null;
    private Context context = null;
    boolean unlocked = false;
    EditText pinField = null;
    String pin = null;
    private int failedAttempts = 0;
    
    public PinDialog (Context context, String pin)
    {
    	super(context);
    	this.context = context;
    	// The context must be an Activity, or this cast throws; a missing root_layout view leaves
    	// rootLayout null, and then nothing is hidden.
    	rootLayout = ((Activity)context).findViewById(R.id.root_layout);
    	this.pin = pin;
    	unlocked = false;
    	failedAttempts = 0;
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        
        // set the main view
        this.setTitle(R.string.title_pinlock_pin);
        this.setContentView( R.layout.pin_dialog );
        
        if (rootLayout != null)
        	rootLayout.setVisibility(View.GONE);
        
        pinField = (EditText)findViewById( R.id.pinCode );
        // Accepts digits and a decimal point, but no sign.
        pinField.setKeyListener(DigitsKeyListener.getInstance(false, true));
        pinField.setOnFocusChangeListener(new PinFocusListener(this));
        
        Button acceptButton = (Button)findViewById( R.id.acceptPinButton );
        acceptButton.setOnClickListener( new PinAcceptListener(this) );

        Button cancelButton = (Button)findViewById( R.id.cancelButton );
        cancelButton.setOnClickListener( new PinCancelListener(this) );
    }
    
    public boolean isUnlocked()
    {
    	return this.unlocked;
    }
    
    final void onIncorrectPin()
	{
		failedAttempts++;
		// Wrong tries one to five show an error alert and keep the dialog open; the sixth wrong
		// PIN closes it with no alert and unlocked still false.
		if(failedAttempts > 5)
			this.dismiss();
		else
		{
			final AlertDialog dialog = new AlertDialog.Builder(context, R.style.AlertDialogStyle ).create();

			dialog.setTitle(context.getString( R.string.title_error ));
			dialog.setMessage(context.getString( R.string.msg_incorrect_pin ) );
			dialog.setIcon( android.R.drawable.ic_dialog_alert );

			dialog.setButton( AlertDialog.BUTTON_POSITIVE,
							  context.getString( R.string.button_ok ),
							  new PinErrorOkListener(this) );

			dialog.show();
		}
	}
}
