/*
 * Logs under the "OpenGLES" tag; debug output obeys the static switch, while info output is always
 * written.
 */
package app.render.debug;

import android.util.Log;

public class GlLog {
    static public boolean enabled = true;

    static public void debug(String message) {
        if (GlLog.enabled) {
            Log.d("OpenGLES", message);
        }
    }

    static public void info(String message) {
        Log.i("OpenGLES", message);
    }

    static public void setEnabled(boolean enabled) {
        GlLog.enabled = enabled;
    }
}
