/*
 * Calls the SyncUtil listener's onRefresh when run; the listener must be set.
 */
package info.bralenor.files.utils;

class SyncStopRunnable implements Runnable {

    final SyncUtil syncUtil;


    SyncStopRunnable(SyncUtil syncUtil) {
        this.syncUtil = syncUtil;
    }

    @Override
    public void run() {
        this.syncUtil.listener.onRefresh();
    }
}
