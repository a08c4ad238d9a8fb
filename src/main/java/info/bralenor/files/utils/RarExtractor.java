/*
 * Extracts a RAR archive with junrar into a folder named after the archive inside workDir. It
 * returns that folder, or null when opening or reading the archive fails. Entries are written one
 * by one while active holds; the UncompressTask monitor can clear active between entries. The
 * ProgressListener gets a percentage whenever it changes.
 */
package info.bralenor.files.utils;

import info.bralenor.files.dav.ProgressListener;
import info.bralenor.files.dav.commands.tasks.UncompressTask;
import info.bralenor.files.models.AppModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class RarExtractor extends CancelableTask {


    private static final String TAG = "RARZipperUtil";

    private ProgressListener listener = null;
    private UncompressTask monitor = null;

    public RarExtractor(ProgressListener listener, UncompressTask monitor) {
        this.listener = listener;
        this.monitor = monitor;
    }

    @Override
    public void compress(String source, String dest) {

    }

    /**
     * Canonical paths resolve ".." and links, and the separator suffix keeps "/w/book2/x" from
     * passing as inside "/w/book".
     */
    private static boolean isInsideDir(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
    }

    @Override
    public String extract(String archivePath, String workDir) {
        try {
            AppModel.getInstance();
            String baseName = StringUtil.getFileBaseName(archivePath);
            String contentDir = StringUtil.joinPath(workDir, baseName);
            File fileDir = new File(contentDir);

            fileDir.mkdirs();

            File contentHome = new File(contentDir);
            contentHome.mkdirs();

            com.github.junrar.Archive archive = new com.github.junrar.Archive(new File(archivePath));
            List<com.github.junrar.rarfile.FileHeader> headers = archive.getFileHeaders();
            Iterator<com.github.junrar.rarfile.FileHeader> iter = headers.iterator();

            int entryProcessed = 0;
            int size = headers.size();
            int prevProgress = -1;

            while (iter.hasNext() && active) {
                final com.github.junrar.rarfile.FileHeader localFileHeader = iter.next();
                String entryName = localFileHeader.getFileName();
                // The two-backslash sequence is replaced before single backslashes so it becomes
                // one slash: "img\\a.png" and "img\a.png" both give "img/a.png". Carriage returns
                // are dropped.
                entryName = entryName.replace("\\\\", "/");
                entryName = entryName.replace("\\", "/");
                entryName = entryName.replace("\r", "");
                String destFile = contentDir + "/" + entryName;

                // An entry that resolves outside the content folder, such as "../x", is not
                // written at all but still counts toward progress.
                if (isInsideDir(contentHome, new File(destFile))) {
                    String parentPath = StringUtil.getParentPath(destFile);
                    File parentDir = new File(parentPath);
                    parentDir.mkdirs();

                    if (localFileHeader.isDirectory()) {
                        File entryFile = new File(destFile);
                        entryFile.mkdirs();
                    } else {
                        File entryFile = new File(destFile);

                        // A failure writing one entry is caught here, and the loop moves on to the
                        // next entry.
                        try {
                            FileOutputStream out = new FileOutputStream(entryFile);
                            archive.extractFile(localFileHeader, out);
                            out.close();
                        }catch(Exception e){
                        }
                    }
                }

                if(listener != null){
                    int currentProgress = 0;
                    // The percentage counts entries finished before this one and is truncated:
                    // with 8 entries, the third report reads 2/8 = 25. Reporting only on change
                    // keeps a large archive to about one call per percent.
                    currentProgress = (int)(((float)entryProcessed / (float)size) * 100);
                    if (prevProgress != currentProgress) {
                        listener.onProgress("", size, entryProcessed, currentProgress);
                    }
                    prevProgress = currentProgress;
                }

                entryProcessed++;
                if(monitor != null) {
                    // Cancelling stops the loop before the next entry, and the partly filled
                    // folder is still returned.
                    if (monitor.isCancelled()) {
                        active = false;
                    }
                }

            }
            archive.close();
            return contentDir;

        } catch (IOException e) {
            e.printStackTrace();
        } catch (com.github.junrar.exception.RarException rarException) {
            rarException.printStackTrace();
        }
        return null;
    }

}
