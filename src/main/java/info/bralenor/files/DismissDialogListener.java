package info.bralenor.files;

import android.content.DialogInterface;

/**
 * Empty body: a click here changes nothing in nav.
 */
class DismissDialogListener implements DialogInterface.OnClickListener {
    final WebDAVNav nav;

    DismissDialogListener(WebDAVNav nav) {
        this.nav = nav;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
    }
}
