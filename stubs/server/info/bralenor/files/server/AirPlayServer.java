/*
 * Stand-in for an AirPlay receiver (a device, not part of the app): a small HTTP/1.1 server on a free local
 * port that answers POST /play, POST /rate, GET and POST /scrub and POST /stop on a kept-alive connection.
 * It reads lines ending in "\n" as the app's AirplayConnection writes them, records "METHOD path" of each
 * request (and the body of /play), and reports the playback position that `duration`/`position` hold.
 */
package info.bralenor.files.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class AirPlayServer {
    /** "METHOD path" of every request, in order; a /play request is followed by its body. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** What GET /scrub answers, in seconds. */
    public volatile double duration = 120;
    public volatile double position = 30;

    private ServerSocket server;

    /** Starts on a free port of 127.0.0.1 and returns it. */
    public int start() throws IOException {
        server = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> serve(socket)).start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
        return server.getLocalPort();
    }

    public void stop() throws IOException {
        server.close();
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = s.getOutputStream();
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                String[] request = line.trim().split(" ");
                int length = 0;
                while ((line = in.readLine()) != null && !line.trim().isEmpty()) {
                    if (line.toLowerCase(Locale.US).startsWith("content-length:")) {
                        length = Integer.parseInt(line.substring(15).trim());
                    }
                }
                char[] body = new char[length];
                for (int n = 0; n < length; ) {
                    int r = in.read(body, n, length - n);
                    if (r < 0) break;
                    n += r;
                }
                // The target is kept whole, query string included, and neither /rate nor a POST to
                // /scrub changes position, whereas an AirPlay receiver pauses, resumes or seeks on
                // them; position only moves when a test sets it.
                requests.add(request[0] + " " + request[1]);
                // The /play body is only recorded: nothing is fetched or played, so GET /scrub
                // goes on reporting duration and position as they are set.
                if (request[1].equals("/play")) {
                    requests.add(new String(body));
                }
                String answer = "";
                String type = "";
                if (request[0].equals("GET") && request[1].equals("/scrub")) {
                    answer = String.format(Locale.US, "duration: %f\nposition: %f", duration, position);
                    type = "Content-Type: text/parameters\r\n";
                }
                out.write(("HTTP/1.1 200 OK\r\n" + type + "Content-Length: " + answer.length() + "\r\n\r\n" + answer)
                        .getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException e) {
            // the app closed the connection
        }
    }
}
