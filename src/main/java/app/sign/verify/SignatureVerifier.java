/*
 * Process-wide singleton plus static checks that compare a package's signing certificate with
 * KnownCertificates. getInstance builds the instance once under a class lock, initializing
 * CertificateStore first. isTrusted accepts only a package carrying exactly one signature that
 * equals a known certificate.
 */
package app.sign.verify;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.util.Log;

import com.google.android.gms.common.internal.Preconditions;

public class SignatureVerifier {
    private static SignatureVerifier instance;

    private SignatureVerifier(Context appContext) {
        // Resolves the application context but stores nothing.
        appContext.getApplicationContext();
    }

    public static SignatureVerifier getInstance(Context appContext) {
        Preconditions.checkNotNull(appContext);

        synchronized (SignatureVerifier.class) {
            if (instance == null) {
                CertificateStore.init(appContext);
                instance = new SignatureVerifier(appContext);
            }
        }
        return instance;
    }

    /**
     * Wraps the single signature's bytes and returns the first known entry that equals it, or null
     * when none does.
     */
    private static CertificateBytes matchCertificate(PackageInfo androidPackage, CertificateBytes... knownCertificates) {
        Signature[] certificates = androidPackage.signatures;
        if (certificates == null) {
            return null;
        }
        // Zero signatures and several signatures both end here and return null.
        if (certificates.length != 1) {
            Log.w("GoogleSignatureVerifier", "Package has more than one signature.");
            return null;
        }
        SignatureHolder signature = new SignatureHolder(certificates[0].toByteArray());
        for (int i = 0; i < knownCertificates.length; i++) {
            if (knownCertificates[i].equals(signature)) {
                return knownCertificates[i];
            }
        }
        return null;
    }

    public static boolean isTrusted(PackageInfo androidPackage, boolean requireDebug) {
        if (androidPackage == null || androidPackage.signatures == null) {
            return false;
        }
        // With requireDebug set, the whole array is searched, so both known certificates are
        // accepted; otherwise only the first one is.
        return (requireDebug ? matchCertificate(androidPackage, KnownCertificates.signatures) : matchCertificate(androidPackage, KnownCertificates.signatures[0])) != null;
    }
}
