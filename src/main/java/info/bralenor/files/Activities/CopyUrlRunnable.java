/*
 * Copies a share URL carried in a broadcast intent to the system clipboard as a URI clip and
 * confirms with a short toast. PublicShareReceiver posts it to the browser's handler when the copy
 * broadcast arrives.
 */
package info.bralenor.files.Activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

class CopyUrlRunnable implements Runnable {
    final PublicShareReceiver receiver;
    final Intent intent;

    CopyUrlRunnable(PublicShareReceiver receiver, Intent intent) {
        this.receiver = receiver;
        this.intent = intent;
    }

    @Override
    public void run() {
        // Precondition: the intent carries a sharedURL string extra, which is parsed as is.
        Uri uri = Uri.parse(this.intent.getStringExtra("sharedURL"));
        ((ClipboardManager) this.receiver.browser.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newUri(this.receiver.browser.getContentResolver(), "URI", uri));
        // The browser activity is the context for both the clipboard service and the toast.
        Toast.makeText(this.receiver.browser, "Successfully copied!", Toast.LENGTH_SHORT).show();
    }
}
