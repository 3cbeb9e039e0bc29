/*
 * Holds bytes computed on demand by a subclass through a weak reference, so they are computed
 * again whenever the collector has cleared them.
 */
package app.sign.verify;

import java.lang.ref.WeakReference;

abstract class CachedCertificate extends CertificateBytes {
    /**
     * The shared empty reference returns null from get(), which forces computation on first use
     * without a null check.
     */
    private static final WeakReference<byte[]> EMPTY_CACHE = new WeakReference<>(null);
    private WeakReference<byte[]> cache = EMPTY_CACHE;

    CachedCertificate(byte[] bytes) {
        super(bytes);
    }

    @Override
    final byte[] getBytes() {
        // Locking the instance keeps concurrent callers from computing at the same time.
        synchronized (this) {
            byte[] bytes = this.cache.get();
            if (bytes == null) {
                bytes = computeBytes();
                this.cache = new WeakReference<>(bytes);
            }
            return bytes;
        }
    }

    protected abstract byte[] computeBytes();
}
