package info.bralenor.files.upload;

import android.os.Handler;
import android.os.Message;

/**
 * a class inheriting from the handler to forward
 * the messages to a parent handler
 */
class MessageForwarder extends Handler {
	final UploadTask task;
	
	MessageForwarder(UploadTask task){
		this.task = task;
	}

	/**
	 * A new Message is built because the incoming one belongs to this dispatch and cannot be
	 * queued again. Only arg1 and obj are carried over.
	 */
	@Override
	public void handleMessage(Message msg) {
		// create a new message and copy the data
		Message copyMsg = new Message();
		copyMsg.arg1 = msg.arg1;
		copyMsg.obj = msg.obj;
		// forward the message
		this.task.commandProgressHandler.sendMessage(copyMsg);

	}
}
