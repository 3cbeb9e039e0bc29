package app.billing.security;

import android.util.Base64;

import app.render.debug.errors.DecryptException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The cipher of the purchase records and of hidden resources (ResourceReader knew it as CipherKey).
 * It is no working decoder: encrypt is one-way (a salted SHA-256 digest, the same for the same
 * input, so it can name and mark records) and decrypt always fails.
 */
public class PreferenceCipher {

    private final byte[] salt;
    private final String iv;
    private final String name;

    public PreferenceCipher(byte[] salt, String iv, String name) {
        this.salt = salt;
        this.iv = iv;
        this.name = name;
    }

    public String encrypt(String data, String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(salt);
            digest.update(String.valueOf(iv).getBytes(StandardCharsets.UTF_8));
            digest.update(String.valueOf(name).getBytes(StandardCharsets.UTF_8));
            digest.update(String.valueOf(key).getBytes(StandardCharsets.UTF_8));
            digest.update(String.valueOf(data).getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest.digest(), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public String decrypt(String data, String key) throws DecryptException {
        throw new DecryptException("no decoder: the data stays hidden");
    }
}
