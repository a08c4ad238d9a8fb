package info.bralenor.files.Activities;

import android.widget.HeaderViewListAdapter;

import info.bralenor.files.adapters.FileListAdapter2;

class RemoteBrowserTouchClearRunnable implements Runnable {
    final RemoteBrowserTouchListener listener;

    RemoteBrowserTouchClearRunnable(RemoteBrowserTouchListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.browser.pendingScrollIndex = -1;
        // The list's adapter is a header wrapper around a FileListAdapter2.
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) this.listener.browser.getListView().getAdapter();
        FileListAdapter2 fListAdapter;
        // Redraws only when an item was highlighted, so touches with no highlighted item cause no
        // refresh.
        if (adapter != null && (fListAdapter = (FileListAdapter2) adapter.getWrappedAdapter()) != null && fListAdapter.getSelectedPosition() > -1) {
            fListAdapter.setSelectedPosition(-1);
            fListAdapter.notifyDataSetChanged();
        }
    }
}
