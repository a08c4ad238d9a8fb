/*
 * Handles taps on a server row's wol button: it reads the row position stored in the button tag,
 * fetches that WebDavAccount from the adapter and passes it to wolListener when one is set.
 */
package info.bralenor.files.adapters;

import android.view.View;

import info.bralenor.files.models.WebDavAccount;

class ServerWolClick implements View.OnClickListener {

    final ServerListAdapter adapter;

    ServerWolClick(ServerListAdapter groupAdapter) {
        adapter = groupAdapter;
    }

    @Override
    public void onClick(View v) {
        int pos = ((Integer) v.getTag()).intValue();
        WebDavAccount webDavAccount = (WebDavAccount) adapter.getItem(pos);
        if (adapter.wolListener != null) {
            adapter.wolListener.onServerWol(webDavAccount);
        }
    }

}
