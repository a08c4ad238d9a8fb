/*
 * Deletes a list of server URLs one after another under a single horizontal progress dialog.
 * execute takes the list from the request data and calls deleteNext, which removes the head entry,
 * starts a fresh DeleteResourceAgent for it and shows its file name. Each successful onResult
 * starts the next entry until the list is empty; then the dialog is dismissed and the listener
 * gets one result. onError reports and does not call deleteNext, so an error ends the chain. The
 * cancel listener and the progress handler reach the package-private dialog, task and activity
 * fields.
 */
package info.bralenor.files.dav2;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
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
import java.util.ArrayList;

/**
 * DAV command to delete a list of folders from a remote server
 * 
 */
public class DeleteStackCommand extends DavCommand implements ResultCallback {

	ProgressDialog progressDialog = null;
	private CommandCallback listener = null;
	private String path = "";
	private String command = "";
	private Handler handler = null;
	DeleteResourceAgent task = null;
	/**
	 * The URLs still to delete, in order; deleteNext removes each entry before starting its
	 * delete.
	 */
	private ArrayList pending = null;
	AppCompatActivity activity = null;
	private int deletedCount = 0;
	private String lastPath = null;

	/**
	 * Creates the command.
	 * 
	 * @param context
	 *            the context in which the command is running
	 * @param listener
	 *            a command-callback listener for receiving results
	 */
	public DeleteStackCommand(Context context, CommandCallback listener) {
		super();
		this.listener = listener;

		if (context instanceof AppCompatActivity) {
			activity = (AppCompatActivity) context;
		}

		this.progressDialog = new ProgressDialog(context);
		this.progressDialog.setMessage(context
				.getString(R.string.msg_deleting));
		this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Back and outside touches cannot close the dialog, so the Cancel button is the only way
		// to dismiss it by hand.
		this.progressDialog.setCancelable(false);

		this.progressDialog.setButton(ProgressDialog.BUTTON_POSITIVE, context
				.getString(R.string.button_cancel), new DeleteStackCancelListener(this));

		this.handler = new DeleteStackProgressHandler(this);

	}

	@Override
	public void onResult(Object result) {
		// The agent's result is cast to Integer and passed on as the result of the whole stack.
		this.notifySuccess((Integer) result);
	}

	@Override
	public void onProgress(String progress) {
		// nothing to do
	}

	public void notifySuccess(Integer result) {

		// Each successful delete starts the next. The listener hears onCommandResult once, after the
		// list is empty, with the last result.
		if (this.pending != null && this.pending.size() > 0) {
			this.deleteNext();
		} else {

			if (this.progressDialog != null
					&& this.progressDialog.isShowing()
					&& this.activity != null
					&& !this.activity.isFinishing()) {
				this.progressDialog.dismiss();
			}

			this.listener.onCommandResult(this.command, result);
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

		if (error != null) {

			// Only an empty message is filled in, for 204 and 423; any other code keeps the empty
			// string, and a null message gets the fixed text in the else branch.
			if (error.length() == 0) {
				/*
				 * On success, there is no error message supplied by the server, so
				 * provide one here.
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

			this.listener.onCommandError(this.command, statusCode, error);

		} else {

			this.listener.onCommandError(this.command, statusCode, "An unknown error occurred deleting folders");
		}
	}

	private void deleteNext() {
		if (this.pending != null && this.pending.size() > 0) {
			// Taking and removing index 0 deletes the entries in list order; e.g. [a, b, c]
			// deletes a, then b after a succeeds, then c after b succeeds.
			String path = (String) this.pending.get(0);
			this.pending.remove(0);

			if (this.task != null) {
				this.task = null;
			}

			// The bar restarts at 0 for each entry, and the message shows that entry's file name
			// under the deleting text.
			this.progressDialog.setProgress(0);
			this.task = new DeleteResourceAgent(this);
			this.task.setHttpClient(this.getHttpClient());

			String fileName = StringUtil.getFileNameFromUrl(path);

			this.progressDialog.setMessage(this.progressDialog.getContext()
					.getString(R.string.msg_deleting) + "\n" + fileName);
			try {
				String encodedPath = EncodingUtils.encode(StringUtil.decodeUrl(path), "utf-8",
						EncodingUtils.SAFE_CHARS, false);
				this.task.execute(encodedPath);
			} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			    this.onError(0, e.getLocalizedMessage());
			}
		}
	}

	@Override
	public void execute(String command, RequestData data) {

		if (command.equals("kDAVStackDeleteCommand")) {

			this.command = command;

			// The dialog is shown before the list is checked, so with an empty list notifySuccess
			// dismisses it straight away.
			this.progressDialog.show();

			this.pending = (ArrayList) data.getData();

			// With a null or empty list nothing is started and the listener hears the result at once.
			if (this.pending != null && this.pending.size() > 0) {
				this.deleteNext();
			} else {
				// With a null or empty list, the listener's result is null.
				this.notifySuccess(null);
			}

		} else {

			// Any other command name is rejected with status 0 and the generic error text.
			this.listener.onCommandError(command, 0, this.progressDialog.getContext()
					.getString(R.string.msg_unknown_error));
		}
	}

}
