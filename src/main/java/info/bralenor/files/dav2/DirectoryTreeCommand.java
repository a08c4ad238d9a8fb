package info.bralenor.files.dav2;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import info.bralenor.files.R;
import info.bralenor.files.dav.DavCommand;
import info.bralenor.files.dav.RequestData;
import info.bralenor.files.callbacks.CommandCallback;
import info.bralenor.files.callback.ResultCallback;
import info.bralenor.files.models.FSItem;
import info.bralenor.files.upload.ListDirectoryAgent;
import info.bralenor.files.utils.EncodingUtils;
import info.bralenor.files.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Walks a tree breadth first. Each directory is listed with depth 1 and its subdirectories go into
 * pendingDirs. When none remain, the collected items go to the listener with the root entry first.
 */
public class DirectoryTreeCommand extends DavCommand implements ResultCallback{
	private static final String stackListTag = "DAVStackDirectoryListCommand";

	// attributes to notify the calling activity for UI updates.
	ProgressDialog progressDialog = null;
	private CommandCallback listener = null;
	private String currentPath = "";
	private String rootPath = "";
	private String commandName = "";
	ListDirectoryAgent directoryLister = null;

	private ArrayList pendingDirs = null;
	private ArrayList items = null;
	boolean cancelled = false;
	private boolean filesOnly = false;

	// notification handler
	private Handler handler = null;
	AppCompatActivity activity = null;

	@Override
	public void onCancelled(String message)
	{
		// After a cancel the listener gets the items gathered so far, without the root entry that
		// notifyComplete adds.
		this.listener.onCommandResult(this.commandName, this.items);
	}

	@Override
	public void onResult(Object result)
	{
	    this.onDirectoryListed((ArrayList) result);
	}

	/**
	 * the command constructor
	 * 
	 * @param listener
	 */
	public DirectoryTreeCommand(Context context, CommandCallback listener){
		this.listener = listener;
		if(context instanceof AppCompatActivity){
			this.activity = (AppCompatActivity) context;
		}
		this.progressDialog = new ProgressDialog(context);
		this.progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		this.progressDialog.setMessage(this.progressDialog.getContext().getString(R.string.msg_please_wait));
		// Back press and outside touches cannot close it; the button set below is the only way to
		// stop the walk.
		this.progressDialog.setCancelable(false);
		this.progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.button_cancel), new TreeCancelListener(this));
	}

	@Override
	public void execute(String commandName, RequestData request)
	{
		if(commandName.equals("kDAVDirectoryTreeCommand")){

			this.commandName = commandName;

			this.progressDialog.setMessage(this.progressDialog.getContext().getString(R.string.msg_please_wait));
			this.progressDialog.show();

			// create the dir list
			this.pendingDirs = new ArrayList();
			this.items = new ArrayList();

			// create the agent that
			// does the actual work
			this.directoryLister = new ListDirectoryAgent(this);
			this.directoryLister.setHttpClient(this.getHttpClient());

			// we shall use our own algorithm to apply depth
			this.directoryLister.setApplyDepth(false);

			// The depth header is set to 1 only inside this branch; listNextDirectory always sets
			// it.
			if(request.getProperties() != null){
				if(request.getProperties().containsKey("dirOnly"))
					this.directoryLister.setDirectoriesOnly(true);

				// the lister keeps the folders, onDirectoryListed queues them and drops them
				if(request.getProperties().containsKey("filesOnly")){
					this.filesOnly = true;
				}

				// the requested depth is ignored, each level is listed separately
				if(request.getProperties().containsKey("depth")){
				}

				// set the depth only to 1
				this.directoryLister.setDepthHeader("1");

				// see if we have a sort order
				if(request.getProperties().containsKey("sortOrder")){
					this.directoryLister.setSortOrder(((Integer) request.getProperties().get("sortOrder")).intValue());
				}
			}
			else{
				this.directoryLister.setDirectoriesOnly(false);
			}

			// encode the directory url and launch the agent
			boolean failed = false;
			String error = "";
			try {
				String dirUrl = request.getSource();
				error = this.progressDialog.getContext().getString(R.string.msg_unknown_error);
				// decode the url
				dirUrl = StringUtil.urlDecode(dirUrl);

				// check that the url ends with /
				if(!dirUrl.endsWith("/"))
					dirUrl = dirUrl + "/";

				// encode the url
				String encodedUrl = EncodingUtils.encodeUrl(dirUrl, "utf-8", EncodingUtils.SAFE_PATH_CHARS, false);

				// Kept decoded with a trailing slash. This is the form compared against item URIs
				// and used for the root entry.
				this.rootPath = dirUrl;
				this.currentPath = dirUrl;

				// launch the agent
				this.directoryLister.execute(new String[]{encodedUrl});
			} catch (UnsupportedEncodingException e) {
				failed = true;
				error = e.getLocalizedMessage();
			} catch(IllegalArgumentException e){
				failed = true;
				error = e.getLocalizedMessage();
			}

			if(failed){
				this.listener.onCommandError(this.commandName, 0, error);
			}

		}
		else{
			this.listener.onCommandError(commandName, 0, this.progressDialog.getContext().getString(R.string.msg_unknown_error));
		}
	}


	/**
	 * Takes the head of the queue, giving breadth-first order. Each directory gets a new agent,
	 * and directoryLister always names the running one so the cancel button reaches it.
	 */
	private void listNextDirectory(){
		if(this.pendingDirs != null && this.pendingDirs.size() > 0) {
			// create the agent that
			// does the actual work
			this.directoryLister = new ListDirectoryAgent(this);
			this.directoryLister.setHttpClient(this.getHttpClient());

			// we shall use our own algorithm to apply depth
			this.directoryLister.setApplyDepth(false);

			this.directoryLister.setDepthHeader("1");
			
			// get the next directory
			String dir = (String) this.pendingDirs.get(0);
			this.pendingDirs.remove(0);

			// encode the directory url and launch the agent
			boolean failed = false;
			String error = "";
			try {
				error = this.progressDialog.getContext().getString(R.string.msg_unknown_error);
				// decode the url
				dir = StringUtil.urlDecode(dir);
				// check that the url ends with /
				if(!dir.endsWith("/"))
					dir = dir + "/";
				// encode the url
				String encodedDir = EncodingUtils.encodeUrl(dir, "utf-8", EncodingUtils.SAFE_PATH_CHARS, false);

				this.currentPath = dir;

				// launch the agent
				this.directoryLister.execute(new String[]{encodedDir});
			} catch (UnsupportedEncodingException e) {
				failed = true;
				error = e.getLocalizedMessage();
			} catch(IllegalArgumentException e){
				failed = true;
				error = e.getLocalizedMessage();
			}

			// Reported and the walk ends, since no further listing is started.
			if(failed){
				this.listener.onCommandError(this.commandName, 0, error);
			}

		}
	}

	public void onDirectoryListed(ArrayList items)
	{
		if(items != null && items.size() > 0){

			// Removals go to a copy, because removing from items while iterating it would throw
			// ConcurrentModificationException.
			ArrayList finalList = new ArrayList();
			finalList.addAll(items);

			boolean isDir;
			// e.g. listing "/dav/" returns "/dav/", "/dav/a/" and "/dav/f.txt". The first is
			// dropped, "/dav/a/" is queued and kept, and "/dav/f.txt" is kept.
			for(FSItem item : (ArrayList<FSItem>)items){
				// The listing contains the listed directory itself; without this check it would be
				// queued and listed again.
				if(item.getDavUri().equals(this.currentPath)){
					// remove the current path
					finalList.remove(item);
				}
				else{
					isDir = item.isDirectory();
					// With filesOnly, directories are still queued so their contents are reached,
					// but they are left out of the result.
					if(isDir){
						this.pendingDirs.add(item.getDavUri());

						// remove the item
						if(this.filesOnly)
							finalList.remove(item);
					}
				}
			}

			// copy the items
			this.items.addAll(finalList);
		}

		if(this.pendingDirs != null && this.pendingDirs.size() > 0){
			// keep on listing
			this.listNextDirectory();
		}
		else{
			this.notifyComplete();
		}
	}

	/**
	 * dismisses the progress and hands the collected items to the listener
	 */
	private void notifyComplete(){

		// dismiss the progress
		if(this.progressDialog != null && this.progressDialog.isShowing() && this.activity != null && !this.activity.isFinishing())
			this.progressDialog.dismiss();

		if(this.items != null){
			// add the current path to the list
			FSItem rootDir = new FSItem();
			rootDir.setFileName("");
			rootDir.setDavUri(this.rootPath);
			rootDir.setFileType("NSFileTypeDirectory");
			// The root always comes first, with an empty name and typed as a directory.
			this.items.add(0, rootDir);
		}

		// notify the listener
		this.listener.onCommandResult(this.commandName, this.items);
	}

	/**
	 * An error at any level ends the walk and is passed on to the listener.
	 */
	@Override
	public void onError(int code, String aMessage)
	{
		if(this.progressDialog != null && this.progressDialog.isShowing() && this.activity != null && !this.activity.isFinishing())
			this.progressDialog.dismiss();
		this.listener.onCommandError(this.commandName, code, aMessage);
	}

}
