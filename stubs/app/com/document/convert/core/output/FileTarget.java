// Stand-in for the EMF-to-SVG converter library's file target (com.document.convert.core, not served):
// the folder where the converter may put resources of the converted picture.
package com.document.convert.core.output;

import java.io.File;

public class FileTarget {
    public FileTarget(File directory) {
    }
}
