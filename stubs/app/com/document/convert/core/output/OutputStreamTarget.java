// Stand-in for the EMF-to-SVG converter library's stream target (com.document.convert.core, not served).
package com.document.convert.core.output;

import java.io.OutputStream;

public class OutputStreamTarget {
    private final String name;
    private final OutputStream stream;

    public OutputStreamTarget(String name, OutputStream stream) {
        this.name = name;
        this.stream = stream;
    }

    public String getName() {
        return name;
    }

    public OutputStream getStream() {
        return stream;
    }
}
