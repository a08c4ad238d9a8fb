/*
 * Lets a tap on a thumbnail toggle its selection the same way its checkbox does, keyed by the path
 * in the thumbnail's tag.
 */
package info.bralenor.files.Activities;

import android.view.View;
import android.widget.CheckBox;

class ThumbnailCheckClickListener implements View.OnClickListener {
    final MultiPickAdapter adapter;

    ThumbnailCheckClickListener(MultiPickAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        // Reverses the adapter's id pairing: thumbnail id 3 gives checkbox id 50003, which is
        // searched for within the thumbnail's parent cell. A tap on a thumbnail with no parent is
        // ignored.
        int checkBoxId = 50000 + view.getId();
        View parent = (View) view.getParent();
        if(parent != null) {
            CheckBox checkBox = (CheckBox) parent.findViewById(checkBoxId);
            // The selectedItems map is updated whether or not the checkbox is found, and the
            // adapter re-checks the box from the map on its next bind.
            String key = (String) view.getTag();
            // handle item selection/deselection
            if (this.adapter.activity.selectedItems.containsKey(key)) {
                // deselect
                if (checkBox != null) {
                    checkBox.setChecked(false);
                }
                this.adapter.activity.selectedItems.remove(key);
            } else {
                // select
                if (checkBox != null) {
                    checkBox.setChecked(true);
                }
                this.adapter.activity.selectedItems.put(key, key);
            }
        }
    }
}
