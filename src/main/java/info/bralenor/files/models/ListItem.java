/*
 * Pairs a display name with a value of any type and an optional icon. toString returns only the
 * name, so a default ArrayAdapter shows items by their name.
 */
package info.bralenor.files.models;

import android.graphics.drawable.Drawable;

public class ListItem {

    private String name;
    private Object value;
    private Drawable icon;

    public ListItem(String name, Object value) {
        super();
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Object getValue() {
        return value;
    }

    /**
     * Casts without checking: a non-String value throws ClassCastException, and a null value
     * returns null.
     */
    public String getStringValue(){
        return (String)value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public String toString(){
        return name;
    }
}
