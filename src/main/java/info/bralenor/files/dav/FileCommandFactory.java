/*
 * Keeps one process-wide instance that holds the local root folder. For each call it creates a new
 * handler picked by command name, gives it that root, and runs it with the caller's parameters and
 * listener. Unknown names go straight to the listener's error method with code 0, and no handler
 * is created. Until setPath is called, handlers get an empty root.
 */
package info.bralenor.files.dav;

import android.content.Context;

import info.bralenor.files.commands.progress.CompressCommandHandler;
import info.bralenor.files.commands.progress.CopyCommandHandler;
import info.bralenor.files.commands.progress.CreateFolderCommandHandler;
import info.bralenor.files.commands.progress.DeleteCommandHandler;
import info.bralenor.files.commands.progress.DirectoryListCommandHandler;
import info.bralenor.files.commands.progress.MoveCommandHandler;
import info.bralenor.files.commands.progress.RenameCommandHandler;
import info.bralenor.files.commands.progress.UncompressCommandHandler;
import info.bralenor.files.dav.commands.CommandListener;

/**
 * Runs local file commands by name through the commands/progress handlers.
 */
public class FileCommandFactory {

    private static FileCommandFactory instance = null;
    /**
     * Read at each execute, so a new root applies only to commands started after setPath.
     */
    private String path = "";

    public static synchronized FileCommandFactory getInstance() {
        if (instance == null) instance = new FileCommandFactory();
        return instance;
    }

    public void setPath(String localRoot) {
        this.path = localRoot;
    }

    /**
     * The handler's execute is called on the calling thread; whether the work continues in the
     * background depends on the handler.
     */
    public void execute(String name, FileCommandParams params, Context ctx, CommandListener listener) {
        FileCommand command;
        if ("kFILEDirectoryListCommand".equals(name)) command = new DirectoryListCommandHandler(ctx, listener);
        else if ("kFILECreateFolderCommand".equals(name)) command = new CreateFolderCommandHandler(ctx, listener);
        else if ("kFILECopyCommand".equals(name)) command = new CopyCommandHandler(ctx, listener);
        else if ("kFILEMoveCommand".equals(name)) command = new MoveCommandHandler(ctx, listener);
        else if ("kFILERenameCommand".equals(name)) command = new RenameCommandHandler(ctx, listener);
        else if ("kFILEDeleteCommand".equals(name)) command = new DeleteCommandHandler(ctx, listener);
        else if ("kFILECompressCommand".equals(name)) command = new CompressCommandHandler(ctx, listener);
        else if ("kFILEUncompressCommand".equals(name)) command = new UncompressCommandHandler(ctx, listener);
        else {
            listener.onCommandError(name, 0, "Unknown command " + name);
            return;
        }
        // Set before execute because handlers read it while running, for example to leave out ".."
        // at the root.
        command.setRootPath(path);
        command.execute(name, params);
    }
}
