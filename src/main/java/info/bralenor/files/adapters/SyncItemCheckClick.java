/*
 * Handles taps on row checkboxes for SyncItemAdapter; the clicked view must be a CheckBox whose
 * tag holds an Integer row position, or the casts here throw.
 */
package info.bralenor.files.adapters;

import android.view.View;
import android.widget.CheckBox;

import info.bralenor.files.models.FSSyncItem;

/**
 * Copies a checkbox tap into the item's marked flag, finding the item through the checkbox's
 * position tag, then notifies checkListener if it is set.
 */
class SyncItemCheckClick implements View.OnClickListener {

    final SyncItemAdapter    adapter;

    SyncItemCheckClick(SyncItemAdapter a) {
        adapter = a;
    }

    @Override
    public void onClick(View v) {
        CheckBox cb = (CheckBox) v;
        // The tag must be an Integer set when the row was bound; a null tag throws
        // NullPointerException on unboxing.
        int pos = ((Integer) cb.getTag()).intValue();
        boolean isChecked = cb.isChecked();
        FSSyncItem fsItem = (FSSyncItem)adapter.getItem(pos);

        if (isChecked) {
            fsItem.setMarked(true);
        } else {
            fsItem.setMarked(false);
        }

        if (this.adapter.checkListener != null) {
            // Passes isMarked rather than isChecked, so the listener sees the flag as the item now
            // holds it.
            this.adapter.checkListener.onCheckChanged(fsItem, fsItem.isMarked());
        }
    }

}
