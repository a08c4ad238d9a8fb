/*
 * Sends a WebDAV COPY from one address to another on a background thread and reports the outcome
 * to a ResultCallback. doInBackground converts its parameters to strings and calls copyResource,
 * which stores the status code, the failed flag and any exception in fields. onPostExecute or
 * onCancelled then read those fields on the UI thread and call onResult or onError. A
 * DefaultHttpClient must be given through setHttpClient before the task is executed.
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

import info.bralenor.files.dav.client.methods.CopyRequest;
import info.bralenor.files.callback.ResultCallback;

/**
 * This class will make an WebDAV copy from a resource to another.
 * 
 */
public class CopyResourceAgent extends AsyncTask
{
	private DefaultHttpClient				httpClient		= null;
	private Exception						exception		= null;
	private boolean							failed			= false;
	private int								statusCode		= 0;
	private ResultCallback	callback		= null;
	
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
		// A non-success status sets failed without cancelling the task, so such a copy arrives
		// here through onPostExecute and is reported with its status code and an empty message.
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
		// Runs instead of onPostExecute when copyResource cancelled the task after an exception,
		// so the exception's message is available here.
		callback.onError(this.statusCode, this.exception != null ? this.exception.getMessage() : "");
	}
	
	public CopyResourceAgent(ResultCallback resultHandler)
	{
		this.callback = resultHandler;
	}
	
	@Override
	protected Object doInBackground(Object[] params)
	{
		// Arrays.copyOf with String[].class retypes the Object parameters, so every parameter must
		// be a String or an ArrayStoreException is thrown.
		return this.copyResource(Arrays.copyOf(params, params.length, String[].class));
	}
	
	/**
	 * Do the copy with the given HTTP client to the given source and destination WebDAV resources
	 * 
	 * @param params source address and destination address
	 * @return status code for success or error
	 */
	protected Integer copyResource(String... params)
	{
		try
		{
			String from = params[0];
			String to = params[1];
 
			CopyRequest copyRequest = new CopyRequest(from);
			copyRequest.setHeader("Destination", to);
			// With Overwrite set to F, a WebDAV server refuses to replace an existing destination
			// and answers with an error status instead.
			copyRequest.setHeader("Overwrite", "F");
			HttpResponse response = this.httpClient.execute(copyRequest);
			this.statusCode = response.getStatusLine().getStatusCode();
			EntityUtils.consumeQuietly(response.getEntity());
			// 200, 201 and 204 count as success; any other status marks the copy failed but is
			// still returned and reported.
			if (this.statusCode != 200 && this.statusCode != 201 && this.statusCode != 204)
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
		// Stays 0 when an exception was thrown before any response was read.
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
