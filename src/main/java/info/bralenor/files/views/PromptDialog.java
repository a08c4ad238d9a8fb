/*
 * Shows an AlertDialog with a title, a message and a single ClearableEditText, and passes the
 * typed text with the pressed button to a PromptCallback. Like LoginDialog, it handles clicks for
 * both buttons, so the text is read at press time. defaultValue, currentValue, result and
 * promptKey are stored for callers only and are never read here.
 */
package info.bralenor.files.views;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import info.bralenor.files.R;

public class PromptDialog implements DialogInterface.OnClickListener {
    private PromptCallback listener = null;
    private AlertDialog.Builder builder = null;
    private EditText inputField = null;
    public String promptKey = null;
    private int result = -1;
    private String defaultValue = null;
    private String currentValue = null;

    public PromptDialog(final Context context, PromptCallback listener, String promptKey, String title, String message) {
        this.listener = listener;
        this.promptKey = promptKey;
        builder = new AlertDialog.Builder(context, R.style.AlertDialogStyle);
        builder.setTitle(title);
        builder.setMessage(message);
        // A ClearableEditText gives the field a clear icon while it is focused and holds text.
        inputField = new ClearableEditText(context);
        builder.setView(inputField);
        String okButtonText = context.getString(R.string.button_ok);
        String cancelButtonText = context.getString(R.string.button_cancel);
        builder.setPositiveButton(okButtonText, this);
        builder.setNegativeButton(cancelButtonText, this);
    }

    public void setPasswordMode() {
        // Masks the shown characters only; getText still returns the plain text.
        inputField.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    public void setPositiveButtonText(String text) {
        builder.setPositiveButton(text, this);
    }

    public android.support.v7.app.AlertDialog.Builder getBuilder() {
        return this.builder;
    }

    public void setHint(String text) {
        this.inputField.setHint(text);
    }

    public void setInputText(String text) {
        // If the field is focused, setting text here also shows or hides its clear icon.
        this.inputField.setText(text);
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getResult() {
        return this.result;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue (String value) {
        this.defaultValue = value;
    }

    public String getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue (String value) {
        this.currentValue = value;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // pass the entered text and the pressed button to the listener
        String value = inputField.getText().toString();
        // i is the dialog button constant, BUTTON_POSITIVE or BUTTON_NEGATIVE, and the text is
        // passed even on cancel.
        this.listener.onPrompt(this, i, value);
    }

    public void show() {
        builder.show();
    }
}
