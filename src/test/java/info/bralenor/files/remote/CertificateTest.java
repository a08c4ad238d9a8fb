/*
 * Tests of https access, set up through RemoteFixture.serveHttps. With an unknown server
 * certificate the browser alerts before sending any request. Pressing the positive button stores
 * the certificate's thumbprint in the model and lets the listing go ahead. When a client
 * certificate is required, the browser asks for its passphrase. Cancel stores nothing and a
 * refresh asks again, while the right passphrase lets the PROPFIND through.
 */
package info.bralenor.files.remote;

import static info.bralenor.files.local.LocalScreens.alerted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import info.bralenor.files.Activities.RemoteBrowser;
import info.bralenor.files.R;
import info.bralenor.files.dav.ThumbprintTrustManager;
import info.bralenor.files.local.LocalScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** R28 accept the server's self-signed certificate by its thumbprint; R29 unlock the client certificate. */
@RunWith(RobolectricTestRunner.class)
public class CertificateTest extends RemoteFixture {

    @Test
    public void trustChangedCertificate() throws Exception {
        serveHttps(false);
        LocalScreens.write(served, "a.txt", "a");
        RemoteBrowser browser = start();
        assertTrue(alerted(browser.getString(R.string.msg_certificate_has_changed)));
        // Nothing has reached the server yet, because the listing waits for the user's decision on
        // the certificate.
        assertTrue(server.requests.isEmpty());

        LocalScreens.button(DialogInterface.BUTTON_POSITIVE); // button_trust
        assertTrue(listed(browser, "a.txt", true));
        // The expected value comes from the same thumbprintOf the app uses, so the check holds
        // whatever format that method produces.
        assertEquals(ThumbprintTrustManager.thumbprintOf(server.certificate), model.getSslThumbprint());
    }

    @Test
    public void unlockClientCertificateWithPassphrase() throws Exception {
        serveHttps(true);
        // The client certificate file is written at the path the account points to, locked with
        // the passphrase that is typed in later.
        server.writeClientCertificate(new File(account.getCertificateFileName()), "p12pass");
        // The server is trusted first, so the certificate alert does not come before the
        // passphrase prompt.
        trustServer();
        LocalScreens.write(served, "a.txt", "a");
        RemoteBrowser browser = start();
        assertTrue(alerted(browser.getString(R.string.msg_passphrase_required_certificate)));
        assertTrue(server.requests.isEmpty());

        // Cancel stores nothing and doesn't ask again; refresh asks again
        LocalScreens.edit(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText("typo");
        LocalScreens.button(DialogInterface.BUTTON_NEGATIVE);
        // An empty message after cancel is how the test sees that no new prompt followed at once.
        assertEquals("", LocalScreens.message());
        assertNull(account.getCertificatePassphrase());
        browser.findViewById(R.id.tool_refresh).performClick();
        assertTrue(alerted(browser.getString(R.string.msg_passphrase_required_certificate)));

        // Only the refresh asks again, and this answer is the one that lets the listing through.
        LocalScreens.prompt("p12pass");
        assertTrue(listed(browser, "a.txt", true));
        assertTrue(server.requests.contains("PROPFIND /dav/"));
    }
}
