package info.bralenor.files.remote;

import static info.bralenor.files.local.LocalScreens.alerted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import info.bralenor.files.Activities.RemoteBrowser;
import info.bralenor.files.R;
import info.bralenor.files.dav.ThumbprintTrustManager;
import info.bralenor.files.local.LocalScreens;
import info.bralenor.files.server.DavServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/** R28 accept the server's self-signed certificate by its thumbprint; R29 unlock the client certificate. */
@RunWith(RobolectricTestRunner.class)
public class CertificateTest extends RemoteFixture {

    /** Moves the account to the stand-in serving https (optionally requiring a client certificate). */
    private void serveHttps(boolean clientCertificate) throws Exception {
        server.stop();
        server = new DavServer(served, "alice", "secret");
        server.useTls(clientCertificate);
        account.setRootURI("https://127.0.0.1:" + server.start(0) + "/");
        model.updateServer(account);
    }

    @Test
    public void trustChangedCertificate() throws Exception {
        serveHttps(false);
        LocalScreens.write(served, "a.txt", "a");
        RemoteBrowser browser = start();
        assertTrue(alerted(browser.getString(R.string.msg_certificate_has_changed)));
        assertTrue(server.requests.isEmpty());

        LocalScreens.button(DialogInterface.BUTTON_POSITIVE); // button_trust
        assertTrue(listed(browser, "a.txt", true));
        assertEquals(ThumbprintTrustManager.thumbprintOf(server.certificate), model.getSslThumbprint());
    }

    @Test
    public void unlockClientCertificateWithPassphrase() throws Exception {
        serveHttps(true);
        server.writeClientCertificate(new File(account.getCertificateFileName()), "p12pass");
        model.setCurrentServer(account);
        model.setSslThumbprint(ThumbprintTrustManager.thumbprintOf(server.certificate));
        LocalScreens.write(served, "a.txt", "a");
        RemoteBrowser browser = start();
        assertTrue(alerted(browser.getString(R.string.msg_passphrase_required_certificate)));
        assertTrue(server.requests.isEmpty());

        LocalScreens.prompt("p12pass");
        assertTrue(listed(browser, "a.txt", true));
        assertTrue(server.requests.contains("PROPFIND /dav/"));
    }
}
