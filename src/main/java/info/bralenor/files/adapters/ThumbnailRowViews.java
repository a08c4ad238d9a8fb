/*
 * View holder grouping a thumbnail row's checkbox, its name, date and size texts, and its
 * ThumbnailImageView icon.
 */
package info.bralenor.files.adapters;

import android.widget.CheckBox;
import android.widget.TextView;

import info.bralenor.files.views.ThumbnailImageView;

class ThumbnailRowViews {
    CheckBox checkBox;
    TextView nameText;
    TextView dateText;
    TextView sizeText;
    ThumbnailImageView iconView;
}
