/*
 * Moves or renames one server resource. execute builds the destination URL from the request
 * target, relative to the request label when the target does not start with "http". It encodes the
 * source with SAFE_CHARS and the destination with PATH_SAFE_CHARS, then starts a MoveResourceAgent
 * with both. onResult and onError dismiss the wait dialog when it is showing and the activity is
 * alive, and onError turns an empty message into a text chosen by status code before telling the
 * listener.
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
import info.bralenor.files.upload.MoveResourceAgent;
import info.bralenor.files.utils.EncodingUtils;
import info.bralenor.files.utils.StringUtil;

import org.apache.http.HttpStatus;

import java.io.UnsupportedEncodingException;

/**
 * DAV command to move a resource (file or folder) on the server
 * 
 */
public class MoveResourceCommand extends DavCommand implements ResultCallback {

	private ProgressDialog progressDialog = null;
	private CommandCallback listener = null;
	private String path = "";
	private String command = "";
	/**
	 * Stays null when the context is not an AppCompatActivity, and then neither callback dismisses
	 * the dialog.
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
	public MoveResourceCommand(Context context, CommandCallback listener) {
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

		// Only an empty message is mapped; a null or server-supplied text is passed through as it
		// is. Both 204 and 201 count as success, and unlisted codes keep the empty string.
		if (error != null && error.length() == 0) {
			/*
			 * On success, there is no error message supplied by the server, so
			 * provide one here.
			 */
			switch (statusCode) {
			case HttpStatus.SC_NO_CONTENT:
			case HttpStatus.SC_CREATED:
				error = "Successfully renamed resource";
				break;
			case HttpStatus.SC_FORBIDDEN:
				error = "The source URI and the destination URI are the same.";
				break;
			case HttpStatus.SC_CONFLICT:
				error = "A resource cannot be created at the destination URI until one or more intermediate collections are created.";
				break;
			case HttpStatus.SC_PRECONDITION_FAILED:
				error = "Either the Overwrite header is \"F\" and the state of the destination resource is not null, or the method was used in a Depth: 0 transaction.";
				break;
			case HttpStatus.SC_LOCKED:
				error = "The destination resource is locked.";
				break;
			case HttpStatus.SC_BAD_GATEWAY:
				error = "The destination URI is located on a different server, which refuses to accept the resource.";
				break;
			case HttpStatus.SC_INTERNAL_SERVER_ERROR:
				error = "An error occurred moving the resource, please check target folder permissions.";
				break;
			default:
				break;
			}
		}
		this.listener.onCommandError(this.command, statusCode, error);
	}

	@Override
	public void execute(String command, RequestData data) {

		if (command.equals("kDAVMoveResourceCommand")) {

			this.command = command;

			this.progressDialog
					.setMessage(this.progressDialog.getContext()
							.getString(
									R.string.msg_please_wait));
			this.progressDialog.show();

			MoveResourceAgent task = new MoveResourceAgent(this);
			task.setHttpClient(this.getHttpClient());

			String sourceUrl, destinationUrl;

			destinationUrl = data.getTarget();
			if (!destinationUrl.startsWith("http")) {
				if (data.getLabel().endsWith("/")) {
					destinationUrl = data.getLabel() + destinationUrl;
				} else {
					destinationUrl = data.getLabel() + "/" + destinationUrl;
				}
			}
			sourceUrl = data.getSource();

			String errInfo = this.progressDialog.getContext().getString(
					R.string.msg_unknown_error);
			boolean errFound = false;

			// A failure here sets errFound and errInfo; the destination block below runs in either
			// case.
			try {
				sourceUrl = StringUtil.decodeUrl(sourceUrl);
				sourceUrl = EncodingUtils.encode(sourceUrl, "utf-8",
						EncodingUtils.SAFE_CHARS, false);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				errFound = true;
				errInfo = e.getLocalizedMessage();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				errFound = true;
				errInfo = e.getLocalizedMessage();
			}

			try {
				destinationUrl = StringUtil.decodeUrl(destinationUrl);
				destinationUrl = EncodingUtils.encode(destinationUrl, "utf-8",
						EncodingUtils.PATH_SAFE_CHARS, false);
				// The agent starts only when the destination is decoded and encoded without an
				// exception.
				task.execute(sourceUrl, destinationUrl);
			} catch (UnsupportedEncodingException e) {
				errFound = true;
				errInfo = e.getLocalizedMessage();
			} catch (IllegalArgumentException e) {
				errFound = true;
				errInfo = e.getLocalizedMessage();
			}

			// errInfo holds the message of the last failure, because a destination failure
			// overwrites one from the source block.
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
