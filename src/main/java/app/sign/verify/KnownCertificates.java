package app.sign.verify;

/**
 * Known certificates; isTrusted checks index 0 alone unless requireDebug is set.
 */
final class KnownCertificates {
    static final CertificateBytes[] signatures = {
            new ReleaseCertificate(CertificateBytes.decode("")),
            new TestCertificate(CertificateBytes.decode(""))
    };
}
