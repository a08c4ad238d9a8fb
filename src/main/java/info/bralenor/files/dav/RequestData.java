/*
 * Mutable container that a caller fills and passes to DavClient.execute, which hands it unchanged
 * to the chosen command. Every field starts as null, so commands must cope with a missing source,
 * target, data or properties.
 */
package info.bralenor.files.dav;

import java.util.HashMap;

/**
 * Parameters of a DavClient command: source and target URLs or paths, a label, a list of items and
 * named properties ("sortOrder", "dirOnly", "filesOnly", "depth").
 */
public class RequestData {

    private String source = null;
    private String target = null;
    private String label = null;
    /**
     * Untyped; what it must hold depends on the command, such as a list of items.
     */
    private Object data = null;
    /**
     * Stays null until setProperties is called; the map is stored, not copied, so later changes by
     * the caller reach the command.
     */
    private HashMap<String, Object> properties = null;

    public RequestData() {
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public HashMap<String, Object> getProperties() {
        return properties;
    }

    public void setProperties(HashMap<String, Object> properties) {
        this.properties = properties;
    }
}
