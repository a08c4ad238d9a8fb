/*
 * Pairs an album id with its display label. toString returns the label, so adapters that render
 * items with toString, such as ArrayAdapter, show it.
 */
package info.bralenor.files.Activities;

class MultiPickItem {
    final MultiImagePickerActivity activity;
    public int albumId;
    public String label;

    public MultiPickItem(MultiImagePickerActivity activity, int albumId, String label) {
        this.activity = activity;
        this.albumId = albumId;
        this.label = label;
    }

    @Override
    public String toString() {
        return this.label;
    }
}
