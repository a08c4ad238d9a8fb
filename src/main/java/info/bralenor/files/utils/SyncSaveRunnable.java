/*
 * Hides the SyncUtil progress display first, then calls saveSync on the same SyncUtil.
 */
package info.bralenor.files.utils;

class SyncSaveRunnable implements Runnable {

    final SyncUtil syncUtil;


    SyncSaveRunnable(SyncUtil syncUtil) {
        this.syncUtil = syncUtil;
    }

    @Override
    public void run() {
        this.syncUtil.hideProgress();
        this.syncUtil.saveSync();
    }
}
