/*
 * Checked exception that carries only a message.
 */
package app.render.debug.errors;

public class DebugException extends Exception {
    public DebugException(String message) {
        super(message);
    }
}
