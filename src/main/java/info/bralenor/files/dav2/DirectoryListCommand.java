package info.bralenor.files.dav2;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import info.bralenor.files.R;
import info.bralenor.files.dav.DavCommand;
import info.bralenor.files.dav.RequestData;
import info.bralenor.files.callbacks.CommandCallback;
import info.bralenor.files.callback.ResultCallback;
import info.bralenor.files.models.FSItem;
import info.bralenor.files.upload.ListDirectoryAgent;
import info.bralenor.files.utils.EncodingUtils;
import info.bralenor.files.utils.Logger;
import info.bralenor.files.utils.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;

/**
 * Lists a single directory. Under the tree command name the agent applies the depth itself instead
 * of this class walking the levels.
 */
public class DirectoryListCommand extends DavCommand implements ResultCallback
{
	private static final String listTag = "DAVDirectoryListCommand";

	// attributes to notify the calling activity for UI updates.
	private ProgressDialog progressDialog = null;
	private CommandCallback listener = null;
	private ListDirectoryAgent directoryLister = null;
	private AppCompatActivity activity = null;
	private String currentPath = "";
	private String commandName = "";

	/**
	 * A cancelled listing gives the listener no call.
	 */
	@Override
	public void onCancelled(String message)
	{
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
	public DirectoryListCommand(Context context, CommandCallback listener){
		this.listener = listener;
        if(context instanceof AppCompatActivity){
            this.activity = (AppCompatActivity) context;
        }
		this.progressDialog = new ProgressDialog(context);
	}

	/*
	 * completes the listing and hands the items to the listener
	 */
	public void onDirectoryListed(ArrayList items)
	{
		// Dismissal errors are swallowed so the result still reaches the listener.
		try{
			// dismiss the progress
			if(this.progressDialog != null && this.progressDialog.isShowing() && this.activity != null && !this.activity.isFinishing())
				this.progressDialog.dismiss();
		}
		catch(Exception e){

		}

		try{
			// check if we need to apply depth or we need to up a level button
			if(items != null){
				// The current directory is put first. With depth "1" only non-directories are then
				// kept, which also drops that entry just added.
				if(this.directoryLister.isApplyDepth()){
					// add the current path to the list
					FSItem item = new FSItem();
					item.setFileName("");
					item.setDavUri(this.currentPath);
					item.setFileType("NSFileTypeDirectory");
					items.add(0, item);

					// with depth = 1 only the files are returned
					if(this.directoryLister.getDepthHeader() != null && this.directoryLister.getDepthHeader().equals("1")){
						// collect the items that are not directories
						ArrayList fileList = new ArrayList();
						boolean isDir;
						for(FSItem tempItem : (ArrayList<FSItem>)items){
							isDir = tempItem.isDirectory();
							if(!isDir)
								fileList.add(tempItem);
						}

						// update the items
						items = fileList;
					}
				}
				else if(this.currentPath != null && !this.currentPath.equals(this.getBaseUrl())){
						// check if there is a parent directory
						String root = StringUtil.urlDecode(this.currentPath);
						// encode the path so it can be parsed as a URI
						root = EncodingUtils.encodeUrl(this.currentPath, "utf-8", EncodingUtils.SAFE_URI_CHARS, false);
						URI uri = new URI(root);
						root = uri.getPath();

						// No ".." entry at the server root "/", nor when currentPath equals
						// getBaseUrl().
						if(root != null && root.compareTo("/")!= 0){
							// we have a parent folder
							// add it to the list
							Logger.debug(listTag, "Current Root = " + this.currentPath);
							Logger.debug(listTag, "Absolute root= " + this.getBaseUrl());
							Logger.debug(listTag, "Parent folder = " + StringUtil.getParentDirectory(this.currentPath));

							FSItem item = new FSItem();
							item.setFileName("..");
							item.setDavUri(StringUtil.getParentDirectory(this.currentPath));
							item.setFileType("NSFileTypeDirectory");
							// add the item at the beginning of the list
							items.add(0, item);
						}
				}
			}
		}
		catch(Exception e){
			// Only logged; the listener still gets items in whatever state they reached.
			Logger.error(listTag,"Error: "+e);
		}

		if(this.listener != null){
			// The redirect goes out before the result, so listeners learn the new location first.
			if(this.directoryLister.getRedirectLocation() != null){
				this.listener.onDavRedirect(this.commandName, this.directoryLister.getRedirectLocation());
			}
			this.listener.onCommandResult(this.commandName, items);
		}
	}

	@Override
	public void onError(int code, String aMessage)
	{
		try{
			// dismiss the progress
			if(this.progressDialog != null && this.progressDialog.isShowing() && this.activity != null && !this.activity.isFinishing())
				this.progressDialog.dismiss();

			if(this.listener != null){
				// 401 and 4001 go to onDavUnauthorized, 4001 under "kClientCertRequired". Every other
				// code goes to onCommandError. Exceptions here are swallowed.
				if(code == 401){
					this.listener.onDavUnauthorized(this.commandName, aMessage);
				}
				else if(code == 4001){
					this.listener.onDavUnauthorized("kClientCertRequired", aMessage);
				}
				else{
					this.listener.onCommandError(this.commandName, code, aMessage);
				}
			}
		}
		catch(Exception e){

		}
	}

	@Override
	public void execute(String commandName, RequestData request)
	{
		if(commandName.equals("kDAVDirectoryListCommand") || commandName.equals("kDAVDirectoryTreeCommand")){

			this.commandName = commandName;

			this.progressDialog.setMessage(this.progressDialog.getContext().getString(R.string.msg_please_wait));
			this.progressDialog.show();

			this.directoryLister = new ListDirectoryAgent(this);
			this.directoryLister.setHttpClient(this.getHttpClient());

			// Only the tree command name turns on applied depth.
			if(this.commandName.compareTo("kDAVDirectoryTreeCommand") == 0){
				this.directoryLister.setApplyDepth(true);
			}

			// see if we should only create directory elements
			if(request.getProperties() != null){
				if(request.getProperties().containsKey("dirOnly"))
					this.directoryLister.setDirectoriesOnly(true);

				if(request.getProperties().containsKey("filesOnly"))
					this.directoryLister.setFilesOnly(true);

				// check if we have a depth defined
				// in the property list
				if(request.getProperties().containsKey("depth")){
					// depth must be a String and sortOrder an Integer; other types throw
					// ClassCastException out of execute.
					this.directoryLister.setDepthHeader((String) request.getProperties().get("depth"));
				}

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

				// Kept decoded with a trailing slash. The ".." check and the prepended entry use
				// this form.
				this.currentPath = dirUrl;

				// launch the agent
				this.directoryLister.execute(new String[]{encodedUrl});
				failed = false;
			} catch (UnsupportedEncodingException e) {
				failed = true;
				error = e.getLocalizedMessage();
			} catch(IllegalArgumentException e){
				failed = true;
				error = e.getLocalizedMessage();
			}

			if(failed){
				this.listener.onCommandError(commandName, 0, error);
			}
		}
		else{
			this.listener.onCommandError(commandName, 0, this.progressDialog.getContext().getString(R.string.msg_unknown_error));
		}
	}

}
