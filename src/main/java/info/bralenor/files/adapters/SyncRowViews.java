/*
 * View holder caching a sync_row's subviews for reuse by SyncListAdapter.
 */
package info.bralenor.files.adapters;

import android.widget.ImageButton;
import android.widget.TextView;

class SyncRowViews {
    TextView nameText;
    TextView remoteFolderText;
    TextView localFolderText;
    TextView syncTypeText;
    TextView lastSyncText;
    ImageButton syncButton;
}
