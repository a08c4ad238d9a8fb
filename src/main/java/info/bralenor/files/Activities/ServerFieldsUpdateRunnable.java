package info.bralenor.files.Activities;

class ServerFieldsUpdateRunnable implements Runnable {
    final ServerEdit edit;
    final String text;
    final String secondText;

    ServerFieldsUpdateRunnable(ServerEdit edit, String text, String secondText) {
        this.edit = edit;
        this.text = text;
        this.secondText = secondText;
    }

    @Override
    public void run() {
        // Fills in the name and URL, then moves focus to the username field for the next entry.
        this.edit.nameField.setText(this.text);
        this.edit.urlField.setText(this.secondText);
        this.edit.usernameField.requestFocus();
    }
}
