/*
 * Deletes one remote WebDAV resource on a background thread and reports the outcome to a
 * ResultCallback. deleteResource sends the request through the client given by setHttpClient and
 * keeps the status code, failed flag and exception in fields. An exception cancels the task, so it
 * is reported by onCancelled; an unaccepted status only sets failed, so it is reported by
 * reportResult after onPostExecute. The client must be set before the task is executed.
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

import info.bralenor.files.dav.client.methods.DeleteRequest;
import info.bralenor.files.callback.ResultCallback;

/**
 * This class will delete remote resource using the HTTP client given 
 * 
 */
public class DeleteResourceAgent extends AsyncTask
{	
	private DefaultHttpClient httpClient = null;
	private Exception exception = null;
	private boolean failed = false;
	private int statusCode = 0;
	private ResultCallback callback = null;
	
	protected void onPreExecute()
	{	
	}
	
	protected void reportResult(Integer result)
	{
		// A failed status such as 404 reaches this branch with an empty message, because no
		// exception was stored for it.
		if(this.failed || this.isCancelled() == true) {
			this.callback.onError(this.statusCode, (this.exception != null ? this.exception.getMessage() : ""));
		} else {
			this.callback.onResult(result);
		}		
	}
	
	@Override
	protected void onPostExecute(Object result)
	{
		this.reportResult((Integer)result);
	}
	
	@Override
	protected void onCancelled()
	{
		if(this.callback != null) {
			// Unlike reportResult, this checks the callback for null first, so a task built with a
			// null handler can be cancelled without error.
			this.callback.onError(this.statusCode, (this.exception != null ? this.exception.getMessage() : "") );
		}
	}
	

	/**
	 * Agent sends results back to the ResultCallback 
	 * 
	 * @param resultHandler 
     *
	 */
	public DeleteResourceAgent(ResultCallback resultHandler) {
		this.callback = resultHandler;
	}
	
	/**
	 * Do the delete request and return the status code
	 * @param params
	 * @return statuscode for success or error
	 */
	@Override
	protected Object doInBackground(Object[] params) 
	{
		// Each parameter must be a String, or the retyping copy throws ArrayStoreException; only
		// the first one is used.
		return this.deleteResource(Arrays.copyOf(params, params.length, String[].class));
	}
	
	/**
	 * Do the delete request and return the status code 
	 * @param params
	 * @return status code for success (204 or 200) or error
	 */
	protected Integer deleteResource(String... params)
	{
		try
		{
			String addressTo = params[0];
			DeleteRequest deleteRequest = new DeleteRequest(addressTo);
			HttpResponse response = this.httpClient.execute(deleteRequest);
			this.statusCode = response.getStatusLine().getStatusCode();
			// Consumes the body so the connection can be used again before the status is judged.
			EntityUtils.consumeQuietly(response.getEntity());
			// Only 204 and 200 count as a successful delete.
			if(this.statusCode != 204 && this.statusCode != 200) {
				this.failed = true;
			} else {
				this.failed = false; // Make sure it is false!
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
		// After an exception no status was read, so 0 is returned and reported.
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
