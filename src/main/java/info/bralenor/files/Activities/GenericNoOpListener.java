/*
 * Empty click handler for a generic viewer dialog button; clicking it runs no code of its own.
 */
package info.bralenor.files.Activities;

import android.content.DialogInterface;

class GenericNoOpListener implements DialogInterface.OnClickListener {
    final GenericViewActivity activity;

    GenericNoOpListener(GenericViewActivity genericViewActivity)
    {
        this.activity = genericViewActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
    }
}
