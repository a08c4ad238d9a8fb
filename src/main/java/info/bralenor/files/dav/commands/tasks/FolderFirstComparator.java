/*
 * Sort order for listings: any folder sorts before any file, so folder "zeta" comes before file
 * "alpha", and names compare case-insensitively.
 */
package info.bralenor.files.dav.commands.tasks;

import java.io.File;
import java.util.Comparator;

/**
 * Orders folders before files, each by name ignoring case.
 */
class FolderFirstComparator implements Comparator<File> {

    @Override
    public int compare(File a, File b) {
        if (a.isDirectory() != b.isDirectory()) {
            return a.isDirectory() ? -1 : 1;
        }
        return a.getName().compareToIgnoreCase(b.getName());
    }
}
