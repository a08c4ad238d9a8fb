/*
 * Copies one WebDAV resource through CopyResourceAgent while a please-wait dialog is up. execute
 * resolves the target against the label, percent-encodes source and target, shows the dialog and
 * starts the agent, which answers through onResult or onError. Both callbacks dismiss the dialog
 * and pass the outcome to the CommandCallback, tagged with the command string that execute saved.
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
import info.bralenor.files.upload.CopyResourceAgent;
import info.bralenor.files.utils.EncodingUtils;
import info.bralenor.files.utils.StringUtil;

import java.io.UnsupportedEncodingException;

public class CopyCommand extends DavCommand implements ResultCallback {
    private ProgressDialog progressDialog = null;
    private CommandCallback listener = null;
    private String currentPath = "";
    private String command = "";
	/**
	 * Null when the context is not an AppCompatActivity, and the dismiss guards below then never
	 * dismiss the dialog.
	 */
	private AppCompatActivity activity = null;

	@Override
	public void onResult(Object result) {
		// The agent's result must be an Integer, or this cast throws ClassCastException.
		finishWithResult((Integer)result);
	}

	public CopyCommand(Context context, CommandCallback listener) {
        this.listener = listener;

		if (context instanceof AppCompatActivity) {
			activity = (AppCompatActivity) context;
		}

        progressDialog = new ProgressDialog(context);
	}

	public void finishWithResult(Integer result) {
		// Dismissing only while the activity is not finishing avoids touching a dialog whose
		// window is being torn down.
		if (progressDialog != null && progressDialog.isShowing() &&
				activity != null && !activity.isFinishing()) {
			progressDialog.dismiss();
		}
		listener.onCommandResult(command, result);
	}

	@Override
	public void onStatus(String status) {
	}

	@Override
	public void onError(int code, String reason) {
		if (progressDialog != null && progressDialog.isShowing() &&
				activity != null && !activity.isFinishing()) {
			progressDialog.dismiss();
		}

		// Only an empty reason is filled in from the status code. Unlisted codes such as 500 keep
		// the empty string, and 200, 201 and 204 map to a success text.
		if (reason.length() == 0) {
			//200 OK / 201 Created / 204 No Content
			if (code == 200 || code == 201 || code == 204) {
				reason = "Successfully copied resource";
			}
			//403 Forbidden
			else if (code == 403) {
				reason = "The source URI and the destination URI are the same.";
			}
			//412 Precondition Failed
			else if (code == 412) {
				reason = "Either the Overwrite header is \"F\" and the state of the destination resource is not null, or the method was used in a Depth: 0 transaction.";
			}
			//409 Conflict - A resource cannot be created at the destination URI until one or more intermediate collections are created.
			else if (code == 409) {
				reason = "A resource cannot be created at the destination URI until one or more intermediate collections are created.";
			}
			//423 Locked - The destination resource is locked.
			else if (code == 423) {
				reason = "The destination resource is locked.";
			}
			//502 Bad Gateway
			else if (code == 502) {
				reason = "The destination URI is located on a different server, which refuses to accept the resource.";
			}
			//507 Insufficient Storage
			else if (code == 507) {
				reason = "The destination resource does not have sufficient storage space.";
			}
		}

		listener.onCommandError(command, code, reason);
	}

	@Override
	public void execute(String command, RequestData data) {
		// Any other command string is reported as an unknown error with code 0, and the dialog is
		// not shown.
		if (command.equals("kDAVCopyResourceCommand")) {
            this.command = command;
            progressDialog.setMessage(progressDialog.getContext().getString(R.string.msg_please_wait));
            progressDialog.show();

            CopyResourceAgent copyTask = new CopyResourceAgent(this);
            copyTask.setHttpClient(getHttpClient());
			String target = data.getTarget();
			// A target not starting with http is relative to the label and is joined with one
			// slash: label /dav or /dav/ plus target a.txt both give /dav/a.txt.
			if (!target.startsWith("http")) {
				if (data.getLabel().endsWith("/")) {
					target = data.getLabel() + target;
				}
				else {
					target = data.getLabel() + "/" + target;
				}
			}

			String source = data.getSource();
			String message = progressDialog.getContext().getString(R.string.msg_unknown_error);
			boolean hasError = false;

			try {
				source = EncodingUtils.encode(StringUtil.urlDecode(source), "utf-8", EncodingUtils.QUERY_SET, false);
			}
			catch (UnsupportedEncodingException exception){
				exception.printStackTrace();
			}
			catch (IllegalArgumentException e) {
				message = e.getLocalizedMessage();
				hasError = true;
			}

			try {
				// If this encoding throws, the copy is not started and the exception text becomes
				// the reported message.
				target = EncodingUtils.encode(StringUtil.urlDecode(target), "utf-8", EncodingUtils.PATH_SET, false);
				currentPath =data.getSource();
				copyTask.execute(source, target);
			}
			catch (UnsupportedEncodingException e) {
				message = e.getLocalizedMessage();
				hasError = true;
			}
			catch (IllegalArgumentException e) {
				message = e.getLocalizedMessage();
				hasError = true;
			}

			// Encoding failures go straight to the listener with code 0, without the dismiss that
			// onError performs.
			if (hasError) {
				listener.onCommandError(command, 0, message);
			}
        }
        else {
            listener.onCommandError(command, 0, progressDialog.getContext().getString(R.string.msg_unknown_error));
        }
	}

}
