/*
 * Downloads one server file to a local target under a horizontal progress dialog that has a Cancel
 * button and keeps the screen on. execute accepts three command names, shows the dialog with the
 * file name, and starts a DownloadFileAgent with the encoded source URL, the local target and a
 * handler that receives its progress. The agent calls back onResult with a String, which
 * reportResult forwards, or calls onError. onError stays silent towards the listener while the
 * cancelled flag is set.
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
import info.bralenor.files.upload.DownloadFileAgent;
import info.bralenor.files.utils.EncodingUtils;
import info.bralenor.files.utils.StringUtil;

import org.apache.http.HttpStatus;

import java.io.UnsupportedEncodingException;

/**
 * DAV command to download a resource (file) to the device
 * 
 */
public class DownloadResourceCommand extends DavCommand implements
		ResultCallback {

	/**
	 * Package-private so DownloadResourceProgressHandler and DownloadResourceCancelListener can
	 * reach the dialog, task, flag and activity.
	 */
	ProgressDialog progressDialog = null;
	private CommandCallback listener = null;
	private String path = "";
	private String command = "";
	private Handler handler = null;
	DownloadFileAgent task = null;
	/**
	 * Read only in onError: while it is true, onError dismisses the dialog but does not notify the
	 * listener.
	 */
	boolean cancelled = false;
	AppCompatActivity activity = null;

	/**
	 * Creates the command.
	 * 
	 * @param context
	 *            the context in which the command is running
	 * @param listener
	 *            a command-callback listener for receiving results
	 */
	public DownloadResourceCommand(Context context, CommandCallback listener) {
		super();
		this.listener = listener;

		if (context instanceof AppCompatActivity) {
			activity = (AppCompatActivity) context;
		}

		this.handler = new DownloadResourceProgressHandler(this);

		this.progressDialog = new ProgressDialog(context);
		this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// FLAG_KEEP_SCREEN_ON keeps the display awake while the dialog's window is shown.
		this.progressDialog.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.progressDialog.setMessage(context
				.getString(R.string.msg_downloading));
		// Back and outside touches cannot close the dialog; only the Cancel button dismisses it.
		this.progressDialog.setCancelable(false);

		this.progressDialog.setButton(ProgressDialog.BUTTON_POSITIVE, context
				.getString(R.string.button_cancel),
				new DownloadResourceCancelListener(this));

	}

	@Override
	public void onResult(Object result) {
		// The agent's result must be a String; reportResult passes it to the listener unchanged.
		this.reportResult((String) result);
	}

	public void reportResult(String result) {

		if (this.progressDialog != null
				&& this.progressDialog.isShowing()
				&& this.activity != null
				&& !this.activity.isFinishing()) {
			this.progressDialog.dismiss();
		}

		if (this.listener != null) {
			this.listener.onCommandResult(this.command, result);
		}
	}

	@Override
	public void onProgress(String progress) {

		// The progress text is ignored. Every progress callback becomes an error report with
		// status 400, carrying the task's exception message when a task exists and a fixed text
		// otherwise.
		if (this.listener != null) {
			if (this.task != null) {
				this.listener.onCommandError(this.command,
						HttpStatus.SC_BAD_REQUEST, this.task.getException()
								.getLocalizedMessage());
			} else {
				this.listener.onCommandError(this.command,
						HttpStatus.SC_BAD_REQUEST,
						"An unknown error occurred!");
			}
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

		// No status code is mapped to text here; only a missing message is filled in, and the
		// cancelled flag decides whether the listener hears it at all.
		if (error == null || error.length() == 0) {
			error = "Download failure";
		}

		if (!this.cancelled) {
			this.listener.onCommandError(this.command, statusCode, error);
		}
	}

	@Override
	public void execute(String command, RequestData data) {

		// The three names start the same download. The stored name is echoed in every callback,
		// and that is the only difference between them here.
		if (command.equals("kDAVDownloadResourceCommand")
				|| command.equals("kDAVDownloadAndEmailResourceCommand")
				|| command.equals("kDAVDownloadAndSendResourceCommand")) {
			this.command = command;

			// The file name shown in the dialog comes from the raw source URL, before any
			// encoding.
			String fileName = StringUtil.getFileNameFromUrl(data.getSource());

			this.progressDialog
					.setMessage(this.progressDialog.getContext().getString(
							R.string.msg_downloading)
							+ "\n" + fileName);
			this.progressDialog.show();

			String errInfo = this.progressDialog.getContext().getString(
					R.string.msg_unknown_error);
			boolean errFound = false;

			try {
				// The source URL is decoded and then encoded as UTF-8 with SAFE_CHARS; the local
				// target is passed to the agent unchanged.
				String encodedSource = EncodingUtils.encode(
						StringUtil.decodeUrl(data.getSource()), "utf-8",
						EncodingUtils.SAFE_CHARS, false);
				// The task is kept in a field so that a running download can be reached through
				// it, and it gets the handler that moves the progress bar.
				this.task = new DownloadFileAgent(this, this.handler);
				this.task.setHttpClient(this.getHttpClient());
				this.task.execute(encodedSource, data.getTarget());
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
