/*
 * Stand-in for the WebDAV server the app talks to (a host, not part of the app): embedded Tomcat's
 * WebdavServlet over a local folder, served under /dav/ (the app appends "dav/" to an account's URL), with
 * what the app requires of its server: the X-WebDAV-Type response header, Basic auth when a user is set,
 * and the public-link request of ShareManager (POST /share/link, form field "path"; answers the link as
 * plain text, and GET on that link serves the file). useTls() serves https with a key pair and self-signed
 * certificate made at start (optionally requiring the client certificate that writeClientCertificate stores);
 * for tests, moved answers a folder with 301 and a Location, and type set to null leaves out X-WebDAV-Type.
 * Started on a free local port by tests, or on its own:
 *   mvn -q test-compile exec:java -Dexec.mainClass=info.bralenor.files.server.DavServer \
 *       -Dexec.classpathScope=test -Dexec.args="FOLDER [PORT [USER PASSWORD]]"
 */
package info.bralenor.files.server;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import org.apache.catalina.Context;
import org.apache.catalina.Wrapper;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.servlets.WebdavServlet;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.FilterDef;
import org.apache.tomcat.util.descriptor.web.FilterMap;
import org.apache.tomcat.util.net.SSLHostConfig;
import org.apache.tomcat.util.net.SSLHostConfigCertificate;
import org.bouncycastle.x509.X509V3CertificateGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.security.auth.x500.X500Principal;

public class DavServer {
    public static final String TYPE_HEADER = "X-WebDAV-Type";
    public static final String TYPE_VALUE = "bralenor";

    private final File root;
    private final String user;
    /** The password Basic auth asks for; may be changed while running. */
    public volatile String password;
    private final Tomcat tomcat = new Tomcat();
    private final Map<String, String> links = new ConcurrentHashMap<>();
    /** "METHOD path" of every request that reached the server, in order, with " -> Destination" if it has one. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** "Digest" makes the server ask for Digest instead of Basic (it then takes any Digest answer). */
    public volatile String scheme = "Basic";
    /** The X-WebDAV-Type value sent with every answer; null sends no such header. */
    public volatile String type = TYPE_VALUE;
    /** Request URI (e.g. "/dav/old/") → Location answered with 301 instead of serving it ("" = no Location). */
    public final Map<String, String> moved = new ConcurrentHashMap<>();
    /** The server's self-signed certificate once useTls was called. */
    public X509Certificate certificate;
    private KeyStore serverKeys;
    private KeyStore trusted;
    private KeyPair clientPair;
    private X509Certificate clientCertificate;

    public DavServer(File root, String user, String password) {
        this.root = root;
        this.user = user;
        this.password = password;
    }

    /** Serves https with a new RSA key pair and self-signed certificate for 127.0.0.1; call before start. */
    public void useTls(boolean requireClientCertificate) throws Exception {
        KeyPair pair = newPair();
        certificate = selfSigned(pair, "127.0.0.1");
        serverKeys = KeyStore.getInstance("PKCS12");
        serverKeys.load(null, null);
        serverKeys.setKeyEntry("server", pair.getPrivate(), "changeit".toCharArray(), new Certificate[]{certificate});
        if (requireClientCertificate) {
            clientPair = newPair();
            clientCertificate = selfSigned(clientPair, "client");
            trusted = KeyStore.getInstance("PKCS12");
            trusted.load(null, null);
            trusted.setCertificateEntry("client", clientCertificate);
        }
    }

    /** Stores the client key and certificate the server requires as a PKCS12 file under the passphrase. */
    public void writeClientCertificate(File p12, String passphrase) throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("client", clientPair.getPrivate(), passphrase.toCharArray(), new Certificate[]{clientCertificate});
        p12.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(p12)) {
            store.store(out, passphrase.toCharArray());
        }
    }

    private static KeyPair newPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    @SuppressWarnings("deprecation")
    private static X509Certificate selfSigned(KeyPair pair, String name) throws Exception {
        X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
        X500Principal subject = new X500Principal("CN=" + name);
        generator.setSerialNumber(BigInteger.valueOf(System.nanoTime()));
        generator.setIssuerDN(subject);
        generator.setSubjectDN(subject);
        generator.setNotBefore(new Date(System.currentTimeMillis() - 86400000L));
        generator.setNotAfter(new Date(System.currentTimeMillis() + 86400000L * 365));
        generator.setPublicKey(pair.getPublic());
        generator.setSignatureAlgorithm("SHA256WithRSAEncryption");
        return generator.generate(pair.getPrivate());
    }

    /** Starts on the given port (0 = a free one) and returns the port. */
    public int start(int port) throws Exception {
        File base = Files.createTempDirectory("davserver").toFile();
        tomcat.setBaseDir(base.getAbsolutePath());
        tomcat.setPort(port);
        tomcat.setSilent(true);

        Context dav = tomcat.addContext("/dav", root.getAbsolutePath());
        Wrapper webdav = Tomcat.addServlet(dav, "webdav", new WebdavServlet());
        webdav.addInitParameter("readonly", "false");
        webdav.addInitParameter("listings", "true");
        webdav.setLoadOnStartup(1);
        dav.addServletMappingDecoded("/*", "webdav");
        addFilter(dav);

        Context top = tomcat.addContext("", base.getAbsolutePath());
        Tomcat.addServlet(top, "share", new ShareServlet());
        top.addServletMappingDecoded("/share/link", "share");
        top.addServletMappingDecoded("/s/*", "share");
        addFilter(top);

        if (serverKeys != null) {
            Connector connector = new Connector();
            connector.setPort(port);
            connector.setScheme("https");
            connector.setSecure(true);
            connector.setProperty("SSLEnabled", "true");
            SSLHostConfig ssl = new SSLHostConfig();
            SSLHostConfigCertificate cert = new SSLHostConfigCertificate(ssl, SSLHostConfigCertificate.Type.UNDEFINED);
            cert.setCertificateKeystore(serverKeys);
            cert.setCertificateKeyAlias("server");
            cert.setCertificateKeyPassword("changeit");
            ssl.addCertificate(cert);
            if (trusted != null) {
                ssl.setCertificateVerification("required");
                ssl.setTrustStore(trusted);
                ssl.setTruststoreAlgorithm("SunX509"); // PKIX would take parameters the test's provider lacks
            }
            connector.addSslHostConfig(ssl);
            tomcat.setConnector(connector);
        }
        tomcat.getConnector();
        tomcat.start();
        dav.getResources().setCachingAllowed(false); // files changed behind the server's back show at once
        return tomcat.getConnector().getLocalPort();
    }

    public void stop() throws Exception {
        tomcat.stop();
        tomcat.destroy();
    }

    private void addFilter(Context context) {
        FilterDef def = new FilterDef();
        def.setFilterName("server");
        def.setFilter(new ServerFilter());
        context.addFilterDef(def);
        FilterMap map = new FilterMap();
        map.setFilterName("server");
        map.addURLPattern("/*");
        context.addFilterMap(map);
    }

    /** Records the request, answers Basic auth, and marks every answer as this server's. */
    private class ServerFilter implements Filter {
        @Override
        public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain)
                throws IOException, ServletException {
            HttpServletRequest request = (HttpServletRequest) req;
            HttpServletResponse response = (HttpServletResponse) resp;
            String destination = request.getHeader("Destination");
            requests.add(request.getMethod() + " " + request.getRequestURI() + (destination != null ? " -> " + destination : ""));
            String authorization = request.getHeader("Authorization");
            if (type != null) {
                response.setHeader(TYPE_HEADER, type);
            }
            String location = moved.get(request.getRequestURI());
            if (location != null) {
                if (!location.isEmpty()) {
                    response.setHeader("Location", location);
                }
                response.setStatus(HttpServletResponse.SC_MOVED_PERMANENTLY);
                return;
            }
            if (user != null && !request.getRequestURI().startsWith("/s/")) {
                String expected = "Basic " + Base64.getEncoder().encodeToString(
                        (user + ":" + password).getBytes(StandardCharsets.UTF_8));
                boolean digest = "Digest".equals(scheme);
                if (digest ? authorization == null || !authorization.startsWith("Digest ") : !expected.equals(authorization)) {
                    // The Digest challenge always carries the same nonce "n0" and no opaque or
                    // algorithm, whereas a Digest server issues a fresh nonce with each challenge.
                    response.setHeader("WWW-Authenticate", digest ? "Digest realm=\"dav\", nonce=\"n0\", qop=\"auth\"" : "Basic realm=\"dav\"");
                    response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
                    return;
                }
            }
            chain.doFilter(req, resp);
        }
    }

    /** Public links: POST /share/link creates one for a path under /dav/, GET /s/ID serves the file. */
    private class ShareServlet extends HttpServlet {
        @Override
        protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            String path = req.getParameter("path");
            if (path == null || !path.startsWith("/dav/")) {
                resp.sendError(HttpServletResponse.SC_BAD_REQUEST, "path must be under /dav/");
                return;
            }
            String relative = URLDecoder.decode(path.substring("/dav/".length()), StandardCharsets.UTF_8);
            if (!new File(root, relative).exists()) {
                resp.sendError(HttpServletResponse.SC_NOT_FOUND, "no such item");
                return;
            }
            String id = Integer.toHexString(relative.hashCode() & 0x7fffffff);
            links.put(id, relative);
            resp.setContentType("text/plain");
            resp.getWriter().print(req.getScheme() + "://" + req.getServerName() + ":" + req.getServerPort() + "/s/" + id);
        }

        @Override
        protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            String id = req.getPathInfo() == null ? "" : req.getPathInfo().substring(1);
            String relative = links.get(id);
            File file = relative == null ? null : new File(root, relative);
            if (file == null || !file.isFile()) {
                resp.sendError(HttpServletResponse.SC_NOT_FOUND);
                return;
            }
            resp.setContentLengthLong(file.length());
            Files.copy(file.toPath(), resp.getOutputStream());
        }
    }

    public static void main(String[] args) throws Exception {
        File folder = new File(args.length > 0 ? args[0] : ".");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        DavServer server = new DavServer(folder, args.length > 3 ? args[2] : null, args.length > 3 ? args[3] : null);
        int bound = server.start(port);
        System.out.println("WebDAV stand-in serving " + folder.getAbsolutePath() + " at http://127.0.0.1:" + bound + "/dav/");
        server.tomcat.getServer().await();
    }
}
