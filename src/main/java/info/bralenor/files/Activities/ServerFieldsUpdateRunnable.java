/*
 * Fills the ServerEdit form's name and URL fields with the given values, then moves focus to the
 * username field for the next entry.
 */
package info.bralenor.files.Activities;

class ServerFieldsUpdateRunnable implements Runnable {
    final ServerEdit edit;
    final String name;
    final String url;

    ServerFieldsUpdateRunnable(ServerEdit edit, String name, String url) {
        this.edit = edit;
        this.name = name;
        this.url = url;
    }

    @Override
    public void run() {
        this.edit.nameField.setText(this.name);
        this.edit.urlField.setText(this.url);
        this.edit.usernameField.requestFocus();
    }
}
