package lib.common.wallpaper.gl;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.Choreographer;
import android.view.SurfaceHolder;

import com.norlano.ui.billing.IabBaseManager;
import com.norlano.ui.billing.IabListener;

/**
 * A wallpaper service whose engines draw with OpenGL ES on a GL thread of their own (GLThread), the
 * way GLSurfaceView draws in a view.
 */
public abstract class GLWallpaperService extends WallpaperService {

    /**
     * The render-resolution percentage that suits the display: the off-screen image stays within
     * 1280 pixels on its longer side at the nearest of 100, 75 or 50 %.
     */
    public static String getDefaultRenderResolution(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        if (longSide <= 1280) {
            return "100";
        }
        if (longSide * 3 / 4 <= 1280) {
            return "75";
        }
        return "50";
    }

    /**
     * An engine that draws its surface with a renderer on a GL thread. In render mode 0 (when
     * dirty) it asks for a frame on every display frame while visible; hidden, it draws nothing.
     * It is the listener of its billing manager: what the manager reports reaches
     * applyPurchaseState.
     */
    public class GLWallpaperEngine extends WallpaperService.Engine
            implements IabListener, Choreographer.FrameCallback {

        protected IabBaseManager billingManager;

        private final int glesVersion;
        private final boolean debug;
        private int[] configSpec = {8, 8, 8, 0, 16, 0};
        private int renderMode = GLSurfaceView.RENDERMODE_CONTINUOUSLY;
        private GLThread glThread;
        private Choreographer choreographer;
        private boolean rendering;

        /**
         * @param glesVersion the OpenGL ES version of the context (2)
         * @param debug logs GL errors after every frame
         */
        public GLWallpaperEngine(int glesVersion, boolean debug) {
            this.glesVersion = glesVersion;
            this.debug = debug;
        }

        /**
         * The billing manager this engine listens to; created in onCreate. The base one knows
         * no purchases.
         */
        protected IabBaseManager createBillingManager() {
            return new IabBaseManager();
        }

        /**
         * Applies what is bought; called when the billing manager reports.
         */
        public void applyPurchaseState(boolean purchased) {
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            setTouchEventsEnabled(true);
            billingManager = createBillingManager();
        }

        /**
         * Bits of red, green, blue, alpha, depth and stencil of the EGL configuration; set before
         * setRenderer.
         */
        public void setEGLConfigChooser(int red, int green, int blue, int alpha, int depth,
                                        int stencil) {
            configSpec = new int[]{red, green, blue, alpha, depth, stencil};
        }

        /**
         * Starts the GL thread that draws with this renderer once there is a surface.
         */
        public void setRenderer(GLSurfaceView.Renderer renderer) {
            if (glThread != null) {
                throw new IllegalStateException("setRenderer has already been called");
            }
            glThread = new GLThread(renderer, glesVersion, configSpec, debug);
            glThread.setRenderMode(renderMode);
            glThread.start();
            choreographer = Choreographer.getInstance();
        }

        public GLSurfaceView.Renderer getRenderer() {
            return glThread != null ? glThread.renderer : null;
        }

        /**
         * GLSurfaceView.RENDERMODE_WHEN_DIRTY (0) or RENDERMODE_CONTINUOUSLY (1).
         */
        public void setRenderMode(int renderMode) {
            this.renderMode = renderMode;
            if (glThread != null) {
                glThread.setRenderMode(renderMode);
            }
        }

        public void requestRender() {
            if (glThread != null) {
                glThread.requestRender();
            }
        }

        /**
         * Stops drawing and asking for frames.
         */
        public void pauseRendering() {
            rendering = false;
            if (choreographer != null) {
                choreographer.removeFrameCallback(this);
            }
            if (glThread != null) {
                glThread.setPaused(true);
            }
        }

        /**
         * Draws again, asking for a frame on every display frame in render mode 0.
         */
        public void resumeRendering() {
            if (glThread != null) {
                glThread.setPaused(false);
            }
            if (!rendering && choreographer != null) {
                choreographer.postFrameCallback(this);
            }
            rendering = true;
        }

        /**
         * True while visible and drawing.
         */
        public boolean isRendering() {
            return rendering;
        }

        @Override
        public void doFrame(long frameTimeNanos) {
            if (!rendering) {
                return;
            }
            if (renderMode == GLSurfaceView.RENDERMODE_WHEN_DIRTY) {
                requestRender();
            }
            choreographer.postFrameCallback(this);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            if (visible) {
                resumeRendering();
            } else {
                pauseRendering();
            }
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            if (glThread != null) {
                glThread.surfaceCreated(holder);
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            if (glThread != null) {
                glThread.surfaceChanged(width, height);
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            if (glThread != null) {
                glThread.surfaceDestroyed();
            }
            super.onSurfaceDestroyed(holder);
        }

        @Override
        public void onDestroy() {
            pauseRendering();
            if (glThread != null) {
                glThread.requestExitAndWait();
            }
            if (billingManager != null) {
                billingManager.dispose();
            }
            super.onDestroy();
        }

        @Override
        public void onIabPurchaseOk(String sku) {
            onIabPreferencesUpdated();
        }

        @Override
        public void onIabPurchaseNotOK(ResponseCode responseCode) {
            onIabPreferencesUpdated();
        }

        @Override
        public void onIabPreferencesUpdated() {
            applyPurchaseState(billingManager != null && billingManager.checkPurchaseState());
        }
    }
}
