/*
 * Handles a server row's Wake-on-LAN action. onServerWol reads the account to choose the local
 * broadcast path or the WAN path, then hands the send to WolBroadcastTask or WolWanTask on a fresh
 * Thread, so nothing here waits on the network.
 */
package info.bralenor.files;

import info.bralenor.files.adapters.ServerWolListener;
import info.bralenor.files.models.WebDavAccount;
import info.bralenor.files.utils.NetworkUtils;

/**
 * Sends a Wake-on-LAN request for a server row. It prefers the current Wi-Fi broadcast address and
 * falls back to the account's WAN address and port.
 */
class WolServerListener implements ServerWolListener {
    /**
     * Read only to reach updater.loader.activity, which is the context for the Wi-Fi broadcast
     * lookup.
     */
    final ServerListUpdater updater;

    WolServerListener(ServerListUpdater updater) {
        this.updater = updater;
    }

    /**
     * @see info.bralenor.files.adapters.ServerWolListener#onServerWol(info.bralenor.files.models.WebDavAccount)
     */
    @Override
    public void onServerWol(final WebDavAccount item) {
        // An account without a WoL MAC falls through: no lookup is made and no thread starts.
        if ( item.hasWolMac() ) {
            // The address is looked up on every call, so a change of Wi-Fi network between calls
            // is picked up. The updater chain must be non-null at this point.
            String bcast = NetworkUtils.getWifiBroadcastAddress(updater.loader.activity);
            final String mac = item.getWolMac();
            // A null or empty broadcast address means no usable Wi-Fi subnet, so the WAN path is
            // taken. A null MAC sends nothing on either path.
            if ( mac != null && bcast != null && bcast.length() > 0 ){
                // The send runs on its own thread, so the caller never waits on network I/O.
                Thread t = new Thread(new WolBroadcastTask(this, mac, bcast));
                t.start();
            }
            else
            if ( mac != null ) {
                // Neither value is checked here; both go to WolWanTask as they are.
                final String wan = item.getWolWanIp();
                final String port = item.getWolPort();
                Thread t = new Thread(new WolWanTask(this, mac, wan, port));
                t.start();
            }
        }
    }
}
