/*
 * A CertificateException subclass, so it can be thrown from certificate checks and told apart from
 * CertificateChangedException.
 */
package info.bralenor.files.dav;

import java.security.cert.CertificateException;

/**
 * The server's certificate could not be checked at all (no certificate or no thumbprint).
 */
public class CertificateUntrustedException extends CertificateException {

    public CertificateUntrustedException(String message) {
        super(message);
    }
}
