/*
 * Deletes one server resource. execute checks the command name, shows a wait dialog, builds an
 * absolute URL from the request's target and source, encodes it and hands it to a
 * DeleteResourceAgent, which calls back onResult or onError. Both callbacks dismiss the dialog
 * only when it is showing and the activity is still alive, then report to the listener under the
 * command name that execute stored, so execute must run before any callback.
 */
package info.bralenor.files.dav2;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import info.bralenor.files.R;
import info.bralenor.files.callbacks.CommandCallback;
import info.bralenor.files.callback.ResultCallback;
import info.bralenor.files.dav.DavCommand;
import info.bralenor.files.dav.RequestData;
import info.bralenor.files.upload.DeleteResourceAgent;
import info.bralenor.files.utils.EncodingUtils;
import info.bralenor.files.utils.StringUtil;

import org.apache.http.HttpStatus;

import java.io.UnsupportedEncodingException;

/**
 * DAV command to delete a resource (file or folder) on the server
 * 
 */
public class DeleteResourceCommand extends DavCommand implements ResultCallback {

	private ProgressDialog progressDialog = null;
	private CommandCallback listener = null;
	private String path = "";
	private String command = "";
	/**
	 * Stays null when the context is not an AppCompatActivity, and then neither callback dismisses
	 * the dialog, since each dismissal requires a live activity.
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
	public DeleteResourceCommand(Context context, CommandCallback listener) {
		super();
		this.listener = listener;

		if (context instanceof AppCompatActivity) {
			activity = (AppCompatActivity) context;
		}

		this.progressDialog = new ProgressDialog(context);
	}

	@Override
	public void onResult(Object result) {
		// The agent's result is cast to Integer, so a result of any other type throws
		// ClassCastException here.
		this.notifySuccess((Integer) result);
	}

	public void notifySuccess(Integer result) {
		if (this.progressDialog != null
				&& this.progressDialog.isShowing()
				&& this.activity != null
				&& !this.activity.isFinishing()) {
			this.progressDialog.dismiss();
		}
		this.listener.onCommandResult(this.command, result);
	}

	@Override
	public void onProgress(String progress) {
		// nothing to do
	}

	@Override
	public void onError(int statusCode, String error) {

		if (this.progressDialog != null
				&& this.progressDialog.isShowing()
				&& this.activity != null
				&& !this.activity.isFinishing()) {
			this.progressDialog.dismiss();
		}

		// Only an empty message is replaced; a null or non-empty message passes through unchanged,
		// and codes other than 204 and 423 keep the empty string.
		if (error != null && error.length() == 0) {
			/*
			 * For success, no error message is given, so do that here.
			 */
			switch (statusCode) {
			case HttpStatus.SC_NO_CONTENT:
				error = "Successfully deleted resource";
				break;
			case HttpStatus.SC_LOCKED:
				error = "The resource is locked!";
				break;
			default:
				break;
			}
		}

		if (this.listener != null) {
			this.listener.onCommandError(this.command, statusCode, error);
		}
	}

	@Override
	public void execute(String command, RequestData data) {

		// Any other command name is rejected with status 0 and the generic error text, and the
		// dialog is not shown.
		if (command.equals("kDAVDeleteResourceCommand")) {

			this.command = command;

			this.progressDialog
					.setMessage(this.progressDialog.getContext()
							.getString(
									R.string.msg_please_wait));
			this.progressDialog.show();

			DeleteResourceAgent task = new DeleteResourceAgent(this);
			task.setHttpClient(this.getHttpClient());

			String path = data.getTarget();
			if (!path.startsWith("http")) {
				/* Relative path, build full path */
				if (data.getSource().endsWith("/")) {
					path = data.getSource() + path;
				} else {
					path = data.getSource() + "/" + path;
				}
			}

			String errInfo = this.progressDialog.getContext().getString(
					R.string.msg_unknown_error);
			boolean errFound = false;

			try {
				// The URL is decoded before it is encoded as UTF-8 with SAFE_CHARS, so the agent
				// gets one uniform encoding whether or not the input was already escaped.
				path = StringUtil.decodeUrl(path);
				path = EncodingUtils.encode(path, "utf-8",
						EncodingUtils.SAFE_CHARS, false);
				task.execute(path);
			} catch (UnsupportedEncodingException e) {
				errFound = true;
				errInfo = e.getLocalizedMessage();
			} catch (IllegalArgumentException e) {
				errFound = true;
				errInfo = e.getLocalizedMessage();
			}

			// Encoding failures are reported with status 0 and the exception's message; the agent
			// is not started in that case.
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
