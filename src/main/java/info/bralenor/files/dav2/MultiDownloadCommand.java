/*
 * Drives the download queue. execute chooses the mode from the first list element, stores
 * targetDir and basePath, shows the dialog and calls downloadNext. downloadNext removes the head
 * item, creates the local parent folders and starts a new DownloadFileAgent with this object and
 * the progress handler. Each completion arrives through onStatus or onResult, and finishWithResult
 * either starts the next item or dismisses the dialog and passes the last status to the listener.
 * When the package-private cancelled flag is set, onStatus no longer advances the queue and coded
 * error reports are muted.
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
import info.bralenor.files.upload.DownloadFileAgent;
import info.bralenor.files.utils.EncodingUtils;
import info.bralenor.files.utils.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Downloads a queue one item at a time. Items are either plain URL strings, saved under targetDir
 * relative to basePath, or maps with "fullURL" and "localFile". Both onStatus and onResult
 * advance the queue.
 */
public class MultiDownloadCommand extends DavCommand implements ResultCallback {
    ProgressDialog progressDialog = null;
    private CommandCallback listener = null;
    private String currentPath = "";
    private String command = "";
    private Handler handler = null;
    DownloadFileAgent downloadTask = null;
    /**
     * In URL mode this list drives the queue. execute sets it to null in mapping mode so that
     * pendingMappings is used instead.
     */
    private ArrayList pendingUrls = null;
    private ArrayList pendingMappings = null;
    private int pendingIndex = 0;
    private String targetDir = null;
    /**
     * Prefix stripped from each decoded URL to get its path below targetDir, taken from the
     * request label.
     */
    private String basePath = null;
    boolean cancelled = false;
	private AppCompatActivity activity = null;

	@Override
	public void onResult(Object result) {
		// Unlike the upload commands, the result here must be a String.
		finishWithResult((String)result);
	}

    public MultiDownloadCommand(Context context, CommandCallback listener) {
        this.listener = listener;

		if (context instanceof AppCompatActivity) {
			activity = (AppCompatActivity) context;
		}

        progressDialog = new ProgressDialog(context);
		// Keeps the screen on while the dialog's window is showing.
		progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        progressDialog.setMessage(context.getString(R.string.msg_downloading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.button_cancel), new MultiDownloadCancelListener(this));
        handler = new MultiDownloadProgressHandler(this);
    }

	public void finishWithResult(String status) {

		// URL mode is checked first. Either list with items left starts the next download without
		// closing the dialog.
		if (pendingUrls != null && pendingUrls.size() > 0) {
            downloadNext();
        }
        else if (pendingMappings != null && pendingMappings.size() > 0) {
            downloadNext();
        }
        else {
			if (progressDialog != null && progressDialog.isShowing() &&
					activity != null && !activity.isFinishing()) {
				progressDialog.dismiss();
			}
            listener.onCommandResult(command, status);
        }
	}

	@Override
	public void onStatus(String status) {
		// Once cancelled, a status starts nothing and reaches no listener.
		if (!cancelled) {
            finishWithResult(status);
		}
	}

	@Override
	public void onError(int code, String reason) {
		if (progressDialog != null && progressDialog.isShowing() &&
				activity != null && !activity.isFinishing()) {
			progressDialog.dismiss();
		}

		// A null reason is reported as a fixed message whether or not the command was cancelled. A
		// non-null reason is filled from the code when empty and is held back after cancellation.
		// No next item is started from here.
		if (reason != null) {
			if (reason.length() == 0) {
				//201 Created / 204 No Content
				if (code == 201 || code == 204) {
					reason = "Successfully downloaded resource";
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
			}

			if (!cancelled) {
				listener.onCommandError(command, code, reason);
			}
		}
		else {
			listener.onCommandError(command, code, "An unknown error occurred downloading files");
		}
	}

	private void downloadNext() {
        // A non-null pendingUrls selects URL mode even when it is empty, and pendingMappings is
        // then not consulted.
        if (pendingUrls != null) {
            if (pendingUrls.size() > 0) {
                String path = (String) pendingUrls.get(0);
                pendingUrls.remove(0);

                if (downloadTask != null) {
                    downloadTask = null;
                }

                progressDialog.setProgress(0);
                downloadTask = new DownloadFileAgent(this, handler);
                downloadTask.setHttpClient(getHttpClient());

                try {
                    String decodedURL =StringUtil.urlDecode(path);

					// Worked case: basePath /dav/docs/, URL /dav/docs/sub/a.txt and targetDir
					// /sdcard/Download give relativePath sub/a.txt and localFile
					// /sdcard/Download/sub/a.txt. basePath must match the decoded form of the URL
					// for the strip to work.
					String relativePath = decodedURL.replace(basePath, "");
					String fileName = StringUtil.getFileNameFromPath(decodedURL);

                    String url = EncodingUtils.encode(decodedURL, "utf-8", EncodingUtils.QUERY_SET, false);
                    progressDialog.setMessage(progressDialog.getContext().getString(R.string.msg_downloading) + ":" + fileName);
                    String localFile = targetDir + "/" + relativePath;
                    // A relative part with .. segments that climbs out of targetDir is refused
                    // with an unknown error before any folder is created, and the queue stops
                    // there.
                    if (!isInsideDirectory(targetDir, localFile)) {
                        onError(0, progressDialog.getContext().getString(R.string.msg_unknown_error));
                        return;
                    }
                    String localDir = StringUtil.getParentPath(localFile);
                    // Creates any missing parent folders before the agent writes localFile.
                    new File(localDir).mkdirs();
                    downloadTask.execute(url, localFile);
                }
                catch (UnsupportedEncodingException e) {
                    this.onError(0, e.getLocalizedMessage());
                }
                catch (IOException e) {
                    onError(0, progressDialog.getContext().getString(R.string.msg_unknown_error));
                }
            }
        }
        else if (pendingMappings != null) {
            if (pendingMappings.size() > 0) {
                HashMap mapping = (HashMap) pendingMappings.get(0);
                pendingMappings.remove(0);

				// Mapping mode takes localFile exactly as given, and targetDir and basePath play
				// no part.
				String url = (String) mapping.get("fullURL");
				String localFile = (String) mapping.get("localFile");

                if (downloadTask != null) {
                    downloadTask = null;
                }

                progressDialog.setProgress(0);
                downloadTask = new DownloadFileAgent(this, handler);
                downloadTask.setHttpClient(getHttpClient());

                try {
                    String decodedURL =StringUtil.urlDecode(url);
                    String localDir = StringUtil.getParentPath(localFile);
                    new File(localDir).mkdirs();
                    String encodedURL = EncodingUtils.encode(decodedURL, "utf-8", EncodingUtils.QUERY_SET, false);
                    downloadTask.execute(encodedURL, localFile);

                }
                catch (UnsupportedEncodingException e) {
                    this.onError(0, e.getLocalizedMessage());
                }
            }
        }
    }
    /**
     * Compares canonical paths, which resolve . and .. segments and symbolic links. Adding the
     * separator to the prefix keeps /data/dl from accepting /data/dl2/x, while it still accepts
     * /data/dl/x or /data/dl itself.
     */
    private boolean isInsideDirectory(String dir, String path) throws IOException {
        String base = new File(dir + "/").getCanonicalPath();
        String target = new File(path).getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    /**
     * Returns the shortest of the paths' parent folders. Ties keep list order because
     * Collections.sort is stable, and an empty list throws IndexOutOfBoundsException.
     */
    private String getShortestParentPath(ArrayList paths) {
        ArrayList pathsArray = new ArrayList();
        for (String path : (ArrayList<String>) paths) {
            pathsArray.add(StringUtil.getParentPath(path));
        }
        Collections.sort(pathsArray, new LengthComparator(this));
        return (String) pathsArray.get(0);
    }
    @Override
    public void execute(String command, RequestData data) {
		if (command.equals("kDAVMultiDownloadResourceCommand")) {
            this.command = command;
            progressDialog.show();

            Object object = data.getData();
            if (object != null) {
                ArrayList dataArray = (ArrayList) object;
                
                // The list must have at least one element, since its first element decides the
                // mode: a String selects URL mode and anything else selects mapping mode.
                if (dataArray.get(0) instanceof String) {
                    pendingUrls = (ArrayList) data.getData();
                }
                else {
                    pendingMappings = (ArrayList) data.getData();
                    pendingUrls = null;
                }
            }

            if (pendingUrls != null || pendingMappings != null) {
                // targetDir comes from the request target and basePath from its label. A null list
                // leaves both unset and the dialog shown, with no download started.
                targetDir = data.getTarget();
                basePath = data.getLabel();
                downloadNext();
            }
        }
        else {
            listener.onCommandError(command, 0, progressDialog.getContext().getString(R.string.msg_unknown_error));
        }
	}

}
