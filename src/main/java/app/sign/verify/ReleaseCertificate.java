/*
 * A CachedCertificate whose computeBytes returns the very array passed to the constructor, not a
 * copy.
 */
package app.sign.verify;

final class ReleaseCertificate extends CachedCertificate {
    private final byte[] certificate;

    ReleaseCertificate(byte[] certificate) {
        super(certificate);
        this.certificate = certificate;
    }

    @Override
    protected byte[] computeBytes() {
        return this.certificate;
    }
}
