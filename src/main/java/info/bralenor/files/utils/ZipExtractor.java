package info.bralenor.files.utils;

import info.bralenor.files.dav.ProgressListener;
import info.bralenor.files.dav.archive.task.UncompressTask;
import info.bralenor.files.models.AppModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;

public class ZipExtractor extends CancelableTask {


    private static final String TAG = "RARZipperUtil";

    private ProgressListener listener = null;
    private UncompressTask monitor = null;

    public ZipExtractor(ProgressListener listner, UncompressTask monitor) {
        this.listener = listner;
        this.monitor = monitor;
    }

    @Override
    public void process(String source, String dest) {

    }

    private static boolean isInsideDir(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
    }

    @Override
    public String transform(String zipFilePath, String workDir) {
        try {
            AppModel appModel = AppModel.getInstance();
            String baseName = StringUtil.getFileBaseName(zipFilePath);
            String contentDir = StringUtil.joinPath(workDir, baseName);
            File fileDir = new File(contentDir);

            fileDir.mkdirs();

            File contentHome = new File(contentDir);
            contentHome.mkdirs();

            a.a.a.a_2 zipFile = new a.a.a.a_2(new File(zipFilePath));
            List<a.a.a.e.g> zipEntries = zipFile.a_5();
            Iterator<a.a.a.e.g> iter = zipEntries.iterator();

            int entryProcessed = 0;
            int size = zipEntries.size();
            int prevProgress = -1;

            while (iter.hasNext() && active) {
                final a.a.a.e.g localFileHeader = iter.next();
                String entryName = localFileHeader.a_12();
                entryName = entryName.replace("\\\\", "/");
                entryName = entryName.replace("\\", "/");
                entryName = entryName.replace("\r", "");
                String destFile = contentDir + "/" + entryName;

                if (isInsideDir(contentHome, new File(destFile))) {
                    String parentPath = StringUtil.getParentPath(destFile);
                    File parentDir = new File(parentPath);
                    parentDir.mkdirs();

                    if (localFileHeader.m()) {
                        File entryFile = new File(destFile);
                        entryFile.mkdirs();
                    } else {
                        File entryFile = new File(destFile);

                        try {
                            FileOutputStream out = new FileOutputStream(entryFile);
                            zipFile.a(localFileHeader, out);
                            out.close();
                        }catch(Exception e){
                        }
                    }
                }

                if(listener != null){
                    int currentProgress = 0;
                    currentProgress = (int)(((float)entryProcessed / (float)size) * 100);
                    if (prevProgress != currentProgress) {
                        listener.onProgress("", size, entryProcessed, currentProgress);
                    }
                    prevProgress = currentProgress;
                }

                entryProcessed++;
                if(monitor != null) {
                    if (monitor.isCancelled()) {
                        active = false;
                    }
                }

            }
            return contentDir;

        } catch (IOException e) {
            e.printStackTrace();
        } catch (a.a.a.c.a_2 zipException) {
            zipException.printStackTrace();
        }
        return null;
    }

}
