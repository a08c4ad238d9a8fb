package info.bralenor.files.Activities;

class MultiPickItem {
    final MultiImagePickerActivity activity;
    public int position;
    public String label;

    public MultiPickItem(MultiImagePickerActivity activity, int position, String label) {
        this.activity = activity;
        this.position = position;
        this.label = label;
    }

    /**
     * List adapters that render items through toString show this label.
     */
    @Override
    public String toString() {
        return this.label;
    }
}
