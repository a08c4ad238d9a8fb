package info.bralenor.files;

import info.bralenor.files.utils.NetworkUtils;

/**
 * Sends a Wake-on-LAN packet for the MAC in path to the broadcast address in token, on the default
 * port.
 */
class TwoArgTask implements Runnable {
    final FileActionListener listener;
    final String path;
    final String token;

    TwoArgTask(FileActionListener listener, String path, String token) {
        this.listener = listener;
        this.path = path;
        this.token = token;
    }

    @Override
    public void run() {
        NetworkUtils.sendWakeOnLanDefaultPort(path, token);
    }
}
