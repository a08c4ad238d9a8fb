/*
 * Creates a folder, or an empty file when the mode asks for one, through a CreateFolderTask run
 * behind a please-wait dialog. execute accepts only kFILECreateFolderCommand. It records the name,
 * shows the dialog, sets up the task from params and starts it with the path alone. The task
 * reports back through onResult or onError, which close the dialog and notify the CommandListener;
 * a wrong name yields error code 0 with the unknown-error string.
 */
package info.bralenor.files.commands.progress;

import android.app.ProgressDialog;
import android.content.Context;

import info.bralenor.files.R;
import info.bralenor.files.callback.ResultCallback;
import info.bralenor.files.dav.FileCommandParams;
import info.bralenor.files.dav.FileCommand;
import info.bralenor.files.dav.commands.CommandListener;
import info.bralenor.files.dav.commands.tasks.CreateFolderTask;

public class CreateFolderCommandHandler extends FileCommand implements ResultCallback {

    private ProgressDialog dialog = null;
    private CommandListener callback = null;
    private String directory = "";
    private String command = "";

    public CreateFolderCommandHandler(Context context, CommandListener callback) {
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
        if (name.equals("kFILECreateFolderCommand")) {
            this.command = name;
            dialog.setMessage(dialog.getContext().getString(R.string.msg_please_wait));
            dialog.show();
            // Held in a local so setCreateFile can be applied before the task is started;
            // getMode() must not return null, since intValue() is called on it.
            CreateFolderTask task = new CreateFolderTask(this);
            // A mode of exactly 2 makes the task create an empty file. Any other mode leaves it
            // creating a folder.
            if (params.getMode().intValue() == 2) {
                task.setCreateFile();
            }
            // Only the path is passed; the target is not used here.
            task.execute(new String[] { params.getPath() });
        }
        else {
            this.callback.onCommandError(name, 0, this.dialog.getContext().getString(R.string.msg_unknown_error) );
        }
    }
    @Override
    public void onResult(Object object) {
        // The Integer cast fixes the result type the task must deliver.
        this.reportResult((Integer) object);
    }
}
