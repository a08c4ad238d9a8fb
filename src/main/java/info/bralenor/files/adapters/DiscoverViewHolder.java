/*
 * Caches the name and value text views of one discover row.
 */
package info.bralenor.files.adapters;

import android.widget.TextView;

class DiscoverViewHolder 
{
	TextView nameView = null;
	TextView urlView = null;
}
