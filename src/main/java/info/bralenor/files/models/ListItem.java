package info.bralenor.files.models;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class ListItem {

    private String name;
    private Object value;
    private BitmapDrawable icon;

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

    public String getStringValue(){
        // Throws ClassCastException unless value is a String; a null value returns null.
        return (String)value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public BitmapDrawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        // Only a BitmapDrawable is accepted; any other Drawable type throws ClassCastException.
        this.icon = (BitmapDrawable)icon;
    }

    public String toString(){
        return name;
    }
}
