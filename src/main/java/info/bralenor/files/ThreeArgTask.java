package info.bralenor.files;

import info.bralenor.files.utils.NetworkUtils;

/**
 * Sends a Wake-on-LAN packet for the MAC in path to the address in token on port extra. Null
 * values are passed through unchecked.
 */
class ThreeArgTask implements Runnable {
    final FileActionListener listener;
    final String path;
    final String token;
    final String extra;

    ThreeArgTask(FileActionListener listener, String path, String token, String extra) {
        this.listener = listener;
        this.path = path;
        this.token = token;
        this.extra = extra;
    }

    @Override
    public void run() {
        NetworkUtils.sendWakeOnLan(path, token, extra);
    }
}
