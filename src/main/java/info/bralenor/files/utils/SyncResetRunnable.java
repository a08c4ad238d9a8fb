/*
 * Forwards a reset to the SyncUtil listener's onReset; the listener must be set.
 */
package info.bralenor.files.utils;

class SyncResetRunnable implements Runnable {

    final SyncUtil syncUtil;

    SyncResetRunnable(SyncUtil syncUtil) {
        this.syncUtil = syncUtil;
    }

    @Override
    public void run() {
        this.syncUtil.listener.onReset();
    }
}
