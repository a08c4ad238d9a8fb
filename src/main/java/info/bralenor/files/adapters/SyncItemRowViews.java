/*
 * Holds one list row's views and is shared between the UI thread and thumbnail jobs:
 * SyncItemThumbnailLoader locks on the holder, and both the loader and the updater compare item
 * with the item they were started for.
 */
package info.bralenor.files.adapters;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import info.bralenor.files.models.FSSyncItem;
import info.bralenor.files.views.ThumbnailImageView;

/**
 * Cached subviews of a file row. checkBox is looked up only for the sync_row_selectable layout.
 */
class SyncItemRowViews {
    CheckBox checkBox;
    ImageView syncImage;
    TextView filenameText;
    ThumbnailImageView iconView;
    TextView remoteFilesize;
    TextView remoteModDate;
    TextView remoteFilesize2;
    TextView remoteModDate2;
    // the item the row shows now; a thumbnail loaded for another one is dropped
    FSSyncItem item;
}
