/*
 * Hands the current selection back through the picker activity's returnSelection when the confirm
 * view is clicked.
 */
package info.bralenor.files.Activities;

import android.view.View;

class MultiPickConfirmListener implements View.OnClickListener {
    final MultiImagePickerActivity activity;

    MultiPickConfirmListener(MultiImagePickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.returnSelection();
    }
}
