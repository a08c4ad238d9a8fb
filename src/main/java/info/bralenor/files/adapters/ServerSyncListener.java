/*
 * Receives the WebDavAccount whose sync button was tapped in ServerListAdapter.
 */
package info.bralenor.files.adapters;

import info.bralenor.files.models.WebDavAccount;

public interface ServerSyncListener {

    void onServerSync(WebDavAccount webDavServer);

}
