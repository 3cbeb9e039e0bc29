package lib.common.wallpaper.gl;

import android.opengl.GLSurfaceView;
import android.os.SystemClock;

import app.render.debug.FpsCounter;
import app.scene.base.Scene;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer of a GL wallpaper: each frame hands its scene the seconds since the last frame (at most
 * 0.1) through Scene.update. Subclasses create the scene on the first surface and set it.
 */
public class GLRenderer implements GLSurfaceView.Renderer {

    static final double MAX_FRAME_TIME = 0.1; // sec

    private final FpsCounter fpsCounter;
    private Scene scene;
    private long lastFrameTime;

    /**
     * @param fpsLog logs the frames per second (app.render.debug.FpsCounter)
     */
    public GLRenderer(boolean fpsLog) {
        fpsCounter = new FpsCounter(fpsLog);
    }

    public void setScene(Scene scene) {
        this.scene = scene;
        lastFrameTime = 0;
    }

    public Scene getScene() {
        return scene;
    }

    /**
     * The frame rate the scene keeps; here nothing, subclasses hand it on to their scene.
     */
    public void setFrameRate(double fps) {
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        long now = SystemClock.elapsedRealtime();
        double dt = lastFrameTime == 0 ? 0 : (now - lastFrameTime) / 1000.0;
        lastFrameTime = now;
        if (dt > MAX_FRAME_TIME) {
            dt = MAX_FRAME_TIME;
        }
        if (scene != null) {
            scene.update(dt);
        }
        fpsCounter.tick(dt);
    }
}
