/*
 * Receives the WebDavAccount whose wol button was tapped in ServerListAdapter.
 */
package info.bralenor.files.adapters;

import info.bralenor.files.models.WebDavAccount;

public interface ServerWolListener {

    void onServerWol(WebDavAccount webDavServer);

}
