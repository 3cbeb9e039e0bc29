/*
 * Turns a named image into a GL texture. The loader decodes it, loadTexture scales it when either
 * factor differs from 1, uploads it to a newly generated texture name with linear filtering and
 * edge clamping, and recycles the bitmap; deleteTexture frees a handle again. Both methods issue
 * GLES20 calls, so they must run on the thread whose GL context is current.
 */
package lib.common.graphics.resources.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import lib.common.graphics.resources.ResourceLoader;

/**
 * Loads images into GL textures (a GL context must be current). Each image is scaled by scaleX and
 * scaleY before upload; a null loader reads the context's assets.
 */
public class TextureHelper {

    private final ResourceLoader loader;
    private final float scaleX;
    private final float scaleY;

    public TextureHelper(Context context, ResourceLoader loader, float scaleX, float scaleY) {
        this.loader = loader != null ? loader : new AssetLoader(context.getAssets());
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    /**
     * The new texture's handle, or 0 when the image cannot be read.
     */
    public int loadTexture(String name) {
        Bitmap bitmap = loader.loadBitmap(name);
        if (bitmap == null) {
            Log.w("TextureHelper", "texture " + name + " not loaded");
            return 0;
        }
        // Example: a 300x200 image with scaleX 0.5 and scaleY 0.25 becomes 150x50; a side that
        // would round to 0 is held at 1 pixel, since a bitmap needs a positive size.
        if (scaleX != 1.0f || scaleY != 1.0f) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                    Math.max(1, Math.round(bitmap.getWidth() * scaleX)),
                    Math.max(1, Math.round(bitmap.getHeight() * scaleY)), true);
            bitmap.recycle();
            bitmap = scaled;
        }
        int[] handle = new int[1];
        GLES20.glGenTextures(1, handle, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, handle[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // texImage2D takes format and type from the bitmap; once uploaded the pixels live in GL,
        // so the bitmap is recycled.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        bitmap.recycle();
        return handle[0];
    }

    /**
     * 0 is what loadTexture returns on failure and is never a generated texture name, so it is
     * skipped.
     */
    public static void deleteTexture(int handle) {
        if (handle != 0) {
            GLES20.glDeleteTextures(1, new int[]{handle}, 0);
        }
    }
}
