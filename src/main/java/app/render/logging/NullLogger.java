/*
 * Logger that discards every message; the Context given to the constructor is not kept.
 */
package app.render.logging;

import android.content.Context;

public class NullLogger implements Logger {
    public NullLogger(Context context) {
    }

    @Override
    public void info(String tag, String message) {
    }

    @Override
    public void debugTagged(String tag, String message) {
    }

    @Override
    public void debug(String message) {
    }
}
