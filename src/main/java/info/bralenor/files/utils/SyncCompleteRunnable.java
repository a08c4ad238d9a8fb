/*
 * Hides SyncUtil's progress, then, if a listener is set, reports completion with the SyncUtil as
 * sender.
 */
package info.bralenor.files.utils;

class SyncCompleteRunnable implements Runnable {

    final SyncUtil syncUtil;

    SyncCompleteRunnable(SyncUtil syncUtil) {
        this.syncUtil = syncUtil;
    }

    @Override
    public void run() {

        this.syncUtil.hideProgress();

        if (this.syncUtil.listener != null) {
            this.syncUtil.listener.onSyncComplete(this.syncUtil);
        }
    }
}
