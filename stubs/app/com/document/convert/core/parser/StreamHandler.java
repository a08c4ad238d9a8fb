// Stand-in for the EMF-to-SVG converter library's stream handler (com.document.convert.core, not served):
// writes the SVG to the target stream when the picture ends.
package com.document.convert.core.parser;

import com.document.convert.core.output.OutputStreamTarget;

import java.io.IOException;
import java.io.OutputStream;

public class StreamHandler extends ResultHandler {
    private final OutputStreamTarget target;

    public StreamHandler(OutputStreamTarget target) {
        super(null);
        this.target = target;
    }

    @Override
    void finish() throws IOException {
        OutputStream out = target.getStream();
        out.write(getResult().getBytes("UTF-8"));
        out.close();
    }
}
