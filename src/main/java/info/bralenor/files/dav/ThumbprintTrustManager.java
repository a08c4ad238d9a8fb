/*
 * Wraps the platform's default X509 trust manager and adds two ways past it for servers: a global
 * trust-all switch and a per-server accepted thumbprint, both read from AppModel on every check.
 * The constructor picks up the system manager once. checkServerTrusted asks it first, and only on
 * its CertificateException compares the leaf certificate's SHA-1 thumbprint with the stored one.
 * thumbprintOf and isAccepted are static, so the same colon-separated hex form is used when the
 * exception is raised and when the stored value is checked.
 */
package info.bralenor.files.dav;

import info.bralenor.files.models.AppModel;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts what the system trusts, or a server certificate whose thumbprint the user accepted
 * (AppModel.getSslThumbprint), or everything with the trust_all_certs setting. Otherwise it throws
 * CertificateChangedException carrying the certificate's thumbprint.
 */
public class ThumbprintTrustManager implements X509TrustManager {

    /**
     * Null when the default factory could not be built; each check below then treats it as having
     * no trust store.
     */
    private X509TrustManager system = null;

    public ThumbprintTrustManager() {
        try {
            // A null KeyStore makes the factory load the platform's default CA store; if several
            // X509 managers come back, the last one is kept.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager tm : factory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) system = (X509TrustManager) tm;
            }
        } catch (GeneralSecurityException e) {
            system = null;
        }
    }

    public static String thumbprintOf(X509Certificate cert) throws CertificateException {
        try {
            // Uppercase hex pairs are joined by colons, so digest bytes 0x0A, 0xFF give "0A:FF",
            // and SHA-1's 20 bytes give 59 characters.
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(cert.getEncoded());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                if (sb.length() > 0) sb.append(':');
                sb.append(String.format("%02X", b & 0xff));
            }
            return sb.toString();
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
    }

    /** Whether the certificate is the one the user accepted for the current server. */
    public static boolean isAccepted(X509Certificate cert) throws CertificateException {
        String accepted = AppModel.getInstance().getSslThumbprint();
        // Case is ignored, so a stored lower-case thumbprint still matches; with nothing stored,
        // no certificate is accepted.
        return accepted != null && accepted.equalsIgnoreCase(thumbprintOf(cert));
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        if (system == null) throw new CertificateUntrustedException("No trust store");
        system.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // Trust-all returns before any check, even for a null or empty chain.
        if (AppModel.getInstance().isTrustAllCerts()) return;
        if (chain == null || chain.length == 0) throw new CertificateUntrustedException("No server certificate");
        try {
            // Thrown inside the try so that a missing trust store falls through to the thumbprint
            // test, just like a rejected chain.
            if (system == null) throw new CertificateException("No trust store");
            system.checkServerTrusted(chain, authType);
        } catch (CertificateException e) {
            // Only the leaf certificate, chain[0], is compared; the rest of the chain is not
            // looked at.
            if (isAccepted(chain[0])) return;
            throw new CertificateChangedException(thumbprintOf(chain[0]));
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return system != null ? system.getAcceptedIssuers() : new X509Certificate[0];
    }
}
