/*
 * Reports upload progress from a file stream. After each buffered read it posts the percentage of
 * totalLength read so far, together with the file name, to the given handler. It aborts with an
 * IOException once the owning UploadTask is cancelled.
 */
package info.bralenor.files.upload;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

class ProgressFileInputStream extends FileInputStream
{
	final UploadTask task;
	private Handler progressHandler = null;
	private long totalLength = 0;
	private long bytesRead = 0;
	private String fileName = "";

	public ProgressFileInputStream(UploadTask task, File f, long length, Handler progressHandler) throws FileNotFoundException {
		super(f);
		this.task = task;
		this.fileName = f.getName();
		this.totalLength = length;
		this.progressHandler = progressHandler;
	}

	@Override
	public synchronized int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {

		// call super method
		int bytes = super.read(buffer, byteOffset, byteCount);
		this.bytesRead+=bytes;
		// calculate the percent bytes transloaded.
		float percent = (float)this.bytesRead/this.totalLength * 100;

		Message msg = new Message();
		msg.arg1 = (int)percent;
		msg.obj = this.fileName;
		// send the message
		this.progressHandler.sendMessage(msg);

		// The check comes after the message is sent, so the last chunk read is still reported
		// before the abort.
		if(task.isCancelled()){
			// cancel the task
			throw new IOException();
		}

		return bytes;
	}
}
