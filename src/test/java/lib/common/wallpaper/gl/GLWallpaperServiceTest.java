/*
 * Checks that a GLWallpaperEngine in RENDERMODE_WHEN_DIRTY requests a render on every display
 * frame while visible. It must stop when hidden and request none in continuous mode. The
 * choreographer is paused with a 10 ms frame delay, and idle steps the main looper by that amount,
 * so each step lets about one frame run.
 */
package lib.common.wallpaper.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.Looper;

import com.norlano.lw.newyears.lite.lw.WS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GLWallpaperServiceTest {

    int requested;

    /**
     * Each 10 ms step matches the choreographer's frame delay, so the number of steps bounds the
     * number of frame callbacks.
     */
    static void idle(int frames) {
        for (int i = 0; i < frames; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    @Test
    public void whenDirtyAFrameIsRequestedOnEveryDisplayFrameWhileVisible() {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(10));
        WS service = Robolectric.setupService(WS.class);
        // requestRender is overridden to count calls in requested instead of drawing.
        GLWallpaperService.GLWallpaperEngine engine = service.new GLWallpaperEngine(2, false) {
            @Override
            public void requestRender() {
                requested++;
            }
        };
        engine.setRenderer(new GLRenderer(false));
        engine.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        engine.onVisibilityChanged(true);
        idle(10);
        // Ten steps are expected to give nine or ten requests, which allows one frame of slack.
        assertTrue(String.valueOf(requested), requested >= 9 && requested <= 10);

        engine.onVisibilityChanged(false);
        int whileVisible = requested;
        idle(10);
        // Once hidden, the engine must make no more requests.
        assertEquals(whileVisible, requested);

        // drawing continuously, the GL thread needs no requests
        engine.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        engine.onVisibilityChanged(true);
        idle(10);
        assertEquals(whileVisible, requested);
        engine.onDestroy();
    }
}
