/*
 * Passes the stored message to the SyncUtil listener's onError; the listener must be set when this
 * runs.
 */
package info.bralenor.files.utils;

class SyncErrorRunnable implements Runnable {

    final SyncUtil syncUtil;
    final String message;


    SyncErrorRunnable(SyncUtil syncUtil, String message) {
        this.syncUtil = syncUtil;
        this.message = message;
    }

    @Override
    public void run() {
        this.syncUtil.listener.onError(this.message);
    }
}
