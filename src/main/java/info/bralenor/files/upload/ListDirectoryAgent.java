/*
 * Lists a WebDAV directory on a background thread by sending a PROPFIND and parsing the XML answer
 * into an ArrayList that is handed to a ResultCallback. listDirectory loops over requests: it
 * follows up to four redirects by hand and rejects servers that do not send an X-WebDAV-Type
 * header of "bralenor". Once the loop ends, it parses the body with DavListParser, using the
 * filter and sort settings set on the agent. The setters and setHttpClient must be called before
 * the task is executed. Errors are recorded in the statusCode, failed, exception and
 * redirectLocation fields, and reportResult or onCancelled turn them into onError calls.
 */
package info.bralenor.files.upload;

import android.os.AsyncTask;

import info.bralenor.files.dav.CertificateChangedException;
import info.bralenor.files.dav.CertificateUntrustedException;
import info.bralenor.files.dav.client.methods.PropFindRequest;
import info.bralenor.files.callback.ResultCallback;
import info.bralenor.files.utils.DavListParser;
import info.bralenor.files.utils.Logger;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * This class will make an *asynchronous* WebDAV list directory request.
 */
public class ListDirectoryAgent extends AsyncTask
{
    private static final String TAG = "DirectoryListAgent";

    private DefaultHttpClient httpClient = null;
    private Exception exception = null;
    private boolean failed = false;
    private int statusCode = 0;
    private ResultCallback callback = null;
    /**
     * The filter, depth and sort fields are read only by listDirectory, so changing them after
     * execute has no defined effect.
     */
    private boolean directoriesOnly = false;
    private boolean applyDepth = false;
    private boolean filesOnly = false;
    private String depthHeader = null;
    private int sortOrder = 0;
    /**
     * Holds the last Location that was followed; reportResult sends it as the error message when
     * the final status is 401.
     */
    private String redirectLocation = null;
    /**
     * Set by listDirectory as soon as one response carries the identifying header, and never
     * reset, so it stays true across redirects and remains readable by callers after the task.
     */
    public boolean bralenorServer = false;

    protected void onPreExecute() {
        // Nothing to do here
    }

    /**
     * Agent sends results back to the calling activity
     * @param result
     */
    protected void reportResult(ArrayList result)
    {
        if (this.callback != null) {
            if (this.failed || this.isCancelled())
            {
                // For a 401 that came after a redirect, the callback receives the redirected
                // address instead of an exception message.
                if (this.statusCode == 401 && this.getRedirectLocation() != null)
                {
                    callback.onError(this.statusCode, this.getRedirectLocation());
                }
                else
                {
                    callback.onError(this.statusCode, (this.exception != null ? this.exception.getMessage() : ""));
                }
            }
            else
            {
                callback.onResult(result);
            }
        }
    }

    @Override
    protected void onPostExecute(Object result) {
        this.reportResult((ArrayList) result);
    }

    @Override
    protected void onCancelled() {
        if (this.callback != null) {
            // Reached when listDirectory cancelled the task after an exception; the redirect
            // address is not reported on this path.
            callback.onError(this.statusCode, (this.exception != null ? this.exception.getMessage() : ""));
        }
    }

    /**
     * Agent sends results back to the calling activity
     * @param resultHandler
     */
    public ListDirectoryAgent(ResultCallback resultHandler)
    {
        this.callback = resultHandler;
    }

    @Override
    protected Object doInBackground(Object[] params)
    {
        // Only the first parameter, the directory address, is used.
        return this.listDirectory(Arrays.copyOf(params, params.length, String[].class));
    }

    /**
     * Whether only files are listed; passed on to the DavListParser.
     *
     * @param only
     */
    public void setFilesOnly(boolean only)
    {
        filesOnly = only;
    }

    /**
     * Whether only directories are listed; passed on to the DavListParser.
     *
     * @param only
     */
    public void setDirectoriesOnly(boolean only)
    {
        directoriesOnly = only;
    }

    /**
     * Sort order (0 name, 1 size, 2 date) that is passed on to the DavListParser.
     *
     * @param order
     */
    public void setSortOrder(int order)
    {
        sortOrder = order;
    }

    /**
     * Whether or not to set the depth header for this request.
     *
     * @param apply
     */
    public void setApplyDepth(boolean apply)
    {
        applyDepth = apply;
    }

    /**
     * Sets the given depth header. If none is set, "infinity" is used.
     *
     * @param header
     */
    public void setDepthHeader(String header)
    {
        depthHeader = header;
    }

    public String getDepthHeader()
    {
        return depthHeader;
    }

    public boolean isApplyDepth()
    {
        return applyDepth;
    }

    /**
     * Do the WebDAV list directory request. It uses the PROPFIND method to load
     * an XML list with directory entries and follows redirects manually.
     *
     * @param params the WebDAV resource URL to do a list directory. This resource
     *               has to be a collection!
     * @return a directory list array with resource information
     */
    protected ArrayList listDirectory(String... params)
    {
        // Replaced by each followed redirect and later passed to the parser, so entries are
        // resolved against the final address.
        String directoryAddress = params[0];
        String result = null;
        Boolean again = true;
        int iteration = 0;
        while (again)
        {
            try
            {
                // Now preform a PROPFIND to get the directory listing
                Logger.debug(TAG, directoryAddress);
                PropFindRequest propfindRequest = new PropFindRequest(directoryAddress);

                // Without applyDepth, this code adds no Depth header; with it, an unset
                // depthHeader means "infinity".
                if (applyDepth)
                {
                    if (depthHeader == null)
                    {
                        propfindRequest.setDepth("infinity");
                    }
                    else
                    {
                        propfindRequest.setDepth(depthHeader);
                    }
                }
                // Defines the XML document sent in the body to request
                // information from
                // the WebDAV server. Which is needed in order to can read the
                // lastmodified from webdav.
                String xmlPropRequest = "<?xml version=\"1.0\" encoding=\"utf-8\" ?>\n" + "<D:propfind xmlns:D=\"DAV:\">"
                        + "<D:prop>" + "<D:getlastmodified/>" + "<D:getcontentlength/>" + "<D:resourcetype/>" + "</D:prop>"
                        + "</D:propfind>\n";

                // The body asks only for the last-modified date, content length and resource type
                // of each entry.
                StringEntity xmlEntity = new StringEntity(xmlPropRequest);
                propfindRequest.setEntity(xmlEntity);
                HttpResponse response = httpClient.execute(propfindRequest);

                if (response != null)
                {
                    statusCode = response.getStatusLine().getStatusCode();
                    Header webDavTypeHeader = response.getFirstHeader("X-WebDAV-Type");
                    // The check is case-sensitive: a header value of "Bralenor" would not count.
                    if (webDavTypeHeader != null && webDavTypeHeader.getValue().equals("bralenor"))
                    {
                        bralenorServer = true;
                    }
                }

                // A body is read only from an identified server whose answer is not a redirect.
                // Its status, whether 207 or an error, is judged after the loop.
                if (bralenorServer && statusCode != 307 && statusCode != 302 && statusCode != 301)
                {
                    again = false;

                    if (response != null)
                    {
                        HttpEntity entity = response.getEntity();
                        if (entity.isChunked())
                        {
                            result = EntityUtils.toString(entity, "UTF-8");
                        }
                        else
                        {
                            result = EntityUtils.toString(entity, "UTF-8");
                        }
                    }
                } else {
                    EntityUtils.consumeQuietly(response != null ? response.getEntity() : null);
                    // Any answer from an unidentified server, including a redirect, stops the loop
                    // with status 451. failed stays false until the checks after the loop, because
                    // result is still null there.
                    if(!bralenorServer) {
                        again = false;

                        statusCode = 451;
                        exception = new Exception("Please ask your administrator to update the Bralenor Server to the latest software.");
                    } else {
                        // iteration is increased before the check, so redirects one to four are
                        // followed. A fifth stops the loop with no body, and the listing then
                        // fails with "Unknown error:" and the redirect status.
                        iteration++;
                        if (iteration < 5 && response != null && response.getFirstHeader("Location") != null)
                        {
                            // follow the redirect manually
                            String location = response.getFirstHeader("Location").getValue();
                            directoryAddress = location;
                            redirectLocation = "" + location;
                            again = true;
                        }
                        else
                        {
                            again = false;
                        }
                    }
                }
            }
            catch (IllegalArgumentException e)
            {
                // Unlike the other exceptions, this one does not cancel the task; failed ends the
                // loop, and the error is reported through onPostExecute with the exception kept.
                failed = true;
                exception = e;
            }
            catch (IllegalStateException e)
            {
                failed = true;
                exception = e;
                this.cancel(true);
            }
            catch (HttpResponseException e)
            {
                // An HttpResponseException carries its own status code, which replaces whatever
                // was read before.
                statusCode = e.getStatusCode();
                failed = true;
                exception = e;
                this.cancel(true);
            }
            catch (ClientProtocolException e)
            {
                failed = true;
                exception = e;
                this.cancel(true);
            }
            catch (SocketTimeoutException e)
            {
                failed = true;
                exception = new Exception("The connection has timed out!");
            }
            catch (IOException e)
            {
                Logger.error(TAG,  "Error: " + e);
                failed = true;
                exception = e;

                // The certificate cases leave the loop at once with break. 666 carries the cause's
                // message, which is the new thumbprint; an untrusted certificate is reported as
                // 4001.
                if(e.getCause() instanceof CertificateChangedException) {
                    Logger.error(TAG, "Certificate has changed");
                    statusCode = 666;
                    exception = (Exception) e.getCause(); // its message is the new thumbprint
                    break;
                }

                if(e.getCause() instanceof CertificateUntrustedException) {
                    statusCode = 4001;
                    break;
                }

                // A "Password" message also gives 4001 but does not break; the failed check below
                // still ends the loop.
                if (e != null && e.getMessage() != null && e.getMessage().startsWith("Password"))
                {
                    statusCode = 4001;
                }
            }
            // Any failure ends the loop, so there are no retries after an exception.
            if (failed)
            {
                again = false;
            }
        }

        ArrayList returnEntries = null;
        try {
            // Parsing needs both a body and a status below 300. A redirect or error answer with no
            // body falls to the else branch.
            if (result != null && (statusCode < 300))
            {
                DavListParser parser = new DavListParser();
                parser.setDirectoriesOnly(directoriesOnly);
                parser.setFilesOnly(filesOnly);
                parser.setSortOrder(sortOrder);
                // The parser returns null when it cannot make sense of the XML, and that case is
                // turned into a failure below.
                returnEntries = parser.parse(result, directoryAddress);

                // Did not successfully parse the response
                if (returnEntries == null)
                {
                    failed = true;
                    exception = new Exception("An error occurred parsing the response!");
                }
            }
            else
            {
                failed = true;
                // An exception stored earlier, such as the server-update notice, is kept;
                // otherwise a message is built from the status, for example "Forbidden error:403".
                if (exception == null)
                {
                    if (statusCode == 403)
                    {
                        exception = new Exception("Forbidden error:" + statusCode);
                    }
                    else
                    {
                        exception = new Exception("Unknown error:" + statusCode);
                    }
                }
            }
        } catch (Exception exc) {
            System.out.println(exc);
            failed = true;
            exception = exc;
        }
        return returnEntries;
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

    public String getRedirectLocation()
    {
        return redirectLocation;
    }

}
