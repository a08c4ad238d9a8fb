/*
 * Binds WebDavAccount items into server_row list rows, keeping each row's ServerRowViews holder in
 * the view tag so recycled rows skip the lookups. Callers toggle selection mode and the sync and
 * wol button flags, and getView reapplies every visibility on each bind. Each button carries its
 * row position as a tag. ServerSyncClick or ServerWolClick later read that tag back, look up the
 * account and notify syncListener or wolListener.
 */
package info.bralenor.files.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import info.bralenor.files.R;
import info.bralenor.files.models.WebDavAccount;

import java.util.List;

public class ServerListAdapter extends ArrayAdapter {

    int					    layoutResource = 0;

    String				    searchText = null;

    Context				    context = null;
    private LayoutInflater	inflater = null;

    /**
     * These flags are read only inside getView, so changing them affects rows bound afterwards;
     * the list must be redrawn, for example with notifyDataSetChanged, to update rows already
     * shown.
     */
    private boolean         syncVisible = false;
    /**
     * Called by ServerSyncClick; it may stay null, in which case sync taps do nothing.
     */
    public ServerSyncListener syncListener;

    private boolean         wolVisible = false;
    public ServerWolListener wolListener;

    /**
     * In selection mode both action buttons are hidden and the drag handle is shown instead.
     */
    private boolean         selectionMode = false;

    public ServerListAdapter(Context context, int textViewResourceId, List objects) {
        super(context, textViewResourceId, objects);
        this.layoutResource = textViewResourceId;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Ids are list positions, so an item's id changes when items are inserted, removed or
     * reordered.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }

    public void setSyncVisible(boolean syncVisible) {
        this.syncVisible = syncVisible;
    }

    public void setWolVisible(boolean wolVisible) {
        this.wolVisible = wolVisible;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WebDavAccount webDavAccount = (WebDavAccount) getItem(position);
        ServerRowViews views;
        if (convertView == null) {
            // create a new "Holder" with subviews
            views = new ServerRowViews();

            convertView = inflater.inflate(R.layout.server_row, parent, false);

            views.topText = (TextView) convertView.findViewById(R.id.toptext);
            views.bottomText = (TextView) convertView.findViewById(R.id.bottomtext);

            views.syncButton = (ImageButton) convertView.findViewById(R.id.syncButton);
            views.dragHandle = (ImageView) convertView.findViewById(R.id.drag_handle);

            // Making the buttons non-focusable lets the row itself still receive the ListView's
            // item clicks and selection.
            views.syncButton.setFocusable(false);
            views.syncButton.setFocusableInTouchMode(false);

            views.wolButton = (ImageButton) convertView.findViewById(R.id.wolButton);

            views.wolButton.setFocusable(false);
            views.wolButton.setFocusableInTouchMode(false);

            // hang onto this holder for future recyclage
            convertView.setTag(views);
        } else {
            // skip all the expensive inflation/findViewById
            // and just get the holder you already made
            views = (ServerRowViews) convertView.getTag();
        }

        // Every visibility is set on both branches because a recycled row keeps whatever state its
        // previous item left.
        if (!selectionMode && syncVisible == true) {
            views.syncButton.setVisibility(View.VISIBLE);
        } else {
            views.syncButton.setVisibility(View.GONE);
        }
        if (!selectionMode && wolVisible == true) {
            // The wol button also needs the account to report hasWolMac; with wolVisible true but
            // hasWolMac false it stays GONE.
            if (webDavAccount.hasWolMac() == true) {
                views.wolButton.setVisibility(View.VISIBLE);
            } else {
                views.wolButton.setVisibility(View.GONE);
            }
        } else {
            views.wolButton.setVisibility(View.GONE);
        }
        if (!selectionMode) {
            views.dragHandle.setVisibility(View.GONE);
        } else {
            views.dragHandle.setVisibility(View.VISIBLE);
        }

        views.topText.setText(webDavAccount.getCommonName());
        views.bottomText.setText(webDavAccount.getUsername());
        // Tags are refreshed on every bind so a recycled button reports its current position, not
        // the one it showed before.
        views.syncButton.setTag(position);
        // A new listener is created on each bind; it holds only the adapter, so any instance
        // behaves the same.
        views.syncButton.setOnClickListener(new ServerSyncClick(this));
        views.wolButton.setTag(position);
        views.wolButton.setOnClickListener(new ServerWolClick(this));

        return convertView;
    }
}
