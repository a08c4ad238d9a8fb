/*
 * Runs on the looper of the thread that creates it. Each progress message from an upload becomes
 * label text and a bar position on UploadResourceCommand's dialog.
 */
package info.bralenor.files.dav2;

import android.os.Handler;
import android.os.Message;

import info.bralenor.files.R;

/**
 * Each message rewrites the text as the uploading label plus obj, then applies arg1 against the
 * default max of 100.
 */
class UploadResourceProgressHandler extends Handler {
    final UploadResourceCommand owner;

    UploadResourceProgressHandler(UploadResourceCommand ref) {
        owner = ref;
    }

    @Override
    public void handleMessage(Message message) {
        final int progress=message.arg1;
        // obj must be a String or null; a null obj shows as "null" under the label.
        final String source=(String)message.obj;

        owner.progressDialog.setMessage(owner.progressDialog.getContext().getString(R.string.msg_uploading)+
                "\n"+source);

        owner.progressDialog.setProgress(progress);
    }
};
