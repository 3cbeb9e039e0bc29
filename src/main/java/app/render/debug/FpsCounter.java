/*
 * Counts frames when enabled and logs the count each time at least one second of accumulated step
 * time has built up.
 */
package app.render.debug;

import android.util.Log;

public class FpsCounter {
    boolean enabled;

    int frames = 0;
    double elapsed;

    static final String logTag = "";

    public FpsCounter(boolean enabled) {
        this.enabled = enabled;
    }
    public void tick(double dt) {
        if (!enabled) {
            return;
        }

        elapsed += dt;
        frames++;
        if (elapsed >= 1.0) {
            // Any time past one second is dropped rather than carried into the next window.
            elapsed = 0;
            Log.d(logTag, "FPS: " + frames);
            frames = 0;
        }
    }
}
