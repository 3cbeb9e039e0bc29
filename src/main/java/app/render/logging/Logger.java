/*
 * Logging contract with tagged info and debug calls and an untagged debug call.
 */
package app.render.logging;

public interface Logger {
    void info(String tag, String message);
    void debugTagged(String tag, String message);
    void debug(String message);
}
