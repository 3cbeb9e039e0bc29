/*
 * Checks SignatureVerifier in two parts: getInstance returns one shared instance and throws on a
 * null context, and the static isTrusted judges a PackageInfo built by signedWith. The cases
 * expect isTrusted to accept a single known signature. They expect it to refuse an unknown
 * signature, more than one signature, a null package, a null signature array and an empty one.
 * Several cases run both values of the boolean argument and expect the same answer from each.
 */
package app.sign.verify;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignatureVerifierTest {
    // The known certificates are hidden: both are empty. A signature of no bytes is the only one
    // that equals them; any other signature is unknown.
    private static final Signature KNOWN = new Signature(new byte[0]);
    /**
     * Any non-empty byte array differs from the known certificates, so this one serves as the
     * unknown signature.
     */
    private static final Signature UNKNOWN = new Signature(new byte[]{0x30, (byte) 0x82, 0x05, 0x01});

    /**
     * Because the parameter is varargs, calling it with no arguments gives an empty array, and
     * passing a cast null leaves the signatures field null; the last test uses both cases.
     */
    private static PackageInfo signedWith(Signature... signatures) {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example";
        info.signatures = signatures;
        return info;
    }

    @Test
    public void getInstanceGivesOneVerifier() {
        Context context = RuntimeEnvironment.getApplication();
        assertSame(SignatureVerifier.getInstance(context), SignatureVerifier.getInstance(context));
    }

    @Test(expected = NullPointerException.class)
    public void getInstanceRefusesNullContext() {
        SignatureVerifier.getInstance(null);
    }

    @Test
    public void singleKnownSignatureIsTrusted() {
        assertTrue(SignatureVerifier.isTrusted(signedWith(KNOWN), false));
        assertTrue(SignatureVerifier.isTrusted(signedWith(KNOWN), true));
    }

    @Test
    public void unknownSignatureIsNotTrusted() {
        assertFalse(SignatureVerifier.isTrusted(signedWith(UNKNOWN), false));
        assertFalse(SignatureVerifier.isTrusted(signedWith(UNKNOWN), true));
    }

    @Test
    public void severalSignaturesAreNotTrusted() {
        // Two known signatures still fail, so the number of signatures matters and not only
        // whether each one is known.
        assertFalse(SignatureVerifier.isTrusted(signedWith(KNOWN, KNOWN), false));
        assertFalse(SignatureVerifier.isTrusted(signedWith(KNOWN, UNKNOWN), true));
    }

    @Test
    public void missingPackageOrSignaturesAreNotTrusted() {
        assertFalse(SignatureVerifier.isTrusted(null, true));
        assertFalse(SignatureVerifier.isTrusted(signedWith((Signature[]) null), true));
        assertFalse(SignatureVerifier.isTrusted(signedWith(), true));
    }
}
