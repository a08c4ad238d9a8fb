package info.bralenor.files.adapters;

import android.widget.CheckBox;
import android.widget.TextView;

import info.bralenor.files.models.FSItem;
import info.bralenor.files.views.ThumbnailImageView;

/**
 * Cached row views. selectBox stays null unless the selectable layout is used.
 */
class FileViewHolder 
{
	ThumbnailImageView iconView;
	TextView nameView;
	TextView sizeView;
	TextView dateView;
	CheckBox selectBox;
	// the item the row shows now; a thumbnail loaded for another one is dropped
	FSItem item;
}
