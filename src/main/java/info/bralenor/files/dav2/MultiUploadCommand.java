/*
 * Uploads local files one at a time through UploadTask, in one of two modes chosen by execute from
 * the first list element: plain paths placed under targetUrl by file name, or maps naming fullURL
 * and localFile. uploadNext removes the head entry and starts a fresh task, whose result comes
 * back through onResult. finishWithResult then starts the next entry or, when both lists are
 * empty, dismisses the dialog and passes the last result to the listener.
 * MultiUploadProgressHandler shows per-file progress in the dialog, and the dialog's cancel button
 * is wired to MultiUploadCancelListener.
 */
package info.bralenor.files.dav2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import info.bralenor.files.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

public class MultiUploadCommand extends DavCommand implements ResultCallback {
    /**
     * Read and updated directly by MultiUploadProgressHandler.
     */
    ProgressDialog progressDialog = null;
    private CommandCallback listener = null;
    private String currentPath = "";
    private String command = "";
    private Handler handler = null;
    UploadTask uploadFileTask = null;
    private ArrayList pendingPaths = null;
    private ArrayList pendingMappings = null;
    private int pendingIndex = 0;
    /**
     * Base URL from the request label, used only for plain paths and not for mappings.
     */
    private String targetUrl = null;
	private Context context = null;
	private AppCompatActivity activity = null;

	@Override
	public void onResult(Object result) {
		// The task result must be an Integer, or this cast throws ClassCastException.
		finishWithResult((Integer)result);
	}

	public MultiUploadCommand(Context context, CommandCallback listener) {
        this.listener = listener;
        this.context = context;

		if (context instanceof AppCompatActivity) {
			activity = (AppCompatActivity) context;
		}

        progressDialog = new ProgressDialog(context);
		progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        progressDialog.setMessage(context.getString(R.string.msg_uploading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // setCancelable(false) blocks the back key, which leaves the positive button as the way to
        // cancel.
        progressDialog.setCancelable(false);
        progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.button_cancel), new MultiUploadCancelListener(this));
        handler = new MultiUploadProgressHandler(this);
    }

	@Override
	public void onStatus(String status) {
	}

	public void finishWithResult(Integer result) {
		// Checks paths first, then mappings. Any remaining entry starts the next upload, and the
		// dialog stays up until both lists are empty.
		if (pendingPaths != null && pendingPaths.size() > 0) {
            uploadNext();
        }
        else if (pendingMappings != null && pendingMappings.size() > 0) {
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

		// A null reason becomes the localized unknown-upload error, and an empty one is filled
		// from the code. onError never starts the next entry, so the queue halts after a failure.
		if (reason != null) {
			if (reason.length() == 0) {
				//Successfully Created
				if (code == 201 || code == 204) {
					reason = "Successfully uploaded file";
				}
				//403 Forbidden
				else if (code == 403) {
					reason = "The source and the destination are the same.";
				}
				//409 Conflict
				else if (code == 409) {
					reason = "A file cannot be created at the destination until one or more intermediate folders are created.";
				}
				//412 Precondition Failed
				else if (code == 412) {
					reason = "Either the Overwrite header is \"F\" and the state of the destination resource is not null, or the method was used in a Depth: 0 transaction.";
				}
				//423 Locked - The destination resource is locked.
				else if (code == 423) {
					reason = "The destination resource is locked.";
				}
				//502 Bad Gateway
				else if (code == 502) {
					reason = "The destination is located on a different server, which refuses to accept the resource.";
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
		if (pendingPaths != null) {
            if (pendingPaths.size() > 0) {
                String path = (String) pendingPaths.get(0);
                pendingPaths.remove(0);

                if (uploadFileTask != null) {
                    uploadFileTask = null;
                }

                progressDialog.setProgress(0);
                // A new UploadTask is built for every entry, bound to this object for results and
                // to the shared handler for progress.
                uploadFileTask = new UploadTask(this, handler);
                uploadFileTask.setHttpClient(getHttpClient());
                // Plain paths are flattened to their file name: targetUrl /dav/in and a path whose
                // file name is b.txt give /dav/in/b.txt, whatever folders the local path had.
                String fileName =StringUtil.getFileNameFromPath(path);
                progressDialog.setMessage(progressDialog.getContext().getString(R.string.msg_uploading) + "\n" + fileName);
                // A path given as a URL (starting with "http") is not joined to targetUrl.
                if (!path.startsWith("http")) {
                    if (targetUrl.endsWith("/")) {
                        fileName = targetUrl + fileName;
                    }
                    else {
                        fileName = targetUrl + "/" + fileName;
                    }
                }

                String localPath = path;
                // localPath drops one trailing slash, so /sdcard/a/ is read as /sdcard/a.
                if (path.endsWith("/")) {
                    localPath = path.substring(0, path.length() - 1);
                }
				try {
					// Encoded with QUERY_SET, as in the mapping branch below.
					fileName = EncodingUtils.encode(StringUtil.urlDecode(fileName), "utf-8", EncodingUtils.QUERY_SET, false);
					currentPath = path;
					uploadFileTask.execute(localPath, fileName);
				} catch (UnsupportedEncodingException | IllegalArgumentException e) {
				    this.onError(0, e.getLocalizedMessage());
				}
            }
        }
        else if (pendingMappings != null) {
            if (pendingMappings.size() > 0) {
                HashMap mapping = (HashMap) pendingMappings.get(0);
                pendingMappings.remove(0);

				// Each mapping needs String values under fullURL and localFile. localFile is used
				// as given, and fullURL is decoded and re-encoded.
				String fullUrl = (String) mapping.get("fullURL");
				String localFile = (String) mapping.get("localFile");
                
                if (uploadFileTask != null) {
                    uploadFileTask = null;
                }

                progressDialog.setProgress(0);
                uploadFileTask = new UploadTask(this, handler);
                uploadFileTask.setHttpClient(getHttpClient());
				try {
					fullUrl = EncodingUtils.encode(StringUtil.urlDecode(fullUrl), "utf-8", EncodingUtils.QUERY_SET, false);
					uploadFileTask.execute(localFile, fullUrl);
				} catch (UnsupportedEncodingException | IllegalArgumentException e) {
				    this.onError(0, e.getLocalizedMessage());
				}
            }
        }
    }

	@Override
	public void execute(String command, RequestData data) {
		if (command.equals("kDAVMultiUploadResourceCommand")) {
            this.command = command;
            progressDialog.show();

            Object object = data.getData();
            if (object != null) {
                ArrayList dataArray = (ArrayList) object;

                // The list must have at least one element. A String first element means plain
                // paths, and anything else means mappings.
                if (dataArray.get(0) instanceof String) {
                    pendingPaths = (ArrayList) data.getData();
                }
                else {
                    pendingMappings = (ArrayList) data.getData();
                    pendingPaths = null;
                }
            }

            if (pendingPaths != null || pendingMappings != null) {
                // With null data no upload starts and the dialog stays shown.
                targetUrl = data.getLabel();
                uploadNext();
            }
        }
        else {
            listener.onCommandError(command, 0, progressDialog.getContext().getString(R.string.msg_unknown_error));
        }
	}

}
