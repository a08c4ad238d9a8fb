package info.bralenor.files.Activities;

class ScrollToNextRunnable implements Runnable {
    final RemoteBrowser browser;

    ScrollToNextRunnable(RemoteBrowser browser) {
        this.browser = browser;
    }

    /**
     * Moves the list selection one row past pendingScrollIndex.
     */
    @Override
    public void run() {
        this.browser.getListView().setSelection(this.browser.pendingScrollIndex + 1);
    }
}
