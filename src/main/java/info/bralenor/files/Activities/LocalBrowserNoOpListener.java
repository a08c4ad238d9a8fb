/*
 * Dialog button handler tied to a LocalBrowser. An AlertDialog closes after a button click on its
 * own, so the empty body still dismisses the dialog.
 */
package info.bralenor.files.Activities;

import android.content.DialogInterface;

/**
 * Button that only closes its dialog; clicking it changes nothing else.
 */
class LocalBrowserNoOpListener implements DialogInterface.OnClickListener {
    final LocalBrowser browser;

    LocalBrowserNoOpListener(final LocalBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // no-op
    }
}
