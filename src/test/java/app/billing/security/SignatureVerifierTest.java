/*
 * Tests SignatureVerifier.verifyPurchase with a fresh RSA key made before each test, passing the
 * Base64 X.509 encoding of its public key and a Base64 SHA1withRSA signature over DATA. Matching
 * data and signature pass. A change to the data or a flipped signature bit fails, as do bad Base64
 * and empty strings, and a key string that is not a key throws IOException. The last test checks
 * PreferenceCipher: encryption is repeatable and hides the plain text, and decrypt refuses even
 * the cipher's own output.
 */
package app.billing.security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

@RunWith(RobolectricTestRunner.class)
public class SignatureVerifierTest {

    private static final String DATA = "{\"productId\":\"remove_ads\",\"purchaseToken\":\"tok\"}";
    private String publicKey;
    private String signature;

    @Before
    public void signWithAFreshKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        // getEncoded on an RSA public key yields its X.509 form, which is Base64-encoded without
        // line breaks.
        publicKey = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(pair.getPrivate());
        signer.update(DATA.getBytes());
        signature = Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
    }

    @Test
    public void aGoodSignaturePasses() throws Exception {
        assertTrue(SignatureVerifier.verifyPurchase(publicKey, DATA, signature));
    }

    @Test
    public void changedDataOrSignatureFails() throws Exception {
        assertFalse(SignatureVerifier.verifyPurchase(publicKey, DATA.replace("tok", "tak"), signature));
        byte[] changed = Base64.decode(signature, Base64.DEFAULT);
        // Flipping the lowest bit of one signature byte is enough to make it fail.
        changed[5] ^= 1;
        assertFalse(SignatureVerifier.verifyPurchase(publicKey, DATA, Base64.encodeToString(changed, Base64.NO_WRAP)));
        // Text that is not Base64 gives false rather than an exception.
        assertFalse(SignatureVerifier.verifyPurchase(publicKey, DATA, "not base64 !"));
    }

    @Test
    public void anEmptyKeyOrSignatureFails() throws Exception {
        // An empty key or signature is rejected with false, not an exception.
        assertFalse(SignatureVerifier.verifyPurchase("", DATA, signature));
        assertFalse(SignatureVerifier.verifyPurchase(publicKey, DATA, ""));
    }

    @Test(expected = IOException.class)
    public void aKeyThatIsNoKeyIsRefused() throws Exception {
        // Unlike the cases above, a non-empty key that does not parse is reported by throwing
        // IOException.
        SignatureVerifier.verifyPurchase("bm90IGEga2V5", DATA, signature);
    }

    @Test
    public void theCipherDecodesNothingAndEncodesOneWay() {
        PreferenceCipher cipher = new PreferenceCipher(new byte[20], "iv", "name");
        String record = cipher.encrypt("remove_ads_1", "seed");
        // The same name and seed give the same record, so encryption is deterministic.
        assertTrue(record.equals(cipher.encrypt("remove_ads_1", "seed")));
        // The plain name does not show in the record.
        assertFalse(record.contains("remove_ads"));
        try {
            // decrypt throws DecryptException even on a record the same cipher produced.
            cipher.decrypt(record, "seed");
            throw new AssertionError("decrypt must fail");
        } catch (app.render.debug.errors.DecryptException expected) {
        }
    }
}
