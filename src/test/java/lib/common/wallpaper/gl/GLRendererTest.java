/*
 * Checks that GLRenderer hands its scene the seconds elapsed since the previous frame, capped at a
 * tenth of a second. Robolectric's system clock is advanced by hand between frames.
 */
package lib.common.wallpaper.gl;

import static org.junit.Assert.assertEquals;

import app.scene.base.Scene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GLRendererTest {

    @Test
    public void eachFrameHandsTheSceneTheSecondsSinceTheLastOneAtMostATenth() {
        final List<Double> steps = new ArrayList<>();
        GLRenderer renderer = new GLRenderer(true);
        // This scene only records each dt it receives; its other callbacks do nothing.
        renderer.setScene(new Scene() {
            public void update(double dt) {
                steps.add(dt);
            }

            public void requestRefresh() {
            }

            public void reset() {
            }

            public void onLoad() {
            }
        });
        renderer.onDrawFrame(null);
        ShadowSystemClock.advanceBy(Duration.ofMillis(40));
        renderer.onDrawFrame(null);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        renderer.onDrawFrame(null);
        // The first frame has no earlier frame, so dt is 0.0. 40 ms later it is 0.04, and 2 s
        // later the step is capped at 0.1.
        assertEquals(Arrays.asList(0.0, 0.04, 0.1), steps);
    }
}
