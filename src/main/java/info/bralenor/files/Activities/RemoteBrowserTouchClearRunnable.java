/*
 * Runs after a touch on the remote browser's list to reset its scroll and highlight state. It
 * clears the pending scroll index, and if the wrapped FileItemAdapter has a selected position, it
 * sets that to -1 and refreshes the list.
 */
package info.bralenor.files.Activities;

import android.widget.HeaderViewListAdapter;

import info.bralenor.files.adapters.FileItemAdapter;

class RemoteBrowserTouchClearRunnable implements Runnable {
    final RemoteBrowserTouchListener listener;

    RemoteBrowserTouchClearRunnable(RemoteBrowserTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.browser.pendingScrollIndex = -1;
        // The list's adapter is a header wrapper around a FileItemAdapter.
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) this.listener.browser.getListView().getAdapter();
        FileItemAdapter fListAdapter;
        // -1 means no highlighted row; the list is refreshed only when a row was highlighted, not
        // on every touch.
        if (adapter != null && (fListAdapter = (FileItemAdapter) adapter.getWrappedAdapter()) != null && fListAdapter.getSelectedPosition() > -1) {
            fListAdapter.setSelectedPosition(-1);
            fListAdapter.notifyDataSetChanged();
        }
    }
}
