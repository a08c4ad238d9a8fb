/*
 * Empty button handler for a SettingsEdit dialog; pressing the button only closes the dialog.
 */
package info.bralenor.files.Activities;

import android.content.DialogInterface;

class SettingsDismissListener implements DialogInterface.OnClickListener {
    final SettingsEdit edit;

    SettingsDismissListener(SettingsEdit edit) {
        this.edit = edit;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
