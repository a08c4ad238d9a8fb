/*
 * Uploads one local file to a server folder under a horizontal progress dialog that has a Cancel
 * button and keeps the screen on. execute builds the destination URL from the target name and the
 * folder URL in the label, and trims a trailing slash from the local source path. It then encodes
 * the destination and starts an UploadTask with the local path, the URL and a progress handler. On
 * success, the listener receives the trimmed local path instead of the task's result. On error,
 * the status code picks a message from string resources or from fixed text.
 */
package info.bralenor.files.dav2;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import info.bralenor.files.R;
import info.bralenor.files.callbacks.CommandCallback;
import info.bralenor.files.callback.ResultCallback;
import info.bralenor.files.dav.DavCommand;
import info.bralenor.files.dav.RequestData;
import info.bralenor.files.upload.UploadTask;
import info.bralenor.files.utils.EncodingUtils;
import info.bralenor.files.utils.Logger;
import info.bralenor.files.utils.StringUtil;

import org.apache.http.HttpStatus;

import java.io.UnsupportedEncodingException;

/**
 * DAV command to upload a resource (file) to the server
 * 
 */
public class UploadResourceCommand extends DavCommand implements ResultCallback {

	/**
	 * Tag passed to Logger when an upload fails.
	 */
	private static final String LOG_TAG = "DAVResourceUploadCommand";

	/**
	 * Package-private so UploadResourceProgressHandler and UploadResourceCancelListener can reach them.
	 */
	ProgressDialog progressDialog = null;
	private CommandCallback listener = null;
	private String sourceUrl = "";
	private String command = "";
	private Handler handler = null;
	UploadTask task = null;
	private String localPath = null;
	/**
	 * Used to resolve the error strings in onError, which works whether or not the context is an
	 * activity.
	 */
	private Context context = null;
	/**
	 * Stays null when the context is not an AppCompatActivity, and then the dialog is not
	 * dismissed here.
	 */
	private AppCompatActivity activity = null;

	/**
	 * Creates the command.
	 * 
	 * @param context
	 *            the context in which the command is running
	 * @param listener
	 *            a command-callback listener for receiving results
	 */
	public UploadResourceCommand(Context context, CommandCallback listener) {
		super();
		this.listener = listener;
		this.context = context;

		if (context instanceof AppCompatActivity) {
			activity = (AppCompatActivity) context;
		}

		this.progressDialog = new ProgressDialog(context);
		this.progressDialog.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		this.progressDialog.setMessage(context
				.getString(R.string.msg_uploading));
		this.progressDialog.setCancelable(false);

		this.progressDialog.setButton(ProgressDialog.BUTTON_POSITIVE, context
				.getString(R.string.button_cancel),
				new UploadResourceCancelListener(this));
		this.handler = new UploadResourceProgressHandler(this);
	}

	@Override
	public void onResult(Object result) {
		// The Integer is not forwarded: the listener receives the stored local path instead.
		this.notifySuccess((Integer) result);
	}

	/**
	 * Any exception thrown while dismissing the dialog or inside the listener is caught and
	 * dropped, so it never reaches the caller of onResult.
	 */
	public void notifySuccess(Integer result) {

		try {

			if (this.progressDialog != null
					&& this.progressDialog.isShowing()
					&& this.activity != null
					&& !this.activity.isFinishing()) {
				this.progressDialog.dismiss();
			}

			if (this.listener != null) {
				this.listener.onCommandResult(this.command, this.localPath);
			}

		} catch (Exception ex) {

		}
	}

	@Override
	public void onProgress(String progress) {
		// Any progress callback closes the dialog, if it is showing and the activity is alive; the
		// progress text itself is not used.
		if (this.progressDialog != null
				&& this.progressDialog.isShowing()
				&& this.activity != null
				&& !this.activity.isFinishing()) {
			this.progressDialog.dismiss();
		}
	}

	@Override
	public void onError(int statusCode, String error) {

		if (this.progressDialog != null
				&& this.progressDialog.isShowing()
				&& this.activity != null
				&& !this.activity.isFinishing()) {
			this.progressDialog.dismiss();
		}

		Logger.log(LOG_TAG, "Upload command failed");

		// The status code decides the text whatever message came in. For example, 404 gives
		// msg_error_filesize_exceed_server, 403 gives msg_error_permission_upload_file, and 201
		// and 204 give msg_success_upload_file. Unlisted codes keep the incoming message.
		switch (statusCode) {
		case 404:
			error = this.context.getString(R.string.msg_error_filesize_exceed_server);
			break;

		case 403: 
			error = this.context.getString(R.string.msg_error_permission_upload_file);
			break; 
			
		case 201:
		case 204:
			error = this.context.getString(R.string.msg_success_upload_file);
			break;
			
		case HttpStatus.SC_BAD_GATEWAY:
			error = "The destination is located on a different server, which refuses to accept the resource.";
			break;
		case HttpStatus.SC_LOCKED:
			error = "The destination resource is locked.";
			break;
		case HttpStatus.SC_CONFLICT:
			error = "A resource cannot be created at the destination  until one or more intermediate folders are created.";
			break;
		case HttpStatus.SC_PRECONDITION_FAILED:
			error = "Unable to overwrite file";
			break;
		default:
			break;
		}

		this.listener.onCommandError(this.command, statusCode, error);
	}

	@Override
	public void execute(String command, RequestData data) {

		if (command.equals("kDAVUploadResourceCommand")) {

			this.command = command;
			this.progressDialog.show();

			// A new task is created for each execute; the handler it receives is the one built in
			// the constructor.
			this.task = new UploadTask(this, this.handler);
			this.task.setHttpClient(this.getHttpClient());
			String path = data.getTarget();
			String folderUrl = data.getLabel();

			// The dialog shows the target as it was given, before it is turned into a full URL.
			this.progressDialog.setMessage(this.progressDialog.getContext()
					.getString(R.string.msg_uploading) + "\n" + path);

			if (!path.startsWith("http")) {
				/* Relative path, build full path */
				if (data.getLabel().endsWith("/")) {
					path = folderUrl + path;
				} else {
					path = folderUrl + "/" + path;
				}
			}

			// localPath holds data.getSource(); a trailing slash is cut, e.g. "/x/y/" becomes
			// "/x/y". onCommandResult reports this value.
			this.localPath = data.getSource();

			String errInfo = this.progressDialog.getContext().getString(
					R.string.msg_unknown_error);
			boolean errFound = false;

			if (this.localPath.endsWith("/")) {
				this.localPath = this.localPath.substring(0, this.localPath.length() - 1);
			}

			// Only the destination URL is decoded and re-encoded; the local path goes to the task
			// unencoded.
			try {
				path = StringUtil.decodeUrl(path);
				path = EncodingUtils.encode(path, "utf-8",
						EncodingUtils.SAFE_CHARS, false);
				this.sourceUrl = data.getSource();
				this.task.execute(this.localPath, path);
			} catch (UnsupportedEncodingException e) {
				errFound = true;
				errInfo = e.getLocalizedMessage();
			} catch (IllegalArgumentException e) {
				errFound = true;
				errInfo = e.getLocalizedMessage();
			}

			// An encoding failure is reported with status 0 and the exception's message, and the
			// task is not started.
			if (errFound) {
				this.listener.onCommandError(command, 0, errInfo);
			}
		} else {
			// Any other command name is rejected with status 0 and the generic error text.
			this.listener
					.onCommandError(
							command,
							0,
							this.progressDialog.getContext()
									.getString(
											R.string.msg_unknown_error));
		}
	}

}
