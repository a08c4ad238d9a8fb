/*
 * Touch listener for the remote browser list that posts a RemoteBrowserTouchClearRunnable for
 * every touch event.
 */
package info.bralenor.files.Activities;

import android.view.MotionEvent;
import android.view.View;

class RemoteBrowserTouchListener implements View.OnTouchListener {
    final RemoteBrowser browser;

    RemoteBrowserTouchListener(RemoteBrowser browser) {
        this.browser = browser;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Posting defers the clearing until after this event. Returning false leaves the event to
        // the list's normal scroll and click handling.
        this.browser.getListView().post(new RemoteBrowserTouchClearRunnable(this));
        return false;
    }
}
