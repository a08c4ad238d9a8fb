/*
 * Sends "Syncing starting...." to the SyncUtil listener's onMessage; the listener must be
 * non-null.
 */
package info.bralenor.files.utils;

class SyncStartedNotifier implements Runnable {

    final SyncUtil syncUtil;

    SyncStartedNotifier(SyncUtil syncUtil) {
        this.syncUtil = syncUtil;
    }

    @Override
    public void run() {
        this.syncUtil.listener.onMessage("Syncing starting....");
    }
}
