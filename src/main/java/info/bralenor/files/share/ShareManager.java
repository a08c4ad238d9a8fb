/*
 * Runs public-link requests one at a time on a shared single-thread executor and reports each
 * result by broadcast. createPublicLink picks a context, makes sure the queue exists and submits a
 * task. That task calls requestLink on the worker thread and turns its return value or exception
 * into the Intent it sends. The queue and the application context are static and shared by every
 * caller, and initQueue can replace the queue.
 */
package info.bralenor.files.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import info.bralenor.files.dav.DavClient;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Asks the account's server for a public link to an item and broadcasts the outcome:
 * notifyAction with extra "sharedURL", or NOTIFY_SHARED_FOLDER_ERROR with extra "errorMessage".
 * Request: POST <scheme://host[:port] of serverUrl>/share/link through DavClient's client (its
 * credentials and accepted certificate), form field "path" = the item's URL path; a 200/201 answer
 * carries the public URL as plain text.
 */
public class ShareManager {

    public static final String SHARE_ERROR_ACTION = "info.bralenor.files.NOTIFY_SHARED_FOLDER_ERROR";

    private static ShareManager instance = null;
    /**
     * The single worker thread keeps requests in submission order; initQueue or createPublicLink
     * creates it lazily.
     */
    private static ExecutorService queue = null;
    private static Context appContext = null;

    private Context uiContext = null;

    public static synchronized ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    /**
     * Keeps the application context and sets up the request queue; dropPending discards
     * requests still waiting in an existing queue.
     */
    public static synchronized void initQueue(Context context, boolean dropPending) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // shutdownNow interrupts a running request and discards the waiting ones; without
        // dropPending an existing queue is kept as it is.
        if (queue != null && dropPending) {
            queue.shutdownNow();
            queue = null;
        }
        if (queue == null) {
            queue = Executors.newSingleThreadExecutor();
        }
    }

    public void setUiContext(Context context) {
        this.uiContext = context;
    }

    public void createPublicLink(final String itemUrl, final String serverUrl, final String user, final String password, final String notifyAction) {
        // A UI context that has been set wins over the application context; with neither, the
        // request is dropped and nothing is broadcast.
        final Context context = uiContext != null ? uiContext : appContext;
        if (context == null) {
            return;
        }
        // Locks on the class, as the static synchronized methods do, so this null check and
        // creation cannot interleave with initQueue.
        synchronized (ShareManager.class) {
            if (queue == null) {
                queue = Executors.newSingleThreadExecutor();
            }
        }
        queue.execute(new Runnable() {
            @Override
            public void run() {
                Intent result;
                try {
                    result = new Intent(notifyAction);
                    result.putExtra("sharedURL", requestLink(itemUrl, serverUrl));
                } catch (Exception e) {
                    result = new Intent(SHARE_ERROR_ACTION);
                    // An exception without a message is reported by its toString, so errorMessage
                    // is never null.
                    result.putExtra("errorMessage", e.getMessage() != null ? e.getMessage() : e.toString());
                }
                context.sendBroadcast(result);
            }
        });
    }

    private String requestLink(String itemUrl, String serverUrl) throws Exception {
        Uri server = Uri.parse(serverUrl);
        HttpPost post = new HttpPost(server.getScheme() + "://" + server.getEncodedAuthority() + "/share/link");
        List<NameValuePair> form = new ArrayList<NameValuePair>();
        // Uri.getPath returns the decoded path, which the form entity then URL-encodes as UTF-8.
        form.add(new BasicNameValuePair("path", Uri.parse(itemUrl).getPath()));
        post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));

        HttpResponse response = DavClient.getInstance().getHttpClient().execute(post);
        int status = response.getStatusLine().getStatusCode();
        String body = response.getEntity() != null ? EntityUtils.toString(response.getEntity(), "UTF-8").trim() : "";
        // A success code with an empty body still fails, e.g. HTTP 200 with no text produces the
        // "(HTTP 200)" error message.
        if ((status == 200 || status == 201) && body.length() > 0) {
            return body;
        }
        throw new Exception("The server could not create a public link (HTTP " + status + ")");
    }
}
