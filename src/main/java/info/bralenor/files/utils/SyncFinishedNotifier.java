/*
 * Sends the fixed text "Syncing finished!" to the SyncUtil listener's onMessage; the listener must
 * be non-null.
 */
package info.bralenor.files.utils;

class SyncFinishedNotifier implements Runnable {
    final SyncUtil syncUtil;

    SyncFinishedNotifier(SyncUtil syncUtil) {
        this.syncUtil = syncUtil;
    }

    @Override
    public void run() {
        this.syncUtil.listener.onMessage("Syncing finished!");
    }
}
