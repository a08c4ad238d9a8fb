/*
 * Empties and hides the browser's search field when run. If the field is null it does nothing, so
 * the runnable can still run when no field exists.
 */
package info.bralenor.files.Activities;

import android.view.View;

class ClearSearchRunnable implements Runnable {
    final SearchItemClickListener listener;

    ClearSearchRunnable(SearchItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        if (this.listener.browser.searchField != null) {
            this.listener.browser.searchField.setText("");
            this.listener.browser.searchField.setVisibility(View.GONE);
        }
    }
}
