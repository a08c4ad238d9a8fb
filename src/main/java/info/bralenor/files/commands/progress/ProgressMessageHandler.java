/*
 * Turns messages posted to this handler into uncompress dialog updates, with arg1 as the total,
 * what as the count done and arg2 as the bar position; for example, what 3 and arg1 10 show
 * "Extracted 3 of 10".
 */
package info.bralenor.files.commands.progress;

import android.os.Handler;
import android.os.Message;

class ProgressMessageHandler extends Handler {

    final UncompressCommandHandler owner;

    ProgressMessageHandler(UncompressCommandHandler owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        int total = msg.arg1;
        int count = msg.what;
        int progress = msg.arg2;
        owner.dialog.setMessage("Extracted " + count + " of " + total);
        owner.dialog.setProgress(progress);
    }
}
