/*
 * Caches one grid cell's thumbnail and checkbox views, stored as the cell's tag so recycled cells
 * skip findViewById, along with the position last bound.
 */
package info.bralenor.files.Activities;

import android.widget.CheckBox;
import android.widget.ImageView;

class MultiPickCellHolder {
    final MultiImagePickerActivity activity;
    ImageView thumbImage;
    CheckBox checkBox;
    int position;

    MultiPickCellHolder(MultiImagePickerActivity activity) {
        this.activity = activity;
    }
}
