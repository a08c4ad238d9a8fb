/*
 * Builds an AlertDialog from the auth_prompt layout, which has username and password fields and a
 * save-details checkbox. Each button press is reported with the entered values to a
 * LoginDialogListener. The object is the click handler for both buttons, so onClick reads the
 * fields at press time. promptKey, result and selectedPath are only stored for callers and are
 * never read here.
 */
package info.bralenor.files.views;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import info.bralenor.files.R;

public class LoginDialog implements DialogInterface.OnClickListener {
    private LoginDialogListener listener = null;
    private AlertDialog.Builder builder = null;
    private EditText usernameField = null;
    private EditText passwordField = null;
    private CheckBox saveCheckBox = null;
    private View view = null;
    public String promptKey = null;
    /**
     * Stays -1 until a caller sets it; this class never changes it.
     */
    private int result = -1;
    private String selectedPath = null;

    public LoginDialog(final Context context, LoginDialogListener listener, String promptKey, String message, String defaultText) {
        this.listener = listener;
        this.promptKey = promptKey;
        final LayoutInflater factory = LayoutInflater.from(context);
        builder = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
        builder.setTitle(message);
        // Inflated without a parent; it is attached only when the builder uses it as the dialog's
        // view.
        view = factory.inflate(R.layout.auth_prompt, null);
        usernameField = (EditText)view.findViewById(R.id.usernameField);
        passwordField = (EditText)view.findViewById(R.id.passwordField);
        saveCheckBox = (CheckBox)view.findViewById(R.id.checkSaveDetails);
        builder.setView(view);
        String okButtonText = context.getString(R.string.button_ok);
        String cancelButtonText = context.getString(R.string.button_cancel);
        builder.setPositiveButton(okButtonText, this);
        builder.setNegativeButton(cancelButtonText, this);
    }

    public void setPositiveButtonText(String text) {
        // Replaces the positive label but keeps this object as the handler. It only affects
        // dialogs built by later show calls.
        builder.setPositiveButton (text, this);
    }

    public android.support.v7.app.AlertDialog.Builder getBuilder() {
        return this.builder;
    }

    public void setUsername(String text) {
        this.usernameField.setText(text);
    }

    public void setPassword(String text) {
        this.passwordField.setText(text);
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getResult() {
        return this.result;
    }

    public String getSelectedPath() {
        return this.selectedPath;
    }

    public void setSelectedPath (String path) {
        this.selectedPath = path;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // pass the entered credentials and the pressed button to the listener
        String username = usernameField.getText().toString();
        String password = passwordField.getText().toString();
        Boolean saveDetails = saveCheckBox.isChecked();
        // i is the DialogInterface button constant, e.g. BUTTON_POSITIVE (-1) or BUTTON_NEGATIVE
        // (-2), so the listener must check it to tell OK from Cancel. The typed values are sent on
        // cancel too.
        this.listener.onLogin(this, i, username, password, saveDetails);
    }

    public void show() {
        // Builds the dialog from the current builder settings and shows it.
        builder.show();
    }
}
