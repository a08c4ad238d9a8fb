/*
 * Lists a directory through a DirectoryListTask and passes the list to a CommandListener, adding a
 * ".." entry for directories that are not the root. execute stores the requested path, shows a
 * please-wait dialog and starts the task. When the task returns its list through onResult,
 * reportList dismisses the dialog, compares the stored path with the root path and, if they
 * differ, inserts the parent entry first. Errors dismiss the dialog and go to the listener, and an
 * unknown command name gets code 0 with the unknown-error text.
 */
package info.bralenor.files.commands.progress;

import android.app.ProgressDialog;
import android.content.Context;

import info.bralenor.files.R;
import info.bralenor.files.callback.ResultCallback;
import info.bralenor.files.dav.FileCommandParams;
import info.bralenor.files.dav.FileCommand;
import info.bralenor.files.dav.commands.CommandListener;
import info.bralenor.files.dav.commands.tasks.DirectoryListTask;
import info.bralenor.files.models.FSItem;
import info.bralenor.files.utils.StringUtil;

import java.util.ArrayList;

public class DirectoryListCommandHandler extends FileCommand implements ResultCallback {

    private ProgressDialog dialog = null;
    private CommandListener callback = null;
    /**
     * Set by execute and read by reportList, so it must name the directory that the current task
     * lists.
     */
    private String path = "";
    private String command = "";
    
    public DirectoryListCommandHandler(Context context, CommandListener callback) {
        this.callback = callback;
        this.dialog = new ProgressDialog(context);
    }

    /**
     * The list is changed in place and then handed on, so it must support adding at index 0.
     */
    public void reportList(ArrayList list) {
        dialog.dismiss();
        // The path counts as root only when it equals getRootPath() exactly; any other path,
        // including an empty one, gets a ".." entry.
        boolean isRootDir = this.path.equals(this.getRootPath());

        // Prepend a ".." entry pointing at the parent directory
        if (!isRootDir){
            FSItem parent = new FSItem();
            parent.setFileName("..");
            parent.setDavUri(StringUtil.getParentDirectory(this.path) );
            parent.setFileType("NSFileTypeDirectory");
            list.add(0, parent);
        }
        
        this.callback.onCommandResult(command, list);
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
        if (name.equals("kFILEDirectoryListCommand")) {
            this.command = name;
            dialog.setMessage(dialog.getContext().getString(R.string.msg_please_wait));
            dialog.show();
            this.path = params.getPath();
            new DirectoryListTask(this).execute(new String[] {params.getPath()});
        }
        else {
            this.callback.onCommandError(name, 0, this.dialog.getContext().getString(R.string.msg_unknown_error) );
        }
    }
    @Override
    public void onResult(Object object) {
        this.reportList( (ArrayList) object);
    }
}
