/*
 * Stand-in for the WebDAV server the app talks to (a host, not part of the app): embedded Tomcat's
 * WebdavServlet over a local folder, served under /dav/ (the app appends "dav/" to an account's URL), with
 * what the app requires of its server: the X-WebDAV-Type response header, Basic auth when a user is set,
 * and the public-link request of ShareManager (POST /share/link, form field "path"; answers the link as
 * plain text, and GET on that link serves the file). Started on a free local port by tests, or on its own:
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
import org.apache.catalina.servlets.WebdavServlet;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.descriptor.web.FilterDef;
import org.apache.tomcat.util.descriptor.web.FilterMap;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DavServer {
    public static final String TYPE_HEADER = "X-WebDAV-Type";
    public static final String TYPE_VALUE = "bralenor";

    private final File root;
    private final String user;
    private final String password;
    private final Tomcat tomcat = new Tomcat();
    private final Map<String, String> links = new ConcurrentHashMap<>();
    /** "METHOD path" of every request that reached the server, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** The Authorization header of the last request (null when none was sent). */
    public volatile String lastAuthorization;
    /** "Digest" makes the server ask for Digest instead of Basic (it then takes any Digest answer). */
    public volatile String scheme = "Basic";

    public DavServer(File root, String user, String password) {
        this.root = root;
        this.user = user;
        this.password = password;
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
            requests.add(request.getMethod() + " " + request.getRequestURI());
            lastAuthorization = request.getHeader("Authorization");
            response.setHeader(TYPE_HEADER, TYPE_VALUE);
            if (user != null && !request.getRequestURI().startsWith("/s/")) {
                String expected = "Basic " + Base64.getEncoder().encodeToString(
                        (user + ":" + password).getBytes(StandardCharsets.UTF_8));
                boolean digest = "Digest".equals(scheme);
                if (digest ? lastAuthorization == null || !lastAuthorization.startsWith("Digest ") : !expected.equals(lastAuthorization)) {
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
