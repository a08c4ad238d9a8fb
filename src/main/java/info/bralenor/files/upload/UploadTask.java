/*
 * Uploads one local file or content URI to a URL with an HTTP PUT on a worker thread and reports
 * the outcome to a ResultCallback. doUpload builds a request entity that posts progress to
 * progressHandler, sends the request with the client set through setHttpClient, and returns the
 * status code. setHttpClient must be called before execute. onPostExecute passes that code to
 * notifyResult, which calls onError or onResult, while a cancelled task reports through
 * onCancelled instead. Progress messages travel through MessageForwarder to
 * commandProgressHandler.
 */
package info.bralenor.files.upload;

import android.os.AsyncTask;
import android.os.Handler;
import android.webkit.MimeTypeMap;

import info.bralenor.files.dav.client.entities.ContentUriEntity;
import info.bralenor.files.dav.client.entities.FileUploadEntity;
import info.bralenor.files.dav.client.requests.PutRequest;
import info.bralenor.files.callback.ResultCallback;
import info.bralenor.files.models.AppModel;
import info.bralenor.files.utils.Logger;
import info.bralenor.files.utils.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class UploadTask extends AsyncTask {
	private static final String logTag = "UploadFileAgent";
	private DefaultHttpClient httpClient = null;
	private Exception error = null;
	private boolean failed = false;
	private int statusCode = 0;
	private ResultCallback callback;
	/**
	 * This field is package-visible so that MessageForwarder can send the copied progress messages
	 * to it.
	 */
	Handler commandProgressHandler = null;
	private Handler progressHandler = null;

	@Override
	protected Object doInBackground(Object[] params)
	{
		// Every parameter must be a String; any other element makes Arrays.copyOf throw
		// ArrayStoreException.
		return this.doUpload(Arrays.copyOf(params, params.length, String[].class));
	}

	@Override
	protected void onPostExecute(Object result)
	{
		// AsyncTask calls this only when the task was not cancelled, and the cast relies on
		// doUpload returning an Integer.
		notifyResult((Integer) result);
	}

	public UploadTask(ResultCallback callback, Handler commandProgressHandler)
	{
		this.callback = callback;
		this.commandProgressHandler = commandProgressHandler;
		// Bound to the constructing thread's Looper, so progress the upload entities post from the
		// worker thread is handled there and passed on to commandProgressHandler.
		this.progressHandler = new MessageForwarder(this);
	}

	@Override
	protected void onPreExecute() {
	}

	protected void notifyResult(Integer integer) {
		// Failure covers both a non-2xx response and a caught exception. For example, a 404 reply
		// gives onError(404, ""). An IOException raised before any response arrives reports code 0
		// with the exception's message.
		if(this.failed || this.isCancelled()){
			Logger.error(logTag, "Upload agent failed" + failed + " : " + integer);
			// report to the callback
			this.callback.onError(this.statusCode, this.error != null ? this.error.getMessage() : "");
		}
		else{
			// Report to the callback
			this.callback.onResult(integer);
		}
	}

	@Override
	protected void onCancelled() {
		// report to the callback
		this.callback.onCancelled("");
	}

	protected Integer doUpload(String ... params) {
		try{
			String uri = "";
			String dest = "";

			uri = params[0];
			dest = params[1];

			PutRequest request = new PutRequest(dest);
			request.setHeader("Accept", "*/*");
			request.setHeader("Keep-Alive", "115");

			//add the file
			AbstractHttpEntity entity;

			// A content URI cannot be opened as a File, so it is read through the app Context and
			// always sent as application/octet-stream.
			if(uri.startsWith("content://")){
				String mimeType = "application/octet-stream";
				request.setHeader("Content-Type", mimeType);

				// Use a special class that read from the inputstream.
				entity = new ContentUriEntity(uri, mimeType, this.progressHandler, AppModel.getInstance().getContext());
			}
			else{
				File file = new File(uri);
				// set the mimetype
				String ext = StringUtil.getFileExtension(uri).toLowerCase();
				String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
				if(mimeType != null && mimeType.length() > 0)
					request.setHeader("Content-Type", mimeType);
				else{
					mimeType = "application/octet-stream";
					request.setHeader("Content-Type", mimeType);
				}

				entity = new FileUploadEntity(file, mimeType, this.progressHandler);
			}

			// put the payload into the request
			request.setEntity(entity);

			// make the request
			HttpResponse response = this.httpClient.execute(request);
			this.statusCode = response.getStatusLine().getStatusCode();
			// Consuming the response body releases the connection so the shared client can reuse
			// it.
			EntityUtils.consumeQuietly(response.getEntity());

			// Only 2xx counts as success. For example, 201 succeeds, while 409 sets failed and
			// reaches onError with 409.
			if(this.statusCode >=200 && this.statusCode <300){
				this.failed = false;
			}
			else{
				this.failed = true;
			}

		}
		catch(NullPointerException e){
			Logger.error(logTag, "Null error " + e.getLocalizedMessage());
			// failed is not set here, and because the task is then cancelled, the callback gets
			// onCancelled rather than onError.
			this.error = e;
			this.cancel(true);
		}
		catch(IllegalStateException e){
			Logger.error(logTag, "IllegalStateException error " + e.getLocalizedMessage());
			this.failed = true;
			this.error = e;
			this.cancel(true);
		}
		catch(ClientProtocolException e){
			Logger.error(logTag, "ClientProtocolException error " + e.getLocalizedMessage());
			this.failed = true;
			this.error = e;
			this.cancel(true);
		}
		catch(IOException e){
			// No cancel follows here, so unless the task was already cancelled, onPostExecute runs
			// and notifyResult passes this exception's message to onError.
			Logger.error(logTag, "IOException error " + e.getLocalizedMessage());
			this.failed = true;
			this.error = e;
		}
		catch(IllegalArgumentException e){
			this.failed = true;
			this.error = e;
			this.cancel(true);
		}

		// Stays 0 when no response was received.
		return this.statusCode;
	}

	/**
	 * @return the failed
	 */
	public boolean isFailed() {
		return this.failed;
	}

	/**
	 * @return the error
	 */
	public Exception getError() {
		return this.error;
	}

	/**
	 * @return the httpClient
	 */
	public HttpClient getHttpClient() {
		return this.httpClient;
	}

	/**
	 * @param httpClient the httpClient to set
	 */
	public void setHttpClient(DefaultHttpClient httpClient) {
		this.httpClient = httpClient;
	}
	
	
}
