/*
 * Caches one bookmark row's views so recycled rows skip lookups.
 */
package info.bralenor.files.adapters;

import android.widget.ImageView;
import android.widget.TextView;

class BookmarkViewHolder 
{
	TextView topText = null;
	TextView bottomText = null;
	ImageView deleteButton = null;
}
