package info.bralenor.files.Activities;

import android.content.DialogInterface;

class RemoteBrowserExitListener implements DialogInterface.OnClickListener {
    final RemoteBrowser browser;

    RemoteBrowserExitListener(RemoteBrowser browser) {
        this.browser = browser;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Same effect as RemoteBrowserFinishListener: the click finishes the browser activity.
        this.browser.finish();
    }
}
