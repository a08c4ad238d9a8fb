/*
 * Downloads a remote file with an HTTP GET into a local path on a background thread, sends
 * progress messages to a Handler while writing, and finally reports the stored path or an error to
 * a ResultCallback. downloadFile follows one redirect, streams the body of a 2xx answer to the
 * file and records the status, failed flag and exception in fields. At its end a failure cancels
 * the task and turns the result into null, so failures are reported through onCancelled and
 * successes through onPostExecute. setHttpClient must be called first, and the progress Handler
 * must be non-null, because messages are sent without a check.
 */
package info.bralenor.files.upload;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import info.bralenor.files.dav.CertificateChangedException;
import info.bralenor.files.dav.CertificateUntrustedException;
import info.bralenor.files.callback.ResultCallback;
import info.bralenor.files.utils.Logger;
import info.bralenor.files.utils.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * This class will make an *asynchronous* WebDAV download file request. It will
 * return the file path of the downloaded file as string.
 */
public class DownloadFileAgent extends AsyncTask
{
    private static final String TAG = "DownloadFileAgent";

    private DefaultHttpClient httpClient = null;
    private Exception exception = null;
    private boolean failed = false;
    private int statusCode = 0;
    private ResultCallback callback = null;
    private Handler handler = null;

    protected void onPreExecute()
    {
    }

    protected void reportResult(String result)
    {
        // The callback is allowed to be null here; in that case the result is simply dropped.
        if (this.callback != null && (this.failed || this.isCancelled()))
        {
            callback.onError(this.statusCode, (this.exception != null ? this.exception.getMessage() : ""));
        }
        else if (this.callback != null)
        {
            callback.onResult(result);
        }
    }

    @Override
    protected void onPostExecute(Object result)
    {
        this.reportResult((String) result);
    }

    @Override
    protected void onCancelled()
    {
        if (this.callback != null)
        {
            // A non-2xx answer stores no exception, so it is reported as "Unknown error" together
            // with its status code.
            String message = (this.exception != null ? this.exception.getMessage() : "Unknown error");
            this.callback.onError(this.statusCode, message);
        }
    }


    public DownloadFileAgent(ResultCallback resultHandler, Handler progressHandler)
    {
        this.callback = resultHandler;
        this.handler = progressHandler;
    }

    /**
     * Do the download request and return the download file path
     */
    @Override
    protected Object doInBackground(Object[] params)
    {
        // Expects two String parameters: the remote address and the local file path.
        return this.downloadFile(Arrays.copyOf(params, params.length, String[].class));
    }

    /**
     * Downloads the file at the first address to the path given as second parameter.
     *
     * @return the path the file is stored to, or null if an error occurred
     */
    protected String downloadFile(String... params)
    {
        String absolutePath = null;
        try
        {
            //Get file address and where to store address from params

            String fileAddress = params[0];
            String storeToAddress = params[1];
            // Set before the request so the path is returned on success; it is cleared again at
            // the end if anything failed.
            absolutePath = storeToAddress;
            HttpGet getRequest = new HttpGet(params[0]);

            HttpResponse response = httpClient.execute(getRequest);

            if (response != null)
            {
                statusCode = response.getStatusLine().getStatusCode();
                // The name taken from the original address travels with every progress message,
                // even if a redirect changes the address.
                String fileTitle = StringUtil.getFileNameFromUrl(fileAddress);
                // Only a single redirect is followed; if the second answer is a redirect too, its
                // status falls outside 2xx and the download fails. A redirect without a Location
                // header would throw a NullPointerException, which none of the catch blocks
                // handle.
                if(statusCode == 307 || statusCode == 302 || statusCode == 301)
                {
                    String location = response.getFirstHeader("Location").getValue();
                    // The first response's body is consumed before the second request so the
                    // connection can be reused.
                    EntityUtils.consumeQuietly(response.getEntity());
                    getRequest = new HttpGet(location); 
                    response = httpClient.execute(getRequest); 
                    statusCode = response.getStatusLine().getStatusCode();
                }
                // The output file is opened only for a 2xx answer, so an error status never
                // creates or truncates the local file.
                if(statusCode >= 200 && statusCode < 300) {
	                HttpEntity entity = response.getEntity();
	                if (entity != null)
	                {
	                    FileOutputStream output = new FileOutputStream(new File(storeToAddress));
	                    InputStream is = entity.getContent();
	                    // getContentLength returns -1 when the server sends no length, which
	                    // selects the kilobyte branch below.
	                    Long totalSize = entity.getContentLength();
	                    byte[] buffer = new byte[4096];
	                    int len;
	                    Long current = 0L;
	                    int previousProgress = -1;
	                    // The loop also stops when the task is cancelled from outside, leaving
	                    // only the bytes written so far in the file.
	                    while ((len = is.read(buffer)) > 0 && !this.isCancelled())
	                    {
	                        output.write(buffer, 0, len);
	                        current = current + len;
	                        if (totalSize != -1)
	                        {
	                            // Percent of the known length; for example 2048 of 8192 bytes
	                            // gives 25. A message is sent only when the whole percent changes,
	                            // so at most about 101 messages reach the handler.
	                            int progress = (int) (((float) current / totalSize) * 100);
	                            if (progress != previousProgress)
	                            {
	                                Message msg = new Message();
	                                msg.arg1 = progress;
	                                msg.obj = fileTitle;
	                                this.handler.sendMessage(msg);
	                                previousProgress = progress;
	                            }
	                        }
	                        else
	                        {
	                            // With no known length, arg1 is -1 and arg2 carries the whole
	                            // kilobytes received; 5000 bytes give 4. A message is again sent
	                            // only when that count changes.
	                            int progress = (int) (current / 1024L);
	                            if (progress != previousProgress)
	                            {
	                                Message msg = new Message();
	                                msg.arg1 = -1;
	                                msg.arg2 = progress;
	                                msg.obj = fileTitle;
	                                this.handler.sendMessage(msg);
	                                previousProgress = progress;
	                            }
	                        }
	                    }
	                    // Close the output file
	                    output.close();
	                    is.close();
                    }
	            } else {
	                // nothing was written for an error answer
	                this.failed = true;
	                EntityUtils.consumeQuietly(response.getEntity());
	            }
	        }
        }
        catch (IllegalStateException e)
        {
            this.failed = true;
            this.exception = e;
        }
        catch (ClientProtocolException e)
        {
            this.failed = true;
            this.exception = e;
        }
        catch (IOException e)
        {
            failed = true;
            exception = e;

            // An IOException can wrap a certificate problem. For a changed certificate the status
            // is set to 666 and the stored exception becomes the cause, so the callback's message
            // carries the new thumbprint.
            if(e.getCause() instanceof CertificateChangedException) {
                Logger.error(TAG, "Certificate has changed");
                statusCode = 666;
                exception = (Exception) e.getCause(); // its message is the new thumbprint
            } else if(e.getCause() instanceof CertificateUntrustedException) {
                // An untrusted certificate and an I/O error whose message starts with "Password"
                // are both reported as 4001.
                statusCode = 4001;
            } else if (e != null && e.getMessage() != null && e.getMessage().startsWith("Password")) {
                    statusCode = 4001;
            }
        }

        // All failure paths, whether an exception or an error status, end here; cancelling makes
        // AsyncTask call onCancelled instead of onPostExecute, and the returned path is null.
        if (this.failed)
        {
            this.cancel(true);
            absolutePath = null;
        }
        return absolutePath;
    }

    public boolean isFailed()
    {
        return this.failed;
    }

    public Exception getException() {
        return exception;
    }

    public HttpClient getHttpClient() {
        return httpClient;
    }

    public void setHttpClient(DefaultHttpClient httpClient) {
        this.httpClient = httpClient;
    }
}
