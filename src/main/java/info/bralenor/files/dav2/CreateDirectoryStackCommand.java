/*
 * Drives a queue of folder URLs through CreateDirectoryAgent one at a time. execute copies the
 * list and calls createNext, which starts an agent for the head entry. Each agent result comes
 * back through onResult or onError, which call notifySuccess to start the next entry or finish. A
 * horizontal ProgressDialog shows the share done and the current folder name. The listener gets a
 * single onCommandResult at the end, or onCommandError for the first failure, which stops the
 * queue.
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
import info.bralenor.files.upload.CreateDirectoryAgent;
import info.bralenor.files.utils.EncodingUtils;
import info.bralenor.files.utils.StringUtil;

import org.apache.http.HttpStatus;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * DAV command to create a list of folders (decoded URLs, parents first) one MKCOL at a time. A
 * folder that already exists (405) counts as created.
 */
public class CreateDirectoryStackCommand extends DavCommand implements ResultCallback {

	/**
	 * Package-visible, like task and activity, so that the cancel listener can reach it.
	 */
	ProgressDialog progressDialog = null;
	private CommandCallback listener = null;
	private String command = "";
	CreateDirectoryAgent task = null;
	/**
	 * Remaining folder URLs; createNext removes from the front, so list order is creation order.
	 */
	private ArrayList pending = null;
	/**
	 * Null when the Context is not an AppCompatActivity, in which case dismiss never closes the
	 * dialog.
	 */
	AppCompatActivity activity = null;
	private int total = 0;

	public CreateDirectoryStackCommand(Context context, CommandCallback listener) {
		super();
		this.listener = listener;

		if (context instanceof AppCompatActivity) {
			activity = (AppCompatActivity) context;
		}

		this.progressDialog = new ProgressDialog(context);
		this.progressDialog.setMessage(context.getString(R.string.msg_creating_folder));
		this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// Back presses and outside taps do not close the dialog; only the cancel button stops the
		// work.
		this.progressDialog.setCancelable(false);
		this.progressDialog.setButton(ProgressDialog.BUTTON_POSITIVE, context.getString(R.string.button_cancel),
				new CreateDirectoryStackCancelListener(this));
	}

	@Override
	public void onResult(Object result) {
		// The agent's result is cast to Integer, so any other type throws ClassCastException here.
		this.notifySuccess((Integer) result);
	}

	private void dismiss() {
		if (this.progressDialog != null && this.progressDialog.isShowing()
				&& this.activity != null && !this.activity.isFinishing()) {
			this.progressDialog.dismiss();
		}
	}

	public void notifySuccess(Integer result) {
		if (this.pending != null && this.pending.size() > 0) {
			this.createNext();
		} else {
			dismiss();
			this.listener.onCommandResult(this.command, result);
		}
	}

	@Override
	public void onError(int statusCode, String error) {
		// A 405 from a cancelled agent is not counted as success, so cancelling ends the queue
		// with an error.
		if (statusCode == HttpStatus.SC_METHOD_NOT_ALLOWED && (task == null || !task.isCancelled())) {
			// the folder exists already
			this.notifySuccess(Integer.valueOf(statusCode));
			return;
		}
		dismiss();
		if (error == null || error.length() == 0) {
			error = this.progressDialog.getContext().getString(R.string.msg_unknown_error);
		}
		this.listener.onCommandError(this.command, statusCode, error);
	}

	private void createNext() {
		if (this.pending != null && this.pending.size() > 0) {
			String path = (String) this.pending.remove(0);
			// With 3 folders, taking the first leaves 2, giving (3-2)*100/3 = 33, and the last
			// gives 100; Math.max keeps the divisor at least 1.
			this.progressDialog.setProgress((total - this.pending.size()) * 100 / Math.max(total, 1));
			this.progressDialog.setMessage(this.progressDialog.getContext().getString(R.string.msg_creating_folder)
					+ "\n" + StringUtil.getFileNameFromUrl(path));
			try {
				// Decoding first and then encoding means an input that is already percent-encoded
				// is not encoded twice.
				String encodedPath = EncodingUtils.encode(StringUtil.urlDecode(path), "utf-8",
						EncodingUtils.SAFE_CHARS, false);
				this.task = new CreateDirectoryAgent(this);
				this.task.setHttpClient(this.getHttpClient());
				this.task.execute(new String[]{encodedPath});
				return;
			} catch (UnsupportedEncodingException | IllegalArgumentException e) {
				dismiss();
				this.listener.onCommandError(this.command, 0, e.getLocalizedMessage());
				return;
			}
		}
		// Reached with an empty queue, for example an empty list passed to execute, which then
		// finishes with 201.
		notifySuccess(Integer.valueOf(HttpStatus.SC_CREATED));
	}

	@Override
	public void execute(String command, RequestData data) {
		this.command = command;
		if (command.equals("kDAVStackDirectoryCreateCommand")) {
			// A copy is taken so that remove(0) never changes the caller's list; null data gives
			// an empty queue.
			this.pending = data.getData() != null ? new ArrayList((ArrayList) data.getData()) : new ArrayList();
			this.total = this.pending.size();
			this.progressDialog.show();
			this.progressDialog.setMax(100);
			this.createNext();
		} else {
			this.listener.onCommandError(command, 0, this.progressDialog.getContext().getString(R.string.msg_unknown_error));
		}
	}
}
