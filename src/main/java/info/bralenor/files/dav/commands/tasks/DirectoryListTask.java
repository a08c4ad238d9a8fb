/*
 * Background listing of the folder params[0], returning an ArrayList of FSItem sorted by
 * FolderFirstComparator.
 */
package info.bralenor.files.dav.commands.tasks;

import info.bralenor.files.callback.ResultCallback;
import info.bralenor.files.models.FSItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * Lists a local folder as FSItems (folders first, then files, each by name).
 */
public class DirectoryListTask extends FileTask {

    public DirectoryListTask(ResultCallback callback) {
        super(callback);
    }

    @Override
    protected Object work(String[] params) throws IOException {
        File dir = new File(params[0]);
        File[] files = dir.listFiles();
        // listFiles returns null when the path is not a folder or cannot be read; an empty folder
        // gives an empty list instead.
        if (files == null) return fail(404, "Cannot read " + params[0]);
        Arrays.sort(files, new FolderFirstComparator());
        ArrayList<FSItem> items = new ArrayList<FSItem>();
        for (File f : files) {
            // Folders get size 0 and files their byte length, as a Double.
            items.add(new FSItem(f.getName(), f.isDirectory() ? "NSFileTypeDirectory" : "NSFileTypeRegular",
                    f.getAbsolutePath(), new Date(f.lastModified()), Double.valueOf(f.isDirectory() ? 0 : f.length())));
        }
        return items;
    }
}
