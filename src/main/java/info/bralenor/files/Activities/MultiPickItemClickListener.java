package info.bralenor.files.Activities;

import android.view.View;
import android.widget.AdapterView;

class MultiPickItemClickListener implements AdapterView.OnItemClickListener {
    final MultiImagePickerActivity activity;

    MultiPickItemClickListener(MultiImagePickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
        // The selector's adapter must hold MultiPickItem objects; the album is loaded by the
        // item's album id, not the clicked index.
        MultiPickItem item = (MultiPickItem) this.activity.albumList.getAdapter().getItem(index);
        this.activity.loadAlbum(item.albumId);
        this.activity.supportInvalidateOptionsMenu();
    }
}
