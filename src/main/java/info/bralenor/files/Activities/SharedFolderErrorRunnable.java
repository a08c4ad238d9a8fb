package info.bralenor.files.Activities;

import android.content.Intent;

class SharedFolderErrorRunnable implements Runnable {
    final PublicShareReceiver receiver;
    final Intent intent;

    SharedFolderErrorRunnable(PublicShareReceiver receiver, Intent intent) {
        this.receiver = receiver;
        this.intent = intent;
    }

    @Override
    public void run() {
        // Passed straight to showErrorDialog; getStringExtra gives null when the extra is absent.
        String msg = this.intent.getStringExtra("errorMessage");
        this.receiver.browser.showErrorDialog(msg);
    }
}
