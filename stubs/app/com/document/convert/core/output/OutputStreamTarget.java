// Stand-in for the EMF-to-SVG converter library's stream target (com.document.convert.core, not served).
package com.document.convert.core.output;

import java.io.OutputStream;

public class OutputStreamTarget {
    private final OutputStream stream;

    public OutputStreamTarget(String name, OutputStream stream) {
        this.stream = stream;
    }

    public OutputStream getStream() {
        return stream;
    }
}
