/*
 * Receives the dialog, the pressed button constant and the entered text.
 */
package info.bralenor.files.views;

public interface PromptCallback {
    public void onPrompt(PromptDialog dialog, Integer buttonValue, String value);
}
