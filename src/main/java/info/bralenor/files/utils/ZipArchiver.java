/*
 * Zips a file or folder tree, and unpacks a ZIP archive into a folder named after it while
 * skipping entries that would escape that folder. Both override CancelableTask, and extract reads
 * the inherited active flag between entries, so a cancellation stops it after the entry in
 * progress. Errors are printed, and extract then returns null.
 */
package info.bralenor.files.utils;

import info.bralenor.files.models.AppModel;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

public class ZipArchiver extends CancelableTask {


	@Override
	public void compress(String input, String outputPath) {
		try {
			AppModel.getInstance();
			// The archive is written to outputPath/<input name>.zip.
			String zipPath = outputPath + "/" + StringUtil.getFileNameFromPath(input) + ".zip";
			ArrayList files = BitmapUtils.listFiles(input);
			File archive = new File(zipPath);
			FileOutputStream fout = new FileOutputStream(archive);
			ZipOutputStream zout = new ZipOutputStream(fout);
			for (String filePath : (ArrayList<String>) files) {
				
				// Entry names are each listed path with input and one separator removed, so
				// "/s/docs/a/b.txt" under "/s/docs" becomes "a/b.txt". A single-file input is
				// stored under its own name.
				String containedFilename = filePath.equals(input) ? StringUtil.getFileNameFromPath(input) : filePath.substring(input.length() + 1);
				
				ZipEntry ze = new ZipEntry(containedFilename);
				zout.putNextEntry(ze);
				
				BufferedInputStream in = new BufferedInputStream(new FileInputStream(filePath));
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) != -1) {
					zout.write(buf, 0, len);
				}
				zout.flush();
				zout.closeEntry();
				in.close();
			}

			zout.flush();
			zout.close();
			fout.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
	}



	@Override
	public String extract(String input, String outputDir) {
		String path = null;
		try {
			AppModel.getInstance();
			String extractionDirName = StringUtil.getFileBaseName(input);
			path = StringUtil.joinPath(outputDir, extractionDirName);
			new File(path).mkdirs();
			ZipFile zipFile = new ZipFile(input);
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements() && active) {
				ZipEntry entry = entries.nextElement();
				String extfile = null;
				// A name that already starts with "/" is appended directly, because that slash
				// already separates it from path.
				if (entry.getName().startsWith("/")) {
					extfile = path + entry.getName();
				} else {
					extfile = StringUtil.joinPath(path, entry.getName());
				}

				// skip entries that would land outside the extraction directory
				if (!new File(extfile).getCanonicalPath().startsWith(new File(path).getCanonicalPath() + File.separator)) {
					continue;
				}

				// Entries ending in "/" are folders and are only created.
				if (extfile.endsWith("/")) {
					File newdir = new File(extfile);
					newdir.mkdirs();
				} else {
					// Parent folders are created first because a file entry can come before, or
					// without, its folder entry.
					String parent = StringUtil.getParentPath(extfile);
					File parentFile = new File(parent);
					parentFile.mkdirs();
					InputStream is;
					is = zipFile.getInputStream(entry);
					FileOutputStream fos = new FileOutputStream(new File(extfile));

					int count = 0;
					byte[] buf = new byte[4048];
					while ((count = is.read(buf)) > 0) {
						fos.write(buf, 0, count);
					}

					fos.close();
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
			path = null;
		}
		return path;
	}
}
