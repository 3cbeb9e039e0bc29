/*
 * Reads an Android raw resource line by line and returns its text with each line ending in '\n'.
 * When decrypt is set, every non-empty line goes through a lazily built PreferenceCipher. When
 * write is set, a copy is saved in the app's files directory: encrypted lines when only write is
 * set, or the decrypted lines when decrypt is set too. Cipher key, salts and password all come
 * from embedded byte arrays passed through xorBytes. An IOException while reading or writing makes
 * the call return null.
 */
package app.render.asset;

import android.content.Context;

import app.billing.security.PreferenceCipher;
import app.render.debug.errors.DecryptException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class ResourceReader {
    /**
     * Built on the first call that decrypts or writes, then reused by every later call.
     */
    public static PreferenceCipher cipherKey;

    /**
     * Each array is unmasked by xorBytes, then the key is cut to the first 20 characters of its
     * decoded string, so substring throws if that string is shorter than 20 characters.
     */
    static PreferenceCipher createKey() {
        byte[] xork = new byte[]{
        };

        byte[] salt2 = new byte[]{
        };

        byte[] salt1 = new byte[]{

        };

        byte[] derivedKey1 = xorBytes(xork);
        byte[] key1Bytes = new String(derivedKey1).substring(0, 20).getBytes();
        byte[] derivedSalt1 = xorBytes(salt1);
        String finalSalt1 = new String(derivedSalt1);
        byte[] derivedSalt2 = xorBytes(salt2);
        String finalSalt2 = new String(derivedSalt2);

        return new PreferenceCipher(key1Bytes, finalSalt1, finalSalt2);
    }

    /**
     * id names a raw resource; decrypt and write are independent, and with both clear the text is
     * returned as stored.
     */
    static public String readResource(Context context, int id, boolean decrypt, boolean write) {
        OutputStream outputStream = null;
        if (write) {
            try {
                String resName = context.getResources().getResourceName(id);
                // getResourceName gives "package:type/entry", so everything after the last slash
                // is the entry name, e.g. "pkg:raw/shader" gives "shader".
                String resourceName = resName.substring(resName.lastIndexOf("/") + 1, resName.length());
                String newResourceName = decrypt ? (resourceName.indexOf("") == 0 ? resourceName.substring(2) : resourceName) + "" : "" + resourceName;

                File outputFile = new File(context.getFilesDir(), newResourceName);
                outputStream = new FileOutputStream(outputFile);
            } catch (Exception e) {
                // A failure to open the output file is only printed; reading still goes ahead.
                e.printStackTrace();
            }
        }

        byte[] keyBytes = new byte[]{
        };

        // The password passed to every encrypt and decrypt call is unmasked afresh on each call.
        byte[] decryptedKey = xorBytes(keyBytes);
        String keyString = new String(decryptedKey);

        // Plain reads need no key.
        if (cipherKey == null && (decrypt || write)) {
            cipherKey = createKey();
        }

        InputStream inputStream = context.getResources().openRawResource(id);
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

        StringBuilder sourceCodeString = new StringBuilder();
        String currentLine;
        try {
            while ((currentLine = bufferedReader.readLine()) != null) {
                // Empty lines pass through untouched, and a line that throws DecryptException is
                // kept as read.
                if (decrypt && currentLine.length() > 0) {
                    try {
                        currentLine = cipherKey.decrypt(currentLine, keyString);
                    } catch (DecryptException ignored) {
                    }
                }
                sourceCodeString.append(currentLine).append('\n');

                if (write) {
                    // The encrypted form is computed for every written line but is stored only
                    // when decrypt is clear.
                    String encryptedLine = cipherKey.encrypt(currentLine, keyString);

                    if (!decrypt) {
                        outputStream.write(encryptedLine.getBytes());
                    } else {
                        outputStream.write(currentLine.getBytes());
                    }

                    outputStream.write("\n".getBytes());
                }
            }
            if (write) {
                // An encrypt-only copy ends with one extra blank line after the last record.
                if (!decrypt) {
                    outputStream.write("\n".getBytes());
                }
                outputStream.flush();
                outputStream.close();
            }
        } catch (IOException ignored) {
            // Any partial text read so far is discarded on this path.
            return null;
        }
        return sourceCodeString.toString();
    }

    // XORs the input in place with a repeating key
    private static byte[] xorBytes(byte[] input) {
        byte[] salt = new byte[]{
        };

        for (int i = 0; i < input.length; i++) {
            input[i] ^= salt[i % salt.length];
        }
        return input;
    }
}
