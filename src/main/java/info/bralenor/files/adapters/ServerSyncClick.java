/*
 * Handles taps on a server row's sync button: it reads the row position stored in the button tag,
 * fetches that WebDavAccount from the adapter and passes it to syncListener when one is set.
 */
package info.bralenor.files.adapters;

import android.view.View;

import info.bralenor.files.models.WebDavAccount;

class ServerSyncClick implements View.OnClickListener {

    final ServerListAdapter    adapter;

    ServerSyncClick(ServerListAdapter groupAdapter) {
        adapter = groupAdapter;
    }

    @Override
    public void onClick(View v) {
        int pos = ((Integer) v.getTag()).intValue();
        WebDavAccount webDavAccount = (WebDavAccount) adapter.getItem(pos);
        if (adapter.syncListener != null) {
            adapter.syncListener.onServerSync(webDavAccount);
        }
    }

}
