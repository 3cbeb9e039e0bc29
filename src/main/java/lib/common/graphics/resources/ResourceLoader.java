package lib.common.graphics.resources;

import android.graphics.Bitmap;

import java.io.IOException;
import java.io.InputStream;

/**
 * Where a scene's textures and other files come from.
 */
public interface ResourceLoader {

    InputStream open(String name) throws IOException;

    /**
     * The decoded image, or null when the file is missing or no image.
     */
    Bitmap loadBitmap(String name);
}
