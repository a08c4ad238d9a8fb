/*
 * Toggles the selection of one image when its checkbox is tapped. The path stored in the checkbox
 * tag is the key in the activity's selectedItems map, where each key maps to itself.
 */
package info.bralenor.files.Activities;

import android.view.View;
import android.widget.CheckBox;

class CheckBoxClickListener implements View.OnClickListener {

    final MultiPickAdapter adapter;

    CheckBoxClickListener(MultiPickAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        CheckBox checkBox = (CheckBox) v;
        String key = (String) checkBox.getTag();
        // The map decides the outcome, not the checkbox's own toggled state, and the checkbox is
        // then set to match, so the two stay in step.
        if (this.adapter.activity.selectedItems.containsKey(key)) {
            checkBox.setChecked(false);
            this.adapter.activity.selectedItems.remove(key);
        } else {
            checkBox.setChecked(true);
            this.adapter.activity.selectedItems.put(key, key);
        }
    }
}
