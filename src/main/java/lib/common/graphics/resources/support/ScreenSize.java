package lib.common.graphics.resources.support;

import android.opengl.GLES20;

import javax.microedition.khronos.opengles.GL10;

/**
 * Size in pixels of the surface a scene draws on: the display size at first, then the size each
 * new surface reports. setup reads the largest texture the GL context allows.
 */
public class ScreenSize {

    private int width;
    private int height;
    private int maxTextureSize;

    public ScreenSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Called with the GL context current (the GL10 object may be null: GLES20 is used).
     */
    public void setup(GL10 gl) {
        int[] size = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, size, 0);
        maxTextureSize = size[0];
    }

    public void resize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * The largest texture side of the context, or 0 when the context does not say (no GL).
     */
    public int getMaxTextureSize() {
        return maxTextureSize;
    }
}
