/*
 * View holder caching a server_row's subviews, so ServerListAdapter avoids repeated findViewById
 * calls.
 */
package info.bralenor.files.adapters;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

class ServerRowViews {
    TextView topText;
    TextView bottomText;
    ImageButton syncButton;
    ImageButton wolButton;
    ImageView dragHandle;
}
