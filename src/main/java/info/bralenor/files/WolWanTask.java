/*
 * Wraps a single Wake-on-LAN send to a WAN address and port as a Runnable. WolServerListener uses
 * it when no Wi-Fi broadcast address is found.
 */
package info.bralenor.files;

import info.bralenor.files.utils.NetworkUtils;

/**
 * Sends a Wake-on-LAN packet for the MAC to the given address and port. Null
 * values are passed through unchecked.
 */
class WolWanTask implements Runnable {
    final WolServerListener listener;
    final String mac;
    final String address;
    final String port;

    WolWanTask(WolServerListener listener, String mac, String address, String port) {
        this.listener = listener;
        this.mac = mac;
        this.address = address;
        this.port = port;
    }

    @Override
    public void run() {
        // The send runs on whatever thread runs this task; onServerWol gives each task a Thread of
        // its own.
        NetworkUtils.sendWakeOnLan(mac, address, port);
    }
}
