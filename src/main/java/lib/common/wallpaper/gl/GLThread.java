/*
 * Runs a render loop that waits on the object's monitor until a surface, a size, an unpaused state
 * and a frame request (or continuous mode) are all present, then draws outside the lock. The
 * engine's calls only set flags and notify; surfaceDestroyed and requestExitAndWait block their
 * caller until the loop has let go of the surface or the thread is gone. EGL objects are made
 * lazily on the first frame with a surface and released when the surface goes, a swap fails or the
 * thread ends, so each new surface starts with fresh EGL state.
 */
package lib.common.wallpaper.gl;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.SurfaceHolder;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * The GL thread of a wallpaper engine: it owns the EGL context and window surface and calls the
 * renderer's callbacks. A new surface gets a new context (onSurfaceCreated again, so the renderer
 * rebuilds its GL objects), a new size onSurfaceChanged, and each requested frame (every frame in
 * RENDERMODE_CONTINUOUSLY) onDrawFrame, while not paused. Without EGL (no display, or no EGL
 * library as under Robolectric) the thread logs it and ends: the engine keeps running and draws
 * nothing.
 */
class GLThread extends Thread {

    static final String TAG = "GLThread";
    /**
     * EGL10 lacks these two, so their EGL 1.4 values are given here: the context attribute that
     * picks the client version, and the renderable-type bit for OpenGL ES 2.
     */
    static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    static final int EGL_OPENGL_ES2_BIT = 4;

    final GLSurfaceView.Renderer renderer;
    private final int glesVersion;
    /**
     * Six bit counts in the order red, green, blue, alpha, depth, stencil, read by createEgl.
     */
    private final int[] configSpec;
    private final boolean debug;

    // guarded by this
    private SurfaceHolder holder;
    private boolean hasSurface;
    /**
     * Starts true so that surfaceDestroyed before any surface returns at once and the loop
     * releases nothing.
     */
    private boolean surfaceReleased = true;
    private int width;
    private int height;
    private boolean sizeChanged;
    /**
     * Starts paused: nothing is drawn until setPaused(false).
     */
    private boolean paused = true;
    /**
     * Starts true so the first frame is drawn once a surface and size arrive, even in when-dirty
     * mode.
     */
    private boolean requestRender = true;
    /**
     * 0 until setRenderMode, the value of RENDERMODE_WHEN_DIRTY, so until then only requested
     * frames are drawn.
     */
    private int renderMode;
    private boolean exit;

    /**
     * These are touched only on the GL thread (loop, createEgl, releaseEgl and the finally in
     * run), so they are not guarded by the monitor.
     */
    private EGL10 egl;
    private EGLDisplay display;
    private EGLConfig config;
    private EGLContext context;
    private EGLSurface surface;

    GLThread(GLSurfaceView.Renderer renderer, int glesVersion, int[] configSpec, boolean debug) {
        super("GLThread");
        this.renderer = renderer;
        this.glesVersion = glesVersion;
        this.configSpec = configSpec;
        this.debug = debug;
    }

    synchronized void setRenderMode(int renderMode) {
        this.renderMode = renderMode;
        notifyAll();
    }

    synchronized void requestRender() {
        requestRender = true;
        notifyAll();
    }

    /**
     * A request on any pause change makes the loop re-check its wait condition and, on resume,
     * draw once even in when-dirty mode.
     */
    synchronized void setPaused(boolean paused) {
        this.paused = paused;
        requestRender = true;
        notifyAll();
    }

    synchronized void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        hasSurface = true;
        // Cleared so the loop knows it holds a surface it must release once hasSurface turns
        // false.
        surfaceReleased = false;
        notifyAll();
    }

    /**
     * A new size forces onSurfaceChanged before the next draw; a width or height of 0 keeps the
     * loop waiting.
     */
    synchronized void surfaceChanged(int width, int height) {
        this.width = width;
        this.height = height;
        sizeChanged = true;
        requestRender = true;
        notifyAll();
    }

    /**
     * Returns once the thread no longer uses the surface (or has ended).
     */
    synchronized void surfaceDestroyed() {
        hasSurface = false;
        notifyAll();
        // Stops once surfaceReleased is set, or once the thread is not alive, as when it has ended
        // or was never started and nobody would set the flag.
        while (!surfaceReleased && isAlive()) {
            try {
                // wait gives up the monitor, letting the GL thread enter its synchronized block,
                // release EGL and notify.
                wait(100);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the caller returns without waiting further.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    synchronized void requestExitAndWait() {
        exit = true;
        notifyAll();
        while (isAlive()) {
            try {
                wait(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    @Override
    public void run() {
        try {
            loop();
        } catch (InterruptedException e) {
            // ends
        } catch (Throwable e) {
            // no EGL library at all (UnsatisfiedLinkError under Robolectric) or a failing draw:
            // the thread ends, the engine goes on
            Log.e(TAG, "GL thread ended: " + e);
        } finally {
            // Runs on every way out of the loop, so EGL is released and a caller blocked in
            // surfaceDestroyed or requestExitAndWait is woken.
            releaseEgl();
            synchronized (this) {
                surfaceReleased = true;
                notifyAll();
            }
        }
    }

    private void loop() throws InterruptedException {
        while (true) {
            boolean created = false;
            boolean changed = false;
            int w;
            int h;
            SurfaceHolder surfaceHolder;
            synchronized (this) {
                while (true) {
                    if (exit) {
                        return;
                    }
                    // The surface is gone while EGL may still use it: release it here on the GL
                    // thread and wake surfaceDestroyed, which waits for surfaceReleased.
                    if (!hasSurface && !surfaceReleased) {
                        releaseEgl();
                        surfaceReleased = true;
                        notifyAll();
                    }
                    // Draw only with a surface, unpaused, a non-zero size, and a pending request
                    // or continuous mode; otherwise wait for the next notify.
                    if (hasSurface && !paused && width > 0 && height > 0
                            && (requestRender || renderMode == GLSurfaceView.RENDERMODE_CONTINUOUSLY)) {
                        break;
                    }
                    wait();
                }
                // The request is consumed under the lock, so a requestRender that arrives during
                // the draw sets it again and yields one more frame.
                requestRender = false;
                if (sizeChanged) {
                    changed = true;
                    sizeChanged = false;
                }
                // Copies taken under the lock let the draw below run without holding it, so the
                // engine's calls never wait for a frame to finish.
                w = width;
                h = height;
                surfaceHolder = holder;
            }

            // surface is null before the first frame and after any releaseEgl; a new context means
            // the renderer must rebuild its GL objects and learn the size again.
            if (surface == null) {
                if (!createEgl(surfaceHolder)) {
                    Log.w(TAG, "no EGL here: the wallpaper is not drawn");
                    // Returning ends the thread through the finally in run, which releases
                    // whatever createEgl did make.
                    return;
                }
                created = true;
                changed = true;
            }

            GL10 gl = (GL10) context.getGL();
            if (created) {
                renderer.onSurfaceCreated(gl, config);
            }
            if (changed) {
                renderer.onSurfaceChanged(gl, w, h);
            }
            renderer.onDrawFrame(gl);
            if (debug) {
                int error = GLES20.glGetError();
                if (error != GLES20.GL_NO_ERROR) {
                    Log.w(TAG, "GL error " + error);
                }
            }
            // Releasing sets surface to null, so the next pass creates a new context and calls
            // onSurfaceCreated and onSurfaceChanged again.
            if (!egl.eglSwapBuffers(display, surface)) {
                // EGL_CONTEXT_LOST and the like: start over with a new context
                Log.w(TAG, "eglSwapBuffers failed: " + egl.eglGetError());
                releaseEgl();
                synchronized (this) {
                    sizeChanged = true;
                }
            }
        }
    }

    private boolean createEgl(SurfaceHolder surfaceHolder) {
        egl = (EGL10) EGLContext.getEGL();
        display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        // eglInitialize writes the major and minor version into the two-int array, which is not
        // kept.
        if (display == null || display == EGL10.EGL_NO_DISPLAY
                || !egl.eglInitialize(display, new int[2])) {
            display = null;
            return false;
        }
        // Key and value pairs ending with EGL_NONE; EGL_RENDERABLE_TYPE limits the choice to
        // configurations that support OpenGL ES 2.
        int[] attributes = {
                EGL10.EGL_RED_SIZE, configSpec[0],
                EGL10.EGL_GREEN_SIZE, configSpec[1],
                EGL10.EGL_BLUE_SIZE, configSpec[2],
                EGL10.EGL_ALPHA_SIZE, configSpec[3],
                EGL10.EGL_DEPTH_SIZE, configSpec[4],
                EGL10.EGL_STENCIL_SIZE, configSpec[5],
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                EGL10.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Only the first match is taken; a count of 0 means no configuration has the requested
        // sizes.
        if (!egl.eglChooseConfig(display, attributes, configs, 1, count) || count[0] == 0) {
            Log.w(TAG, "no EGL configuration with " + configSpec[0] + configSpec[1] + configSpec[2]
                    + configSpec[3]);
            return false;
        }
        config = configs[0];
        // The client version attribute asks for a context of glesVersion, for example 2 for OpenGL
        // ES 2.0.
        context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT,
                new int[]{EGL_CONTEXT_CLIENT_VERSION, glesVersion, EGL10.EGL_NONE});
        if (context == null || context == EGL10.EGL_NO_CONTEXT) {
            context = null;
            return false;
        }
        // The window surface wraps the SurfaceHolder; making it current binds context and surface
        // to this thread, which every later GL call relies on.
        surface = egl.eglCreateWindowSurface(display, config, surfaceHolder, null);
        if (surface == null || surface == EGL10.EGL_NO_SURFACE
                || !egl.eglMakeCurrent(display, surface, surface, context)) {
            Log.w(TAG, "no EGL window surface: " + egl.eglGetError());
            surface = null;
            return false;
        }
        return true;
    }

    /**
     * Releases surface and context: the next surface gets a new context.
     */
    private void releaseEgl() {
        // Nothing to do when EGL was never initialised, failed at the display, or was released
        // already (display is cleared at the end).
        if (egl == null || display == null) {
            return;
        }
        // Unbinding first lets the surface and context be destroyed now instead of staying alive
        // while current.
        egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE,
                EGL10.EGL_NO_CONTEXT);
        if (surface != null) {
            egl.eglDestroySurface(display, surface);
            surface = null;
        }
        if (context != null) {
            egl.eglDestroyContext(display, context);
            context = null;
        }
        // After terminating, createEgl has to initialise the display again, which it does on every
        // call.
        egl.eglTerminate(display);
        display = null;
    }
}
