/*
 * A CachedCertificate whose computeBytes hands back the array given at construction, without
 * copying it.
 */
package app.sign.verify;

final class TestCertificate extends CachedCertificate {
    private final byte[] certificate;

    TestCertificate(byte[] certificate) {
        super(certificate);
        this.certificate = certificate;
    }

    @Override
    protected byte[] computeBytes() {
        return this.certificate;
    }
}
