/*
 * Moves one WebDAV resource to a destination address on a background thread and reports the
 * resulting status to a ResultCallback. moveResource sends a MOVE request whose Destination header
 * carries the target, and stores the status code, failed flag and exception. An exception cancels
 * the task, so it is reported through onCancelled. An unaccepted status only sets failed, so it
 * goes through onPostExecute and reportResult, which chooses a readable message. setHttpClient
 * must be called before execute.
 */
package info.bralenor.files.upload;

import android.os.AsyncTask;

import info.bralenor.files.dav.client.methods.MoveRequest;
import info.bralenor.files.callback.ResultCallback;
import info.bralenor.files.utils.Logger;

import java.io.IOException;
import java.util.Arrays;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * This class will make an WebDAV move from a resource to another.
 */
public class MoveResourceAgent extends AsyncTask
{
    private static final String TAG = "MoveResourceAgent";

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
        // Without an exception, the message is "Unknown error". With one, it is the exception's
        // localized message, or "An unknown error occurred!" when that message is null or empty.
        if (this.failed || this.isCancelled())
        {
            String message = "Unknown error";
            if(this.exception != null) {
                message = this.exception.getLocalizedMessage();
                if(message == null || message.length() == 0) {
                    message = "An unknown error occurred!";
                }
            }
            callback.onError(this.statusCode, message);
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
        // The raw getMessage text is passed here, without the fallbacks used by reportResult, and
        // the callback is used without a null check.
        callback.onError(this.statusCode, this.exception != null ? this.exception.getMessage() : "");
    }

    public MoveResourceAgent(ResultCallback resultHandler)
    {
        this.callback = resultHandler;
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
        // Expects two String parameters, the source and destination addresses; a non-String
        // element makes the copy throw ArrayStoreException.
        return this.moveResource(Arrays.copyOf(params, params.length, String[].class));
    }

    /**
     * Do the move with the given HTTP client to the given source and destination WebDAV resources
     *
     * @param params source address and destination address
     * @return status code for success or error
     */
    protected Integer moveResource(String... params)
    {
        try
        {
            String from = params[0];
            String to = params[1];

            MoveRequest moveRequest = new MoveRequest(from);
            // No Overwrite header is set here, so whether an existing destination is replaced is
            // left to the server's default.
            moveRequest.setHeader("Destination", to);

            // These two log lines are written at error level on every move, before and after the
            // request, whether or not the move succeeds.
            Logger.error(TAG, "Before MOVE");
            HttpResponse response = this.httpClient.execute(moveRequest);
            Logger.error(TAG, "After MOVE");
            this.statusCode = response.getStatusLine().getStatusCode();
            EntityUtils.consumeQuietly(response.getEntity());
            // Only 201 and 204 count as success, so a 200 answer is reported as a failure with
            // status 200.
            if (this.statusCode != 201 && this.statusCode != 204)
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
        // Is 0 when the request threw before a response was read; in that case onCancelled reports
        // it together with the exception message.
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
