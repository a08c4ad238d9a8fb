/*
 * Holds one lazily created DefaultHttpClient for the whole process and hands it to each dav2
 * command that execute picks by name. Credentials, user agent and idle timeout live on the
 * singleton; the setters reapply them to a client that already exists. getHttpClient rebuilds the
 * client when the current account's certificate passphrase changes and resets the session after
 * too long idle. The request interceptor pre-fills the auth state from the scheme cached in
 * AppModel, and the response interceptor stores the scheme the server accepted, so later requests
 * skip the 401 round trip.
 */
package info.bralenor.files.dav;

import android.content.Context;

import info.bralenor.files.callbacks.CommandCallback;
import info.bralenor.files.dav2.CopyCommand;
import info.bralenor.files.dav2.CreateDirectoryCommand;
import info.bralenor.files.dav2.CreateDirectoryStackCommand;
import info.bralenor.files.dav2.DeleteResourceCommand;
import info.bralenor.files.dav2.DeleteStackCommand;
import info.bralenor.files.dav2.DirectoryListCommand;
import info.bralenor.files.dav2.DirectoryTreeCommand;
import info.bralenor.files.dav2.DownloadResourceCommand;
import info.bralenor.files.dav2.FolderUploadCommand;
import info.bralenor.files.dav2.MoveResourceCommand;
import info.bralenor.files.dav2.MultiDownloadCommand;
import info.bralenor.files.dav2.MultiUploadCommand;
import info.bralenor.files.dav2.UploadResourceCommand;
import info.bralenor.files.models.AppModel;
import info.bralenor.files.models.WebDavAccount;
import info.bralenor.files.utils.Logger;
import info.bralenor.files.utils.StringUtil;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthState;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

/**
 * The process-wide WebDAV client: one configured DefaultHttpClient (credentials, cached or forced
 * Basic authentication, user agent, socket timeout, https with ThumbprintTrustManager and the
 * account's client certificate) that runs the dav2 commands by name.
 */
public class DavClient {

    private static final String TAG = "DavClient";

    /** The authentication scheme the server last answered with: AUTH_NONE none, AUTH_BASIC Basic, AUTH_OTHER another. */
    public static int authScheme = 0;
    public static final int AUTH_NONE = 0;
    public static final int AUTH_BASIC = 1;
    public static final int AUTH_OTHER = 2;

    /**
     * Replaced, not cleared, by reset; callers still holding the old instance keep using its
     * client.
     */
    private static DavClient instance = null;

    /**
     * Created by the first getHttpClient call, and set to null there when the account's passphrase
     * no longer matches builtPassphrase.
     */
    private DefaultHttpClient httpClient = null;
    /** The client certificate passphrase the client was built with. */
    private String builtPassphrase = null;
    /**
     * Stored as given; execute decodes it and adds a trailing slash for each command.
     */
    private String baseUrl = null;
    private String username = null;
    private String password = null;
    /**
     * Replaced by setUserAgent; for example, version 2.1 and model X1 give "BralenorFiles/2.1
     * (Android; X1)".
     */
    private String userAgent = "BralenorFiles";
    /**
     * Zero or less turns the idle reset off.
     */
    private int idleTimeoutMinutes = 0;
    /**
     * Time in milliseconds of the last getHttpClient call; 0 means it was never called, which also
     * skips the idle check.
     */
    private long lastUse = 0;
    /**
     * When false, kDAVDirectoryTreeCommand is served by DirectoryListCommand instead of
     * DirectoryTreeCommand.
     */
    private boolean directoryTreeMode = false;

    /**
     * Synchronized on the class, like reset, so two threads cannot create two instances.
     */
    public static synchronized DavClient getInstance() {
        if (instance == null) instance = new DavClient();
        return instance;
    }

    /** Drops the previous session and returns a fresh shared client. */
    public static synchronized DavClient reset() {
        // Clears only the static scheme that the response interceptor set; the scheme cached in
        // AppModel is left as it is.
        authScheme = AUTH_NONE;
        instance = new DavClient();
        return instance;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Synchronized with getHttpClient, so a rebuild cannot miss the new pair; an existing client
     * gets it at once, and a later one gets it in createHttpClient.
     */
    public synchronized void setCredentials(String user, String pass) {
        this.username = user;
        this.password = pass;
        if (httpClient != null) applyCredentials(httpClient);
    }

    /** Same as setCredentials, but sends them with Basic authentication without waiting for a challenge. */
    public synchronized void setBasicCredentials(String user, String pass) {
        // A BasicScheme cached in AppModel makes CachedSchemeInterceptor attach it to every
        // request whose auth state has no scheme yet, until an idle reset clears it.
        AppModel.getInstance().setAuthScheme(new BasicScheme());
        setCredentials(user, pass);
    }

    /**
     * Neither synchronized nor applied to the client; the new URL takes effect with the next
     * execute.
     */
    public void setBaseUrl(String url) {
        this.baseUrl = url;
    }

    public synchronized void setUserAgent(String appVersion, String deviceModel) {
        this.userAgent = "BralenorFiles/" + appVersion + " (Android; " + deviceModel + ")";
        // An existing client's params are updated in place; a new client copies userAgent in
        // createHttpClient.
        if (httpClient != null) HttpProtocolParams.setUserAgent(httpClient.getParams(), userAgent);
    }

    public void setIdleTimeoutMinutes(int minutes) {
        this.idleTimeoutMinutes = minutes;
    }

    public void setDirectoryTreeMode(boolean levelByLevel) {
        this.directoryTreeMode = levelByLevel;
    }

    /**
     * Creates a new command object on every call, so commands share only the http client. The
     * three download names all map to DownloadResourceCommand, which receives the name and can
     * tell them apart.
     */
    public void execute(String commandName, RequestData data, Context ctx, CommandCallback cb) {
        DavCommand command;
        if ("kDAVDirectoryListCommand".equals(commandName)) command = new DirectoryListCommand(ctx, cb);
        else if ("kDAVDirectoryTreeCommand".equals(commandName))
            command = directoryTreeMode ? new DirectoryTreeCommand(ctx, cb) : new DirectoryListCommand(ctx, cb);
        else if ("kDAVCreateDirectoryCommand".equals(commandName)) command = new CreateDirectoryCommand(ctx, cb);
        else if ("kDAVStackDirectoryCreateCommand".equals(commandName)) command = new CreateDirectoryStackCommand(ctx, cb);
        else if ("kDAVCopyResourceCommand".equals(commandName)) command = new CopyCommand(ctx, cb);
        else if ("kDAVMoveResourceCommand".equals(commandName)) command = new MoveResourceCommand(ctx, cb);
        else if ("kDAVDeleteResourceCommand".equals(commandName)) command = new DeleteResourceCommand(ctx, cb);
        else if ("kDAVStackDeleteCommand".equals(commandName)) command = new DeleteStackCommand(ctx, cb);
        else if ("kDAVDownloadResourceCommand".equals(commandName)
                || "kDAVDownloadAndEmailResourceCommand".equals(commandName)
                || "kDAVDownloadAndSendResourceCommand".equals(commandName))
            command = new DownloadResourceCommand(ctx, cb);
        else if ("kDAVUploadResourceCommand".equals(commandName)) command = new UploadResourceCommand(ctx, cb);
        else if ("kDAVMultiUploadResourceCommand".equals(commandName)) command = new MultiUploadCommand(ctx, cb);
        else if ("kDAVMultiDownloadResourceCommand".equals(commandName)) command = new MultiDownloadCommand(ctx, cb);
        else if ("kDAVFolderUploadResourceCommand".equals(commandName)) command = new FolderUploadCommand(ctx, cb);
        else {
            // An unknown name fails through the callback with code 0, and no request is sent.
            cb.onCommandError(commandName, 0, "Unknown command " + commandName);
            return;
        }
        // Calling getHttpClient here also counts as use for the idle timeout, and it may rebuild
        // the client or reset the session first.
        command.setHttpClient(getHttpClient());
        if (baseUrl != null) command.setBaseUrl(StringUtil.ensureTrailingSlash(StringUtil.urlDecode(baseUrl)));
        command.execute(commandName, data);
    }

    /** The shared client; after the idle timeout the session (connections, cookies, cached scheme) starts over. */
    public synchronized DefaultHttpClient getHttpClient() {
        long now = System.currentTimeMillis();
        // a passphrase entered for the client certificate takes a new TLS set-up
        if (httpClient != null && !Objects.equals(builtPassphrase, certificatePassphrase()))
            httpClient = null;
        if (httpClient == null) {
            httpClient = createHttpClient();
        } else if (idleTimeoutMinutes > 0 && lastUse > 0 && now - lastUse > idleTimeoutMinutes * 60000L) {
            Logger.info(TAG, "Session idle for more than " + idleTimeoutMinutes + " minutes");
            httpClient.getConnectionManager().closeIdleConnections(0, TimeUnit.MILLISECONDS);
            httpClient.getCookieStore().clear();
            AppModel.getInstance().setAuthScheme(null);
        }
        // Updated on every call, including right after creation, so the idle span counts from the
        // last time any command got the client.
        lastUse = now;
        return httpClient;
    }

    private void applyCredentials(DefaultHttpClient client) {
        // Clears first, so an empty username leaves no credentials at all rather than stale ones.
        client.getCredentialsProvider().clear();
        if (username != null && username.length() > 0)
            client.getCredentialsProvider().setCredentials(AuthScope.ANY,
                    new UsernamePasswordCredentials(username, password != null ? password : ""));
    }

    private DefaultHttpClient createHttpClient() {
        HttpParams params = new BasicHttpParams();
        // The 30 second default is used only if reading the setting throws a RuntimeException.
        int timeout = 30;
        try {
            timeout = AppModel.getInstance().getSocketTimeoutSeconds();
        } catch (RuntimeException e) {
            Logger.error(TAG, "Bad socket timeout setting: " + e);
        }
        // The same value serves as both read timeout and connect timeout, converted to
        // milliseconds: 30 s becomes 30000.
        HttpConnectionParams.setSoTimeout(params, timeout * 1000);
        HttpConnectionParams.setConnectionTimeout(params, timeout * 1000);
        HttpProtocolParams.setUserAgent(params, userAgent);

        SchemeRegistry registry = new SchemeRegistry();
        registry.register(new Scheme("http", 80, PlainSocketFactory.getSocketFactory()));
        // The TLS factory is built once per client, which is why a passphrase change needs a new
        // client.
        registry.register(new Scheme("https", createSslSocketFactory(), 443));
        PoolingClientConnectionManager manager = new PoolingClientConnectionManager(registry);
        // Allows at most 20 open connections in total and 10 to any one host.
        manager.setMaxTotal(20);
        manager.setDefaultMaxPerRoute(10);

        DefaultHttpClient client = new DefaultHttpClient(manager, params);
        applyCredentials(client);
        // send the scheme the server asked for before (or forced Basic) without waiting for a 401
        client.addRequestInterceptor(new CachedSchemeInterceptor(client), 0);
        // remember which scheme the server accepted
        client.addResponseInterceptor(new AcceptedSchemeInterceptor());
        return client;
    }

    /**
     * Null when no account is current; compared with builtPassphrase through Objects.equals, so
     * null matches null.
     */
    private static String certificatePassphrase() {
        WebDavAccount account = AppModel.getInstance().getCurrentServer();
        return account != null ? account.getCertificatePassphrase() : null;
    }

    private LayeredSocketFactory createSslSocketFactory() {
        // Recorded before the load, so a failed load is not retried on every getHttpClient call
        // unless the passphrase changes.
        builtPassphrase = certificatePassphrase();
        KeyManager[] keyManagers = null;
        boolean passwordNeeded = false;
        WebDavAccount account = AppModel.getInstance().getCurrentServer();
        // Only an account with a common name uses a client certificate, and a missing file means
        // none is offered.
        if (account != null && account.getCommonName() != null) {
            File certFile = new File(account.getCertificateFileName());
            if (certFile.exists()) {
                String passphrase = account.getCertificatePassphrase();
                // A null passphrase is tried as an empty one.
                char[] pass = passphrase != null ? passphrase.toCharArray() : new char[0];
                try {
                    KeyStore store = KeyStore.getInstance("PKCS12");
                    InputStream in = new FileInputStream(certFile);
                    try {
                        store.load(in, pass);
                    } finally {
                        // Closed even when load throws, for example on a wrong passphrase.
                        in.close();
                    }
                    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                    kmf.init(store, pass);
                    keyManagers = kmf.getKeyManagers();
                } catch (Exception e) {
                    Logger.error(TAG, "Cannot load the client certificate: " + e);
                    passwordNeeded = true;
                }
            }
        }
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is presented; a null SecureRandom
            // selects the default.
            context.init(keyManagers, new TrustManager[]{new ThumbprintTrustManager()}, null);
            if (passwordNeeded) {
                // the agents turn an IOException whose message starts with "Password" into the passphrase prompt
                return new TlsSocketFactory(context) {
                    @Override
                    public Socket createSocket() throws IOException {
                        throw new IOException("Password required for the client certificate");
                    }
                };
            }
            return new TlsSocketFactory(context);
        } catch (Exception e) {
            Logger.error(TAG, "Cannot set up TLS: " + e);
            // Falls back to the library's default factory, which uses the platform's default trust
            // instead of ThumbprintTrustManager.
            return SSLSocketFactory.getSocketFactory();
        }
    }

    /** Sends the cached (or forced Basic) scheme with the client's credentials before any challenge. */
    static class CachedSchemeInterceptor implements HttpRequestInterceptor {
        private final DefaultHttpClient client;

        CachedSchemeInterceptor(DefaultHttpClient client) {
            this.client = client;
        }

        @Override
        public void process(HttpRequest request, HttpContext context) {
            // Read on every request, so a scheme set by setBasicCredentials or by the response
            // interceptor applies to the next request.
            AuthScheme cached = AppModel.getInstance().getAuthScheme();
            AuthState state = (AuthState) context.getAttribute(ClientContext.TARGET_AUTH_STATE);
            // Fills only an empty auth state, so a scheme chosen while answering a challenge is
            // not overwritten; without credentials nothing is sent.
            if (cached != null && state != null && state.getAuthScheme() == null) {
                // Looks up AuthScope.ANY, which is where applyCredentials stores them.
                Credentials creds = client.getCredentialsProvider().getCredentials(AuthScope.ANY);
                if (creds != null) state.update(cached, creds);
            }
        }
    }

    /** Records the scheme of an answer that was not a 401 in authScheme and AppModel. */
    static class AcceptedSchemeInterceptor implements HttpResponseInterceptor {
        @Override
        public void process(HttpResponse response, HttpContext context) {
            // A 401 does not show which scheme works, so the recorded values stay as they are.
            if (response.getStatusLine().getStatusCode() == 401) return;
            AuthState state = (AuthState) context.getAttribute(ClientContext.TARGET_AUTH_STATE);
            AuthScheme scheme = state != null ? state.getAuthScheme() : null;
            if (scheme == null) {
                // No scheme means the request went through without authentication; AppModel's
                // cached scheme is kept in this case.
                authScheme = AUTH_NONE;
            } else {
                // For example, a server that answers with Digest gives AUTH_OTHER, and that scheme
                // is cached for later requests.
                authScheme = "basic".equalsIgnoreCase(scheme.getSchemeName()) ? AUTH_BASIC : AUTH_OTHER;
                AppModel.getInstance().setAuthScheme(scheme);
            }
        }
    }

    /** TLS sockets of our context, host name checked; only members the platform's and 4.5's http classes share. */
    static class TlsSocketFactory implements LayeredSocketFactory {
        private final javax.net.ssl.SSLSocketFactory factory;
        private final X509HostnameVerifier verifier = new PinnedHostnameVerifier();

        TlsSocketFactory(SSLContext context) {
            factory = context.getSocketFactory();
        }

        @Override
        public Socket createSocket() throws IOException {
            return factory.createSocket();
        }

        @Override
        public Socket connectSocket(Socket sock, String host, int port, InetAddress local, int localPort,
                                    HttpParams params) throws IOException {
            // Uses the passed socket if there is one; the cast requires sockets from this context
            // to be SSLSocket.
            SSLSocket ssl = (SSLSocket) (sock != null ? sock : createSocket());
            // Binds to a local address only if one was asked for; a negative port becomes 0, which
            // lets the system choose one.
            if (local != null || localPort > 0) ssl.bind(new InetSocketAddress(local, Math.max(localPort, 0)));
            // The connect and read timeouts come from the params set in createHttpClient.
            ssl.connect(new InetSocketAddress(host, port), HttpConnectionParams.getConnectionTimeout(params));
            ssl.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
            // The handshake is forced first because the host check needs the session's peer
            // certificates.
            ssl.startHandshake();
            // Throws on a mismatch, failing the connection even though the trust manager accepted
            // the certificate.
            verifier.verify(host, ssl);
            return ssl;
        }

        @Override
        public boolean isSecure(Socket sock) {
            // Every socket from this factory is TLS.
            return true;
        }

        @Override
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
            SSLSocket ssl = (SSLSocket) factory.createSocket(socket, host, port, autoClose);
            verifier.verify(host, ssl);
            return ssl;
        }
    }

    /** Browser-compatible host name check, waived for an accepted certificate or with trust_all_certs. */
    static class PinnedHostnameVerifier implements X509HostnameVerifier {

        private final X509HostnameVerifier standard = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;

        /**
         * Any exception while asking AppModel or the trust manager counts as not waived, so the
         * standard check runs.
         */
        private boolean waived(X509Certificate cert) {
            try {
                return AppModel.getInstance().isTrustAllCerts()
                        || (cert != null && ThumbprintTrustManager.isAccepted(cert));
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        public void verify(String host, SSLSocket ssl) throws IOException {
            Certificate[] certs = ssl.getSession().getPeerCertificates();
            // Only the leaf certificate, the first one in the chain, is considered.
            if (certs.length > 0 && waived((X509Certificate) certs[0])) return;
            standard.verify(host, ssl);
        }

        @Override
        public void verify(String host, X509Certificate cert) throws SSLException {
            if (waived(cert)) return;
            standard.verify(host, cert);
        }

        @Override
        public void verify(String host, String[] cns, String[] subjectAlts) throws SSLException {
            // Without a certificate, only the trust-all setting can waive the check.
            if (waived(null)) return;
            standard.verify(host, cns, subjectAlts);
        }

        @Override
        public boolean verify(String host, SSLSession session) {
            try {
                Certificate[] certs = session.getPeerCertificates();
                if (certs.length > 0 && waived((X509Certificate) certs[0])) return true;
            } catch (Exception e) {
                // If the peer certificates cannot be read, for example on an unverified session,
                // the host is rejected instead of an exception being thrown.
                return false;
            }
            return standard.verify(host, session);
        }
    }
}
