/*
 * Drives the PIN lock on the start activity. A correct code unlocks, reveals the hidden root
 * layout and then runs a pending shortcut. Wrong codes keep the lock, leaving for long enough
 * locks again, and an empty code switches the lock off. Each test begins from the state set in
 * @Before, where the static unlock flag on WebDAVNavApp is cleared, because building a new
 * activity does not reset a static field.
 */
package info.bralenor.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import info.bralenor.files.Activities.RemoteBrowser;
import info.bralenor.files.dialogs.PinDialog;
import info.bralenor.files.models.WebDavAccount;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PinLockTest extends AccountsBase {

    @Before
    public void locked() {
        WebDAVNavApp.pinUnlocked = false;
        pref("pinlock_on", true);
        pref("pinlock_code", "2580");
    }

    /**
     * Returns the newest dialog only when it is a PinDialog that is showing, so null means no PIN
     * prompt is up, whether none was made or the last one was dismissed.
     */
    static PinDialog pinDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof PinDialog && d.isShowing() ? (PinDialog) d : null;
    }

    static void enterPin(PinDialog dialog, String pin) {
        ((EditText) dialog.findViewById(R.id.pinCode)).setText(pin);
        dialog.findViewById(R.id.acceptPinButton).performClick();
        // Idling the main looper runs whatever the accept click posted, so the dialog state and
        // the unlock flag can be checked right after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void rightPinUnlocksAndOpensPendingShortcut() {
        WebDavAccount a = account("Locked", "erin", "http://127.0.0.1:8080/");
        // The shortcut carries only the account uuid and is expected to be held back while locked:
        // no activity starts until the right PIN is accepted.
        Intent shortcut = new Intent("info.bralenor.files.HSShortCut").putExtra("uuid", a.getUuid());
        WebDAVNav nav = start(shortcut, 1);
        PinDialog dialog = pinDialog();
        assertTrue(dialog != null);
        assertEquals(View.GONE, nav.findViewById(R.id.root_layout).getVisibility());
        assertNull(shadowOf(nav).peekNextStartedActivity());

        enterPin(dialog, "2580");
        assertFalse(dialog.isShowing());
        assertTrue(WebDAVNavApp.isUnlocked());
        assertEquals(View.VISIBLE, nav.findViewById(R.id.root_layout).getVisibility());
        Intent next = shadowOf(nav).getNextStartedActivity();
        assertEquals(RemoteBrowser.class.getName(), next.getComponent().getClassName());
        assertEquals("http://127.0.0.1:8080/dav/", next.getStringExtra("rootURI"));
    }

    @Test
    public void wrongPinsKeepTheLock() {
        WebDAVNav nav = Robolectric.buildActivity(WebDAVNav.class).setup().get();
        PinDialog dialog = pinDialog();
        // Each of five wrong tries shows the incorrect-PIN alert, which is dismissed with its
        // positive button, after which the PIN dialog must still be showing; the right code must
        // still unlock after all five.
        for (int i = 0; i < 5; i++) {
            enterPin(dialog, "1111");
            AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(nav.getString(R.string.msg_incorrect_pin),
                    ((TextView) error.findViewById(android.R.id.message)).getText().toString());
            error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            assertTrue(dialog.isShowing());
        }
        assertFalse(WebDAVNavApp.isUnlocked());
        assertEquals(View.GONE, nav.findViewById(R.id.root_layout).getVisibility());
        enterPin(dialog, "2580");
        assertFalse(dialog.isShowing());
        assertTrue(WebDAVNavApp.isUnlocked());
    }

    @Test
    public void relocksTwoSecondsAfterLeaving() throws Exception {
        ActivityController<WebDAVNav> c = Robolectric.buildActivity(WebDAVNav.class).setup();
        enterPin(pinDialog(), "2580");
        c.pause();
        c.resume();
        assertNull(pinDialog());
        c.pause();
        // A real 2.5 s sleep goes past the two second window; the first pause and resume pair,
        // with no wait, must not prompt again.
        Thread.sleep(2500);
        c.resume();
        assertTrue(pinDialog() != null);
    }

    @Test
    public void pinLockWithoutCodeStaysOff() {
        pref("pinlock_code", "");
        WebDAVNav nav = Robolectric.buildActivity(WebDAVNav.class).setup().get();
        assertNull(pinDialog());
        assertEquals(View.VISIBLE, nav.findViewById(R.id.root_layout).getVisibility());
        // Reading with a default of true shows that the flag was actually stored as false, not
        // merely left absent.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("pinlock_on", true));
    }
}
