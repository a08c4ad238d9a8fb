/*
 * Redraws the generic viewer's page label and toolbar from the activity's pageIndex and pageCount;
 * PageCounter posts it after each change.
 */
package info.bralenor.files.Activities;

import android.view.View;

import java.util.Locale;

class PageCounterUpdater implements Runnable {
    final PageCounter owner;

    PageCounterUpdater(PageCounter pageCounter)
    {
        this.owner = pageCounter;
    }

    @Override
    public void run()
    {
        // Index 0 clears the label; otherwise page 3 of 10 shows as "3/10", with Locale.US keeping
        // ASCII digits.
        if (this.owner.activity.pageIndex != 0) {
            this.owner.activity.pageCountLabel.setText(String.format(Locale.US, "%d/%d", new Object[] { Integer.valueOf(this.owner.activity.pageIndex), Integer.valueOf(this.owner.activity.pageCount) }));
        }
        else {
            this.owner.activity.pageCountLabel.setText("");
        }

        // A count of 0 or 1 hides the toolbar.
        if (this.owner.activity.pageCount > 1) {
            this.owner.activity.toolbar.setVisibility(View.VISIBLE);
        }
        else {
            this.owner.activity.toolbar.setVisibility(View.GONE);
        }
    }
}
