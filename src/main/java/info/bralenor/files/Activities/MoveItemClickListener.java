package info.bralenor.files.Activities;

import android.content.DialogInterface;

import info.bralenor.files.dav.FileCommandParams;
import info.bralenor.files.models.FSItem;

class MoveItemClickListener implements DialogInterface.OnClickListener {
    final LocalBrowser browser;
    final FSItem item;
    final String targetPath;

    MoveItemClickListener(final LocalBrowser browser, final FSItem item, final String targetPath) {
        this.browser = browser;
        this.item = item;
        this.targetPath = targetPath;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // FileCommandParams fields are reused as arguments: message carries the source path and title
        // the destination.
        FileCommandParams result = new FileCommandParams();
        result.setMessage(item.getLocalPath());
        result.setTitle(targetPath);

        browser.fileExecutor.execute("kFILEMoveCommand", result, browser, browser);
    }
}
