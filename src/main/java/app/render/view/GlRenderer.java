/*
 * Drives a Scene from GLSurfaceView callbacks. The first surface creation fetches the scene from
 * the controller, resets it, notifies the controller and marks it ready; later creations only call
 * onLoad. Once the scene is ready, each onDrawFrame picks a time step and passes it in turn to
 * controller.update, scene.update and fpsCounter.tick. Fixed-step mode keeps the step between
 * minStep and a 0.1 s cap and sleeps in 1 ms slices to pad the frame. Otherwise the wall-clock
 * delta snaps to the Choreographer interval that doFrame measures, and is capped at 0.1 s.
 */
package app.render.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.Choreographer;

import app.render.debug.FpsCounter;
import app.scene.base.Scene;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GlRenderer implements GLSurfaceView.Renderer, RenderTarget, Choreographer.FrameCallback {
    protected GLSurfaceView surfaceView;
    protected double minStep; // minimum time step per frame in fixed-step mode

    private Choreographer choreographer;
    private boolean useFixedStep;

    Context context;
    Scene scene;
    int width;
    int height;

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    /**
     * lastFrameTime is in Choreographer nanoseconds; lastUpdateTime is in elapsedRealtime
     * milliseconds.
     */
    long lastFrameTime;
    long lastUpdateTime;

    /**
     * Seconds between the last two Choreographer callbacks; this stays 0 until a second callback
     * arrives.
     */
    double lastFrameDelta;

    /**
     * Both are smoothed averages in seconds, each new sample weighted 0.1.
     */
    double frameCost;
    double sleepError;

    /**
     * Set only in onSurfaceCreated; until then onDrawFrame does nothing.
     */
    boolean sceneReady;

    FpsCounter fpsCounter;

    SceneController controller;

    @Override
    public void doFrame(long frameTimeNanos) {
        if (lastFrameTime != 0) {
            // For example, callbacks at 1000000000 and 1016666667 ns give a delta of about 0.0167
            // s.
            lastFrameDelta = (frameTimeNanos - lastFrameTime) / 1E9;
        }
        lastFrameTime = frameTimeNanos;

        if (surfaceView != null) {
            surfaceView.requestRender();
        }

        // A posted frame callback fires only once, so it must be posted again to keep measuring.
        choreographer.postFrameCallback(this);
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void onDrawFrame(GL10 notUsed) {
        if (sceneReady) {
            boolean fixedStep = this.useFixedStep;

            final long time = SystemClock.elapsedRealtime();
            // On the first ready frame lastUpdateTime is still 0, so diff spans the whole uptime
            // and the 0.1 s cap cuts it down.
            final double diff = (double) (time - lastUpdateTime) / 1000;

            if (fixedStep) {
                // Adding the smoothed update cost makes the step cover this frame's work as well
                // as the time since the last update.
                double dt = diff + frameCost;
                double maxDt = 0.1; // sec

                if (dt > maxDt) {
                    dt = maxDt;
                }

                double step = minStep;
                // Runs after the cap, so a minStep above 0.1 still wins; e.g. with minStep 0.0167,
                // dt 0.01 becomes 0.0167 and dt 0.5 becomes 0.1.
                if (!(step < dt)) {
                    dt = step;
                }

                controller.update(dt);

                scene.update(dt);

                fpsCounter.tick(dt);

                // track frame time
                frameCost = frameCost * 0.9 + 0.1 * ((double) SystemClock.elapsedRealtime() - (double) time) / 1000;

                // sleep
                double drawDiff = (double) SystemClock.elapsedRealtime() - (double) lastUpdateTime;
                double drawDt = drawDiff / 1000;

                if (drawDt < dt) {
                    // Sleeps 1 ms at a time until dt has passed since the last update, and stops
                    // early once 1 ms or less remains. It also stops once the remaining time drops
                    // below the overshoot held in a negative sleepError; with sleepError -0.002
                    // that happens at 2 ms.
                    while (drawDt < dt) {
                        int millis = (int) ((dt - drawDt) * 1000);
                        try {
                            if (millis > -sleepError * 1000 && millis > 1) {
                                Thread.sleep(1);
                            } else {
                                break;
                            }
                        } catch (Exception e) {
                            // ignore
                        }
                        drawDiff = (double) SystemClock.elapsedRealtime() - (double) lastUpdateTime;
                        drawDt = drawDiff / 1000;
                    }
                    drawDiff = (double) SystemClock.elapsedRealtime() - (double) lastUpdateTime;
                    drawDt = drawDiff / 1000;
                    // Positive when the padding ended early, negative when sleeping overshot dt.
                    sleepError = sleepError * 0.9 + 0.1 * (dt - drawDt);
                } else {
                    // The frame already ran past dt, so the error just decays toward zero.
                    sleepError = sleepError * 0.9;
                }
                // Taken after sleeping, so the next diff counts from the end of the padding.
                lastUpdateTime = SystemClock.elapsedRealtime();
            } else {
                lastUpdateTime = time;

                double clamp = diff;
                if (choreographer != null) {
                    // A diff no more than 15% above the vsync interval, or below it, snaps to that
                    // interval. With 0.0167, a diff of 0.018 becomes 0.0167, while 0.030 is kept.
                    if (clamp <= lastFrameDelta * 1.15) {
                        clamp = lastFrameDelta;
                    }
                }
                double maxDt = 0.1; // sec
                if (clamp > maxDt) {
                    clamp = maxDt;
                }

                controller.update(clamp);

                scene.update(clamp);

                fpsCounter.tick(clamp);
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        // Stored for the RenderTarget getters; an existing scene is asked to refresh for the new
        // size.
        this.width = width;
        this.height = height;

        if (scene != null) {
            scene.requestRefresh();
        }
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        System.out.println("onSurfaceCreated");

        // The controller supplies the scene only on the first creation; a later surface creation
        // keeps that scene and calls onLoad.
        if (scene == null) {
            this.scene = controller.getScene();
            this.scene.reset();

            controller.onSceneReady();

            sceneReady = true;
        } else {
            this.scene.onLoad();
        }
    }
}
