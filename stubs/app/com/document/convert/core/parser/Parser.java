// Stand-in for the EMF-to-SVG converter library's record parser (com.document.convert.core, not served):
// reads one EMF record per parseNext() and hands it to the handler.
package com.document.convert.core.parser;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class Parser {
    private static final int EMR_EOF = 14;

    private final DataInputStream in;
    private final ResultHandler handler;
    private boolean done = false;

    public Parser(InputStream in, ResultHandler handler) {
        this.in = new DataInputStream(in);
        this.handler = handler;
    }

    public boolean parseNext() throws IOException {
        if (done) {
            return false;
        }
        byte[] head = new byte[8];
        try {
            in.readFully(head);
        } catch (EOFException e) {
            return finish();
        }
        int type = ResultHandler.int32(head, 0);
        int size = ResultHandler.int32(head, 4);
        if (size < 8) {
            return finish();
        }
        byte[] record = new byte[size];
        System.arraycopy(head, 0, record, 0, 8);
        in.readFully(record, 8, size - 8);
        handler.record(type, record);
        return type == EMR_EOF ? finish() : true;
    }

    private boolean finish() throws IOException {
        done = true;
        in.close();
        handler.finish();
        return false;
    }
}
