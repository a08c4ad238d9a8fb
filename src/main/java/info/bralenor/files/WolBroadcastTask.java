/*
 * Wraps a single Wake-on-LAN send to a Wi-Fi broadcast address as a Runnable.
 * WolServerListener.onServerWol builds it and starts it on a new Thread.
 */
package info.bralenor.files;

import info.bralenor.files.utils.NetworkUtils;

/**
 * Sends a Wake-on-LAN packet for the MAC to the broadcast address, on the default
 * port.
 */
class WolBroadcastTask implements Runnable {
    final WolServerListener listener;
    final String mac;
    final String address;

    WolBroadcastTask(WolServerListener listener, String mac, String address) {
        this.listener = listener;
        this.mac = mac;
        this.address = address;
    }

    @Override
    public void run() {
        NetworkUtils.sendWakeOnLanDefaultPort(mac, address);
    }
}
