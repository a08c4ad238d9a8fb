/*
 * Copies progress values posted as message.arg1 into the owning command's progress dialog, on the
 * thread whose looper this handler is bound to.
 */
package info.bralenor.files.dav2;

import android.os.Handler;
import android.os.Message;

class DeleteStackProgressHandler extends Handler {
    final DeleteStackCommand owner;

    DeleteStackProgressHandler(DeleteStackCommand ref) {
        owner=ref;
    }

    @Override
    public void handleMessage(Message message) {
        final int progress=message.arg1;

        owner.progressDialog.setProgress(progress);
    }
};
