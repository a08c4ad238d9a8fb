/*
 * Checks how the remote browser reacts to three broadcasts. A copied-link notice puts the URL on
 * the clipboard, a created-link notice opens a share chooser with the URL as text, and an error
 * notice shows its message in an alert. The browser is reached as a user would reach it: the first
 * server row on the start screen is clicked, and the intent that click recorded is then started.
 */
package info.bralenor.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import info.bralenor.files.Activities.RemoteBrowser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/** J23: the public-link results that come back to the remote browser (started, receivers registered) as broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class PublicShareReceiverTest extends AccountsBase {

    @Test
    public void linkIsCopiedSharedOrItsErrorShown() {
        account("Home", "a", "http://127.0.0.1:8080/");
        WebDAVNav nav = start(new Intent(), 1);
        ListView list = nav.findViewById(android.R.id.list);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The lifecycle stops at start, so the broadcasts reach an activity that was never
        // resumed.
        RemoteBrowser browser = Robolectric.buildActivity(RemoteBrowser.class,
                shadowOf(nav).getNextStartedActivity()).create().start().get();

        String link = "http://127.0.0.1:8080/s/abc";
        browser.sendBroadcast(new Intent("info.bralenor.files.NOTIFY_PUBLIC_SHARE_COPIED").putExtra("sharedURL", link));
        // sendBroadcast delivers through the main looper, so the looper is idled before each
        // check.
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clip = (ClipboardManager) browser.getSystemService(Context.CLIPBOARD_SERVICE);
        // The link is expected as a URI clip item, so it is read back with getUri rather than as
        // text.
        assertEquals(link, clip.getPrimaryClip().getItemAt(0).getUri().toString());

        browser.sendBroadcast(new Intent("info.bralenor.files.NOTIFY_PUBLIC_SHARE_CREATED").putExtra("sharedURL", link));
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(link, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        browser.sendBroadcast(new Intent("info.bralenor.files.NOTIFY_SHARED_FOLDER_ERROR").putExtra("errorMessage", "no sharing here"));
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(error.isShowing());
        assertEquals("no sharing here", ((TextView) error.findViewById(android.R.id.message)).getText().toString());
    }
}
