/*
 * Receives the dialog, pressed button constant, entered credentials and checkbox state.
 */
package info.bralenor.files.views;

public interface LoginDialogListener {
    public void onLogin(LoginDialog dialog, Integer buttonValue, String username, String password, Boolean persistCredentials);
}
