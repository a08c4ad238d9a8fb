/*
 * A DialogFragment that shows the Dialog handed to its factory and relays cancel events to an
 * optional listener. The factory rejects a null dialog, clears that dialog's own cancel and
 * dismiss listeners, and stores the dialog and the listener. onCreateDialog then returns the
 * stored dialog.
 */
package com.google.android.gms.common;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;

public class b_2 extends DialogFragment
{
    private Dialog a;
    private DialogInterface.OnCancelListener a_4;
    
    public b_2()
    {
        a = null;
        a_4 = null;
    }
    
    public static b_2 a(Dialog dialog)
    {
        return a(dialog, null);
    }
    
    public static b_2 a(Dialog dialog, 
            DialogInterface.OnCancelListener cancelListener)
    {
        b_2 errorDialog = new b_2();
        Dialog dialog2 = Preconditions.checkNotNull(dialog, 
                "Cannot display null dialog");
        // These are cleared so that the dialog carries no listeners of its own. DialogFragment
        // installs its own callbacks, which reach onCancel below.
        dialog2.setOnCancelListener(null);
        dialog2.setOnDismissListener(null);
        errorDialog.a = dialog2;
        if (cancelListener != null) {
            errorDialog.a_4 = cancelListener;
        }
        return errorDialog;
    }
    
    @Override
    public void onCancel(final DialogInterface dialogInterface) {
        if (a_4 != null) {
            a_4.onCancel(dialogInterface);
        }
    }
    
    @Override
    public Dialog onCreateDialog(final Bundle bundle) {
        // A fragment made with the no-arg constructor has no dialog. setShowsDialog(false) stops
        // the fragment from trying to show it, and null is returned.
        if (a == null) {
            this.setShowsDialog(false);
        }
        return a;
    }
    
    @Override
    public void show(final FragmentManager fragmentManager, final String tag) {
        super.show(fragmentManager, tag);
    }
}
