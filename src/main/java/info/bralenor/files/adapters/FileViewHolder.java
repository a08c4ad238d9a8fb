package info.bralenor.files.adapters;

import android.widget.CheckBox;
import android.widget.TextView;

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
}
