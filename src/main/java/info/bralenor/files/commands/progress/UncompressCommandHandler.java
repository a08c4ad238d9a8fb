/*
 * Runs the uncompress command with an UncompressTask behind a horizontal progress dialog that the
 * user can cancel. The constructor sets up the dialog, its cancel button (a CancelClickListener)
 * and a ProgressMessageHandler, and both helpers reach back into this object's dialog and task
 * fields. For kFILEUncompressCommand only, execute shows the dialog and starts the task with the
 * path, the target and the progress handler. onResult or onError then dismisses the dialog and
 * informs the CommandListener; after a cancel, the button has already closed the dialog and
 * onCancelled reports nothing.
 */
package info.bralenor.files.commands.progress;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import info.bralenor.files.R;
import info.bralenor.files.callback.ResultCallback;
import info.bralenor.files.dav.FileCommandParams;
import info.bralenor.files.dav.FileCommand;
import info.bralenor.files.dav.commands.CommandListener;
import info.bralenor.files.dav.commands.tasks.UncompressTask;

public class UncompressCommandHandler extends FileCommand implements ResultCallback {
    /**
     * Package-private so CancelClickListener and ProgressMessageHandler can update or dismiss it.
     */
    ProgressDialog dialog = null;
    private CommandListener callback = null;
    private String directory = "";
    private String command = "";
    private Handler progressHandler = null;
    /**
     * Package-private so CancelClickListener can cancel it. It stays null until execute starts a
     * task.
     */
    UncompressTask task = null;

    public UncompressCommandHandler(Context context, CommandListener callback) {
        this.callback = callback;
        this.dialog = new ProgressDialog(context);
        this.dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.dialog.setMessage(context.getString(R.string.msg_please_wait));
        // Back presses and outside touches cannot close the dialog, so the cancel button is the
        // user's only way to stop the task.
        this.dialog.setCancelable(false);
        this.dialog.setCanceledOnTouchOutside(false);
        this.dialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.button_cancel), new CancelClickListener(this));
        this.progressHandler = new ProgressMessageHandler(this);
    }

    @Override
    public void onStatus(String status) {

    }

    public void reportResult(Integer result) {
        dialog.dismiss();
        callback.onCommandResult(command, result);
    }

    @Override
    public void onError(int code, String message) {
        dialog.dismiss();
        callback.onCommandError(command, code, message);
    }

    @Override
    public void onCancelled(String message) {
        // Cancelled from the dialog's button, which already closed the dialog: nothing to report.
    }

    @Override
    public void execute(String name, FileCommandParams params) {
        if (name.equals("kFILEUncompressCommand")) {
            this.command = name;
            // Resets text that ProgressMessageHandler may have replaced with extraction counts
            // during an earlier run.
            dialog.setMessage(dialog.getContext().getString(R.string.msg_please_wait));
            dialog.show();
            task = new UncompressTask(this, progressHandler);
            task.execute(new String[] { params.getPath(), params.getTarget() });
        }
        else {
            this.callback.onCommandError(name, 0, this.dialog.getContext().getString(R.string.msg_unknown_error) );
        }
    }

    @Override
    public void onResult(Object object) {
        this.reportResult( (Integer) object);
    }
}
