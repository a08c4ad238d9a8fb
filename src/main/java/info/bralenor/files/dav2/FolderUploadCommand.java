/*
 * Runs the queued upload: execute shows the dialog, takes the path list from RequestData.getData
 * and the base URL from its label, then calls uploadNext. uploadNext removes the head path and
 * starts a CreateDirectoryAgent for a directory or an UploadTask for anything else, and both
 * report back to this object. finishWithResult then starts the next path while any remain, or
 * dismisses the dialog and notifies the listener once the list is empty. The UploadTask gets
 * FolderUploadProgressHandler for progress messages, and the dialog's cancel button is wired to
 * FolderUploadCancelListener.
 */
package info.bralenor.files.dav2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import info.bralenor.files.R;
import info.bralenor.files.callbacks.CommandCallback;
import info.bralenor.files.callback.ResultCallback;
import info.bralenor.files.dav.DavCommand;
import info.bralenor.files.dav.RequestData;
import info.bralenor.files.upload.CreateDirectoryAgent;
import info.bralenor.files.upload.UploadTask;
import info.bralenor.files.utils.EncodingUtils;
import info.bralenor.files.utils.StringUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Uploads a queue of local files and folders one at a time under targetUrl. Each entry keeps its
 * path relative to the parent of the first entry. Every finished task calls back through
 * onResult, which starts the next entry until the queue is empty.
 */
public class FolderUploadCommand extends DavCommand implements ResultCallback {
    ProgressDialog progressDialog = null;
    private CommandCallback listener = null;
    private String currentPath = "";
    private String command = "";
    private Handler handler = null;
    UploadTask uploadFileTask = null;
    private CreateDirectoryAgent uploadFolderTask = null;
    /**
     * Consumed from the front by uploadNext. finishWithResult reads its size, so execute must set
     * it before any task reports back.
     */
    ArrayList pendingPaths = null;
    private int pendingIndex = 0;
    private String targetUrl = null;
    /**
     * Null until the first path is taken, then that path's parent for the rest of the object's
     * life. It is never cleared, so a later execute on the same object keeps it.
     */
    private String basePath = null;
	private Context context = null;
	AppCompatActivity activity = null;

	@Override
	public void onResult(Object result) {
		// The task result must be an Integer, or this cast throws ClassCastException.
		finishWithResult((Integer)result);
	}

    public FolderUploadCommand(Context context, CommandCallback listener) {
        this.listener = listener;
        this.context = context;

		if (context instanceof AppCompatActivity) {
			activity = (AppCompatActivity) context;
		}

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.msg_uploading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // setCancelable(false) blocks the back key, so the positive button, labelled cancel, is
        // the only way out.
        progressDialog.setCancelable(false);
        progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.button_cancel), new FolderUploadCancelListener(this));
        handler = new FolderUploadProgressHandler(this);
    }

	@Override
	public void onStatus(String status) {
	}

	public void finishWithResult(Integer result) {
		// Each finished task lands here. With paths left, the next one starts and the dialog stays
		// up, and the listener hears only the final task's result.
		if (pendingPaths.size() > 0) {
            uploadNext();
        }
        else {
			if (progressDialog != null && progressDialog.isShowing() &&
					activity != null && !activity.isFinishing()) {
				progressDialog.dismiss();
			}
            listener.onCommandResult(command, result);
        }
	}

	@Override
	public void onError(int code, String reason) {
		if (progressDialog != null && progressDialog.isShowing() &&
				activity != null && !activity.isFinishing()) {
			progressDialog.dismiss();
		}

		// A null reason becomes the localized unknown-upload error. An empty one is filled from
		// the status code, and other codes keep the empty text. Nothing here starts the next
		// queued path.
		if (reason != null) {
			if (reason.length() == 0) {
				//201 Created / 204 No Content
				if (code == 201 || code == 204) {
					reason = context.getString(R.string.msg_success_upload_file);
				}
				//403 Forbidden
				else if (code == 403) {
					reason = "The source and the destination are the same.";
				}
				//412 Precondition Failed
				else if (code == 412) {
					reason = "Either the Overwrite header is \"F\" and the state of the destination resource is not null, or the method was used in a Depth: 0 transaction.";
				}
				//409 Conflict - A resource cannot be created at the destination until one or more intermediate collections are created.
				else if (code == 409) {
					reason = "A resource cannot be created at the destination until one or more intermediate collections are created.";
				}
				//423 Locked - The destination resource is locked.
				else if (code == 423) {
					reason = "The destination resource is locked.";
				}
				//502 Bad Gateway
				else if (code == 502) {
					reason = "The destination URI is located on a different server, which refuses to accept the resource.";
				}
			}

			listener.onCommandError(command, code, reason);
		}
		else {
			String localizedReason = context.getString(R.string.msg_error_unknown_upload_file);
			listener.onCommandError(command, code, localizedReason);
		}
	}

	private void uploadNext() {
		if (pendingPaths != null && pendingPaths.size() > 0) {
            String path = (String) pendingPaths.get(0);
            pendingPaths.remove(0);

			/*
			 * If this is the top-level call, set the base path to be
			 * stripped when creating sub-files and sub-folders.
			 */
			if (basePath == null) {
				basePath = StringUtil.getParentPath(path);
			}

            if (uploadFileTask != null) {
                uploadFileTask = null;
            }
            if (uploadFolderTask != null) {
                uploadFolderTask = null;
            }

            progressDialog.setProgress(0);

			String fileName = StringUtil.getFileNameFromPath(path);
			File file = new File(path);

			if (file.isDirectory()) {
				/*
				 * We've got a directory. Create it on the server.
				 */

				uploadFolderTask = new CreateDirectoryAgent(this);
				uploadFolderTask.setHttpClient(getHttpClient());

				// For base /sdcard/ and path /sdcard/Photos/a.jpg, replace leaves Photos/a.jpg,
				// which is then joined to targetUrl with one slash.
				String subPath = path.replace(basePath, "");

				// A path given as a URL (starting with "http") is not joined to targetUrl.
				if (!path.startsWith("http")) {
					if (targetUrl.endsWith("/")) {
						fileName = targetUrl + subPath;
					}
					else {
						fileName = targetUrl + "/" + subPath;
					}
				}
			}
			else {
				uploadFileTask = new UploadTask(this, handler);
				uploadFileTask.setHttpClient(getHttpClient());

				String subPath = path.replace(basePath, "");

				// Files are always joined to targetUrl, even when the path starts with http.
				if (targetUrl.endsWith("/")) {
					fileName = targetUrl + subPath;
				}
				else {
					fileName = targetUrl + "/" + subPath;
				}
			}

            // The dialog shows only the last segment of the remote name.
            String display = StringUtil.getFileNameFromPath(fileName);
            progressDialog.setMessage(progressDialog.getContext().getString(R.string.msg_uploading) + "\n" + display);

			/* if this is a folder, make sure there's no trailing "/" */
            String localPath = path;
            if (path.endsWith("/")) {
                // Only UploadTask uses localPath, and /sdcard/Photos/ becomes /sdcard/Photos.
                localPath = path.substring(0, path.length() - 1);
            }

            try {
                // The remote name, not the local path, is decoded and re-encoded with PATH_SET
                // before either task starts.
                fileName = EncodingUtils.encode(StringUtil.urlDecode(fileName), "utf-8", EncodingUtils.PATH_SET, false);
                currentPath = path;
                if (file.isDirectory()) {
                	uploadFolderTask.execute(fileName);
                }
                else {
                	uploadFileTask.execute(localPath, fileName);
                }
            }
            catch (UnsupportedEncodingException e){
                // An encoding failure is reported with code 0 through onError, which dismisses the
                // dialog, and no further path is started.
                this.onError(0, e.getLocalizedMessage());
            }

        }
    }

	@Override
	public void execute(String command, RequestData data) {
		if (command.equals("kDAVFolderUploadResourceCommand")) {
            this.command = command;
            progressDialog.show();
            // The data must be an ArrayList of String paths. With null data the dialog stays
            // shown, and neither an upload nor a listener call follows.
            pendingPaths = (ArrayList) data.getData();
            if (pendingPaths != null) {
                targetUrl = data.getLabel();
                uploadNext();
            }
        }
        else {
            listener.onCommandError(command, 0, progressDialog.getContext().getString(R.string.msg_unknown_error));
        }
	}
}
