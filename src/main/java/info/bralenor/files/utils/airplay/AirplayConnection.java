/*
 * Sends one request at a time over a TCP socket that is opened on first use and then reused, and
 * reads an HTTP-style reply. The reply is header lines up to the first blank line, then a body of
 * Content-Length characters. Any I/O failure closes the socket and is rethrown unchecked, so the
 * next send opens a fresh one.
 */
package info.bralenor.files.utils.airplay;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.Socket;

public class AirplayConnection {
    private int port;
    private InetAddress address;
    /**
     * Null until the first send.
     */
    private Socket socket;

    public AirplayConnection(InetAddress inetAddress, int port) {
        this.address = inetAddress;
        this.port = port;
    }

    public void close() {
        if(socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
            }
        }
    }

    public AirplayResponse send(AirplayRequest request) {
        // Opens a socket when none was ever opened or when close() or a failure shut the last one.
        if (null == socket || socket.isClosed()) {
            try {
                socket = new Socket(address, port);
            } catch (IOException e) {
                // Rethrown unchecked so that callers need only catch RuntimeException.
                throw new RuntimeException(e.getMessage(), e);
            }
        }

        try {
            BufferedReader input = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));
            String req = request.buildRequest();
            // The request text already ends with a newline, so for body-less requests this extra
            // one forms the blank line that ends the headers.
            out.write(req + "\n");
            out.flush();
            String tmp;
            StringBuffer header = new StringBuffer();
            do {
                tmp = input.readLine();
                // A null line means the stream ended before a complete header arrived.
                if (tmp == null) {
                    throw new IOException("The receiver closed the connection");
                }
                // Lines are trimmed so a blank line with "\r" still ends the header; each kept
                // line is stored with "\n" for AirplayResponse to split.
                tmp = tmp.trim();
                if (!tmp.equals("")) {
                    header.append(tmp).append("\n");
                }
            } while (!tmp.equals(""));

            int contentLength = 0;
            if (header.indexOf("Content-Length:") != -1) {
                String cl = "Content-Length:";
                // Takes the text between the colon and the next newline, so "Content-Length: 42\n"
                // parses as 42.
                contentLength = Integer.parseInt(header.substring(header.indexOf(cl) + cl.length(), header.indexOf("\n", header.indexOf(cl) + cl.length())).trim());
            }

            // The body stays null when Content-Length is absent or zero.
            StringBuffer response = null;
            if(contentLength > 0) {
                char[] buf;
                response = new StringBuffer(contentLength);
                int ch;
                int readArray = 0;
                buf = new char[1024];
                // Reads in 1024-character chunks until the count reaches contentLength or the
                // stream ends.
                do {
                    ch = input.read(buf);
                    readArray += ch;
                    response.append(buf, 0, ch);
                } while (ch != -1 && readArray < contentLength);
            }

            return new AirplayResponse(header.toString(), response != null? response.toString():null);
        } catch (IOException e) {
            // a closed socket is opened again by the next request
            close();
            throw new RuntimeException(e.getMessage(), e);
        }
    }
}
