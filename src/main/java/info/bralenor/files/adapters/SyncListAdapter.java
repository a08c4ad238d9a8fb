/*
 * Binds Sync items into sync_row list rows that show the name, remote and local locations, type
 * label and last-sync label. A SyncRowViews holder is kept in each row's tag for reuse. Each row's
 * sync button is wired once to a SyncRowClick. On a tap, that handler reads the position tag set
 * during binding and passes the matching Sync to the listener given to setSyncListener.
 */
package info.bralenor.files.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import info.bralenor.files.R;
import info.bralenor.files.models.Sync;

import java.util.List;

public class SyncListAdapter extends ArrayAdapter {

    /**
     * Package-private so SyncRowClick can read it; while it is null, button taps are ignored.
     */
    SyncClickListener           syncListener;

    int					        layoutResource = 0;

    /**
     * Needed by Sync.getTypeLabel to resolve the type label text.
     */
    Context				        context = null;
    private LayoutInflater	    inflater = null;

    public SyncListAdapter(Context context, int textViewResourceId, List objects) {
        super(context, textViewResourceId, objects);
        this.layoutResource = textViewResourceId;
        this.context = context;
        inflater = LayoutInflater.from(context);

    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an item's id shifts when the list changes.
        return position;
    }

    public void setSyncListener(SyncClickListener listener) {
        this.syncListener = listener;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Sync sync = (Sync) getItem(position);
        SyncRowViews views;
        if (convertView == null) {
            // create a new "Holder" with subviews
            views = new SyncRowViews();

            convertView = inflater.inflate(R.layout.sync_row, parent, false);

            views.nameText = (TextView) convertView.findViewById(R.id.syncName);
            views.remoteFolderText = (TextView) convertView.findViewById(R.id.remoteFolder);
            views.localFolderText = (TextView) convertView.findViewById(R.id.localFolder);
            views.syncTypeText = (TextView) convertView.findViewById(R.id.syncType);
            views.lastSyncText = (TextView) convertView.findViewById(R.id.lastSync);
            views.syncButton = (ImageButton) convertView.findViewById(R.id.syncButton);

            // Keeps the button from taking focus from the row, so list item clicks still reach the
            // row.
            views.syncButton.setFocusable(false);
            views.syncButton.setFocusableInTouchMode(false);

            // Attached only once per inflated row. This still works for recycled rows because the
            // position comes from the tag, not from the listener.
            views.syncButton.setOnClickListener(new SyncRowClick(this));

            // hang onto this holder for future recyclage
            convertView.setTag(views);
        } else {
            // skip all the expensive inflation/findViewById
            // and just get the holder you already made
            views = (SyncRowViews) convertView.getTag();
        }

        // Must run on every bind, recycled rows included, or the button would report the position
        // of the item the row last showed.
        views.syncButton.setTag(position);

        views.nameText.setText(sync.getName());
        views.remoteFolderText.setText(sync.getRemoteUri());
        views.localFolderText.setText(sync.getLocalUri());
        views.syncTypeText.setText(sync.getTypeLabel(this.context));
        views.lastSyncText.setText(sync.getLastSyncLabel());

        return convertView;
    }


}
