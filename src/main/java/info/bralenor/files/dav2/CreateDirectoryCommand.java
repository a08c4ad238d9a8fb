/*
 * Creates a folder on a DAV server. execute checks the command name, shows a wait dialog, builds
 * the folder URL from the request's target and source, re-encodes it and starts a
 * CreateDirectoryAgent with this object as its ResultCallback. The agent answers through onResult
 * or onError. Both dismiss the dialog and pass the outcome to the CommandCallback under the
 * command name that execute stored, so execute must run before either callback.
 */
package info.bralenor.files.dav2;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import info.bralenor.files.R;
import info.bralenor.files.dav.DavCommand;
import info.bralenor.files.dav.RequestData;
import info.bralenor.files.callbacks.CommandCallback;
import info.bralenor.files.callback.ResultCallback;
import info.bralenor.files.upload.CreateDirectoryAgent;
import info.bralenor.files.utils.EncodingUtils;
import info.bralenor.files.utils.StringUtil;

import java.io.UnsupportedEncodingException;

public class CreateDirectoryCommand extends DavCommand implements ResultCallback
{
	// attributes to notify the calling activity for UI updates.
	private ProgressDialog progressDialog = null;
	/**
	 * Every result and error is passed to this listener without a null check, so the constructor
	 * needs a non-null one.
	 */
	private CommandCallback listener = null;
	private String parentPath = "";
	private String commandName = "";
	/**
	 * Stays null when the context is not an AppCompatActivity, and then this class never dismisses
	 * the dialog.
	 */
	private AppCompatActivity activity = null;

	@Override
	public void onCancelled(String message)
	{
	}

	@Override
	public void onResult(Object result)
	{
		// The agent's result must be an Integer; any other type fails the cast with a
		// ClassCastException.
		this.notifySuccess((Integer)result);
	}

	/**
	 * the command constructor
	 * 
	 * @param listener
	 */
	public CreateDirectoryCommand(Context context, CommandCallback listener){
		this.listener = listener;
		if(context instanceof AppCompatActivity){
			this.activity = (AppCompatActivity) context;
		}
		this.progressDialog = new ProgressDialog(context);
	}


	/*
	 * reports the created folder's status to the listener
	 */
	public void notifySuccess(Integer result)
	{
		// dismiss the progress
		if(this.progressDialog != null && this.progressDialog.isShowing() && this.activity != null && !this.activity.isFinishing())
			this.progressDialog.dismiss();

		this.listener.onCommandResult(this.commandName, result);
	}

	@Override
	public void onError(int code, String aMessage)
	{
		// dismiss the progress
		if(this.progressDialog != null && this.progressDialog.isShowing() && this.activity != null && !this.activity.isFinishing())
			this.progressDialog.dismiss();

		// Only an empty message is replaced, and aMessage must not be null. For example, code 405
		// with "" becomes "The folder already exists!", while an unlisted code such as 500 keeps
		// the empty text.
		if(aMessage.length() == 0){
			switch(code){
				case 403: aMessage = "The server does not allow folders to be created at the specified location, or the parent folder of the specified request URI exists but cannot accept members."; break;
				case 401: aMessage = "Access denied!"; break;
				case 404: aMessage = "The folder can not be found!"; break;
				case 405: aMessage = "The folder already exists!"; break;
				case 409: aMessage = "The folder cannot be created until the parent folders are created!"; break;
				case 507: aMessage = "Not enough storage to create folder!"; break;
				case 415: aMessage = "The request type of the body is not supported by the server."; break;
				default: break;
			}
		}

		this.listener.onCommandError(this.commandName, code, aMessage);
	}

	@Override
	public void execute(String commandName, RequestData request)
	{
		// Any other name skips the dialog and the request, and reports error code 0 with the
		// unknown-error string.
		if(commandName.equals("kDAVCreateDirectoryCommand")){
			this.commandName = commandName;

			this.progressDialog.setMessage(this.progressDialog.getContext().getString(R.string.msg_please_wait));
			this.progressDialog.show();

			// create the agent that
			// does the actual work
			CreateDirectoryAgent agent = new CreateDirectoryAgent(this);
			agent.setHttpClient(this.getHttpClient());

			// construct the folder url
			String folderUrl = request.getTarget();
			// A target starting with "http" is used as it is. A relative target is joined to the
			// source with exactly one slash, so "base/a" plus "b" and "base/a/" plus "b" both give
			// "base/a/b".
			if(!folderUrl.startsWith("http")){
				if(request.getSource().endsWith("/"))
					folderUrl = request.getSource() + folderUrl;
				else
					folderUrl = request.getSource() + "/" + folderUrl;
			}

			try {
				// decode and re-encode the url
				String encodedUrl = EncodingUtils.encodeUrl(StringUtil.urlDecode(folderUrl), "utf-8", EncodingUtils.SAFE_PATH_CHARS, false);
				this.parentPath = request.getSource();
				// launch the agent
				agent.execute(new String[]{encodedUrl});

			} catch (UnsupportedEncodingException e1) {
			}

		}
		else{
			this.listener.onCommandError(commandName, 0, this.progressDialog.getContext().getString(R.string.msg_unknown_error));
		}
	}

}
