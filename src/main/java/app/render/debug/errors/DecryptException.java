/*
 * Checked exception that ResourceReader catches when a line fails to decrypt.
 */
package app.render.debug.errors;

public class DecryptException extends Exception {
    public DecryptException(String message) {
        super(message);
    }
}
