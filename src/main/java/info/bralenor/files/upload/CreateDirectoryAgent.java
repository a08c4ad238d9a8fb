/*
 * Sends a WebDAV request that creates a directory at one address, runs it on a background thread
 * and reports the result to a ResultCallback. createDirectory fills the statusCode, failed and
 * exception fields. The task is cancelled on any exception, so onCancelled reports those cases,
 * while a plain error status passes through onPostExecute and reportResult. setHttpClient must be
 * called before execute, because createDirectory uses the field without a check.
 */
package info.bralenor.files.upload;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import info.bralenor.files.dav.client.methods.CreateFolderRequest;
import info.bralenor.files.callback.ResultCallback;

/**
 * This class will make an asynchronous WebDAV create directory request. 
 * 
 */
public class CreateDirectoryAgent extends AsyncTask
{	
	private DefaultHttpClient				httpClient		= null;
	private Exception						exception		= null;
	private boolean							failed			= false;
	private int								statusCode		= 0;
	private ResultCallback	callback	= null;
	
	protected void onPreExecute()
	{
	}
	
	/**
	 * Agent sends results back to the ResultCallback 
	 * 
	 * @param result 
	 */
	protected void reportResult(Integer result)
	{
		// Reached for an unaccepted status code, where no exception exists, so the message is
		// empty and the caller has only the status to go on.
		if (this.failed || this.isCancelled())
		{
			callback.onError(this.statusCode, (this.exception != null ? this.exception.getMessage() : ""));
		}
		else
		{
			callback.onResult(result);
		}
	}
	
	@Override
	protected void onPostExecute(Object result)
	{
		this.reportResult((Integer) result);
	}
	
	@Override
	protected void onCancelled()
	{
		// The callback is checked for null here but not in reportResult. When no exception was
		// kept, the message falls back to "Unknown error".
		if(this.callback != null) {
			String message = (this.exception != null ? this.exception.getMessage() : "Unknown error");
			this.callback.onError(this.statusCode, message);
		}
	}
	
	/**
	 * Agent sends results back to the ResultCallback 
	 * 
	 * @param resultHandler 
	 */
	public CreateDirectoryAgent(ResultCallback resultHandler)
	{
		this.callback = resultHandler;
	}
	
	/**
	 * Do the create directory request and return the status code 
	 * @return statuscode for success or error
	 */
	@Override
	protected Object doInBackground(Object[] params)
	{
		// Only the first parameter, the address of the new directory, is used by createDirectory.
		return this.createDirectory(Arrays.copyOf(params, params.length, String[].class));
	}
	
	/**
	 * Do the actual WebDAV create directory request and return status code 
	 * @return statuscode for success (201 or 200) or error
	 */
	protected Integer createDirectory(String... params)
	{
		try
		{
			String addressTo = params[0];
			CreateFolderRequest folderRequest = new CreateFolderRequest(addressTo);
			HttpResponse response = this.httpClient.execute(folderRequest);
			this.statusCode = response.getStatusLine().getStatusCode();
			EntityUtils.consumeQuietly(response.getEntity());
			// 201 and 200 are the only accepted answers; for example, a 405 from the server sets
			// failed and is handed to onError with that code.
			if (this.statusCode != 201 && this.statusCode != 200)
			{
				this.failed = true;
			}
		}
		catch (IllegalStateException e)
		{
	        this.failed = true;
	        this.exception = e;
	        this.cancel(true);
		}
		catch (ClientProtocolException e)
		{
	        this.failed = true;
	        this.exception = e;
	        this.cancel(true);
		}
		catch (IOException e)
		{
	        this.failed = true;
	        this.exception = e;
	        this.cancel(true);
		}
		catch (IllegalArgumentException e)
		{
	        this.failed = true;
	        this.exception = e;
	        this.cancel(true);
		}
		// Is 0 when the request failed before any response arrived.
		return this.statusCode;
	}
	
	public boolean isFailed()
	{
		return this.failed;
	}
	
	public Exception getException()
	{
		return exception;
	}

	public HttpClient getHttpClient()
	{
		return httpClient;
	}

	public void setHttpClient(DefaultHttpClient httpClient)
	{
		this.httpClient = httpClient;
	}
}
