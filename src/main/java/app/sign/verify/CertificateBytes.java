/*
 * Certificate bytes compared by full content, with a hash computed once from the first 25 bytes.
 */
package app.sign.verify;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

abstract class CertificateBytes {
    private final int hash;

    CertificateBytes(byte[] bytes) {
        this.hash = Arrays.hashCode(Arrays.copyOf(bytes, 25));
    }

    static byte[] decode(String certificate) {
        return certificate.getBytes(StandardCharsets.ISO_8859_1);
    }

    abstract byte[] getBytes();

    @Override
    public int hashCode() {
        return this.hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CertificateBytes)) {
            return false;
        }
        CertificateBytes other = (CertificateBytes) obj;
        // The stored hash rejects most mismatches cheaply; equal hashes still need every byte from
        // getBytes to match, since only 25 bytes fed the hash.
        return other.hash == this.hash && Arrays.equals(getBytes(), other.getBytes());
    }
}
