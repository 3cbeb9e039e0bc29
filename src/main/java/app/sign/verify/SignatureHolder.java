/*
 * CertificateBytes over the given array; getBytes returns that same array, not a copy.
 */
package app.sign.verify;

final class SignatureHolder extends CertificateBytes {
    private final byte[] bytes;

    SignatureHolder(byte[] bytes) {
        super(bytes);
        this.bytes = bytes;
    }

    @Override
    byte[] getBytes() {
        return this.bytes;
    }
}
