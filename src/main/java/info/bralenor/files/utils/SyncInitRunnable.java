/*
 * Asks SyncUtil to show its progress display when run, with no listener call.
 */
package info.bralenor.files.utils;

class SyncInitRunnable implements Runnable {

    final SyncUtil syncUtil;

    SyncInitRunnable(SyncUtil syncUtil) {
        this.syncUtil = syncUtil;
    }

    @Override
    public void run() {
        this.syncUtil.showProgress();
    }
}
