/*
 * Updates the owner's progress dialog from download Messages: arg1 is a percentage or -1, and obj
 * is the file name shown under the downloading text. It is created without a Looper, so it handles
 * messages on the thread that built it.
 */
package info.bralenor.files.dav2;

import android.os.Handler;
import android.os.Message;

import info.bralenor.files.R;

class DownloadResourceProgressHandler extends Handler {
    final DownloadResourceCommand owner;

    DownloadResourceProgressHandler(DownloadResourceCommand ref) {
        owner = ref;
    }

    @Override
    public void handleMessage(Message message) {
        final int progress=message.arg1;
        // obj is cast to String, so any other object throws ClassCastException.
        final String destinationFileName=(String)message.obj;

        // arg1 of -1 is a sentinel; arg2 then carries a size, shown with a " kB" suffix.
        if (progress==-1) {
            // Nothing here switches back to determinate, so later numeric updates keep an
            // indeterminate bar.
            if (!owner.progressDialog.isIndeterminate())
                owner.progressDialog.setIndeterminate(true);
            // The value is shown as given, with no conversion, so the sender must already send
            // kilobytes.
            final int size=message.arg2;

			/*
             * A progress of -1 switches the bar to indeterminate and shows
			 * the reported size instead.
			 */
            String downloadString=owner.progressDialog.getContext().getString(R.string.msg_downloading)+"\n"+destinationFileName+"\n"+size+" kB";
            owner.progressDialog.setMessage(downloadString);
        }
        else {
            // Progress is applied as is against the dialog's max, which is left at its default of
            // 100.
            owner.progressDialog.setProgress(progress);
            owner.progressDialog.setMessage(owner.progressDialog.getContext().getString(R.string.msg_downloading)+
                    "\n"+destinationFileName);
        }
    }
};
