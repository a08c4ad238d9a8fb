package info.bralenor.files.Activities;

import android.content.Intent;

class SharedUrlRunnable implements Runnable {
    final PublicShareReceiver receiver;
    final Intent intent;

    SharedUrlRunnable(PublicShareReceiver receiver, Intent intent) {
        this.receiver = receiver;
        this.intent = intent;
    }

    @Override
    public void run() {
        String url = this.intent.getStringExtra("sharedURL");
        // A missing sharedURL extra is skipped, so shareLink never receives null.
        if (url != null) {
            this.receiver.browser.shareLink(url);
        }
    }
}
