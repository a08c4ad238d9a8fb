/*
 * Performs the copy command: execute matches the name kFILECopyCommand, shows a please-wait dialog
 * and runs a CopyTask that calls back into this object. When the task finishes, onResult or
 * onError dismisses the dialog and passes the result or error to the CommandListener under the
 * stored command name. An unrecognised name is rejected at once with error code 0 and the
 * unknown-error message.
 */
package info.bralenor.files.commands.progress;

import android.app.ProgressDialog;
import android.content.Context;

import info.bralenor.files.R;
import info.bralenor.files.callback.ResultCallback;
import info.bralenor.files.dav.FileCommandParams;
import info.bralenor.files.dav.FileCommand;
import info.bralenor.files.dav.commands.CommandListener;
import info.bralenor.files.dav.commands.tasks.CopyTask;

public class CopyCommandHandler extends FileCommand implements ResultCallback {

    private ProgressDialog dialog = null;
    private CommandListener callback = null;
    private String directory = "";
    private String command = "";
    
    public CopyCommandHandler(Context context, CommandListener callback) {
        this.callback = callback;
        this.dialog = new ProgressDialog(context);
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
    public void onStatus(String status) {
    }

    @Override
    public void execute(String name, FileCommandParams params) {
        if (name.equals("kFILECopyCommand")) {
            // Kept for the callbacks, which report under this name rather than receiving it from
            // the task.
            this.command = name;
            dialog.setMessage(dialog.getContext().getString(R.string.msg_please_wait));
            dialog.show();
            // The path is passed as the first task argument and the target as the second.
            new CopyTask(this).execute(new String[] { params.getPath(), params.getTarget() });
        }
        else {
            this.callback.onCommandError(name, 0, this.dialog.getContext().getString(R.string.msg_unknown_error) );
        }
    }
    @Override
    public void onResult(Object object) {
        // Assumes the task's result is an Integer; another type throws ClassCastException.
        this.reportResult( (Integer) object);
    }
}
