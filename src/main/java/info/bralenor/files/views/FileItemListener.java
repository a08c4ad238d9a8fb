/*
 * Callback receiving a selected FSItem and a flag about viewing its contents.
 */
package info.bralenor.files.views;

import info.bralenor.files.models.FSItem;

public interface FileItemListener {
    public void onItemSelected (FSItem fsItem, boolean viewItemContents);
}
