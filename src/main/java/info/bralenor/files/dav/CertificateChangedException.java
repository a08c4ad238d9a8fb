/*
 * As a CertificateException it can be thrown from a trust manager's check, and getMessage returns
 * the thumbprint.
 */
package info.bralenor.files.dav;

import java.security.cert.CertificateException;

/**
 * The server's certificate is not trusted and differs from the accepted one; the message is the
 * new thumbprint, which the user may accept.
 */
public class CertificateChangedException extends CertificateException {

    public CertificateChangedException(String thumbprint) {
        super(thumbprint);
    }
}
