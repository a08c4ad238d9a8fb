/*
 * Tests of the login path when the server answers 401. With no stored credentials the browser
 * shows the login dialog, and the entered user and password are saved when the save box is ticked.
 * Wrong stored credentials give an alert that finishes the browser. In the chooser, a changed
 * server password leads to retries and then to the dialog. Logging in there without saving lists
 * the folders but keeps the old password stored.
 */
package info.bralenor.files.remote;

import static info.bralenor.files.local.LocalScreens.alerted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;

import info.bralenor.files.Activities.RemoteBrowser;
import info.bralenor.files.Activities.RemoteFolderChooser;
import info.bralenor.files.R;
import info.bralenor.files.Screens;
import info.bralenor.files.local.LocalScreens;
import info.bralenor.files.models.FSItem;
import info.bralenor.files.models.WebDavAccount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** R30 log in on 401 in RemoteBrowser (no stored credentials / wrong ones), and in RemoteFolderChooser. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends RemoteFixture {

    /** Waits for the LoginDialog, checks what it offers, fills it in and presses its positive button. */
    private static void login(String offeredUser, String user, String password, boolean save) {
        // The wait needs a showing dialog that has the username field, so an earlier alert is not
        // taken for the login dialog.
        assertTrue(Screens.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.usernameField) != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.usernameField);
        // The field is prefilled with the stored username, which is empty when none is stored.
        assertEquals(offeredUser, name.getText().toString());
        name.setText(user);
        ((EditText) dialog.findViewById(R.id.passwordField)).setText(password);
        ((CheckBox) dialog.findViewById(R.id.checkSaveDetails)).setChecked(save);
        LocalScreens.button(DialogInterface.BUTTON_POSITIVE);
    }

    @Test
    public void logInAndSaveWhenNoCredentialsStored() throws Exception {
        account.setUsername(null);
        account.setPassword(null);
        model.updateServer(account);
        LocalScreens.write(served, "a.txt", "a");
        RemoteBrowser browser = start();

        login("", "alice", "secret", true);
        assertTrue(listed(browser, "a.txt", true));
        WebDavAccount saved = model.getServer(account.getId());
        assertEquals("alice", saved.getUsername());
        assertEquals("secret", saved.getPassword());
        // The effective URI is the dav/ folder under base, not the root URI set in setUp.
        assertEquals(base + "dav/", saved.getEffectiveUri());
    }

    @Test
    public void wrongStoredCredentialsFinish() throws Exception {
        account.setPassword("wrong");
        model.updateServer(account);
        RemoteBrowser browser = start();
        // Stored credentials that fail lead to an alert, not to the login dialog.
        assertTrue(alerted(browser.getString(R.string.msg_auth_incorrect)));

        LocalScreens.button(DialogInterface.BUTTON_POSITIVE);
        assertTrue(browser.isFinishing());
    }

    @Test
    public void chooserRetriesThenAsksToLogIn() throws Exception {
        LocalScreens.write(served, "a.txt", "a");
        assertTrue(new java.io.File(served, "docs").mkdir());
        RemoteBrowser browser = open();
        assertTrue(listed(browser, "a.txt", true));
        // Changing the server's password makes the stored "secret" wrong without touching the
        // account.
        server.password = "changed";
        menu(browser, "a.txt", R.string.menu_move);
        // Requests are counted from here, so only the chooser's requests are counted below.
        int before = server.requests.size();
        RemoteFolderChooser chooser = Robolectric.buildActivity(RemoteFolderChooser.class,
                shadowOf(browser).getNextStartedActivityForResult().intent).setup().get();

        login("alice", "alice", "changed", false);
        assertTrue(Screens.waitFor(() -> chooser.getListAdapter() != null));
        // docs is the only folder, so it is the first row; a.txt is left out.
        assertEquals("docs", ((FSItem) chooser.getListAdapter().getItem(0)).getFileName());
        assertEquals(5, server.requests.size() - before); // a try, 3 retries (the last with Basic), the login
        // The box was left unticked, so the stored password is still the old one.
        assertEquals("secret", model.getServer(account.getId()).getPassword());
    }
}
