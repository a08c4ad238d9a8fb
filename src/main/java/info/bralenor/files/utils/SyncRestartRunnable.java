package info.bralenor.files.utils;

class SyncRestartRunnable implements Runnable {

    final SyncUtil syncUtil;


    SyncRestartRunnable(SyncUtil syncUtil) {
        this.syncUtil = syncUtil;
    }

    @Override
    public void run() {
        this.syncUtil.hideProgress();
        this.syncUtil.saveSync();
    }
}
