/*
 * Serves ResourceLoader calls from an AssetManager: open returns the asset stream as it is, and
 * loadBitmap decodes through that same stream.
 */
package lib.common.graphics.resources.support;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import lib.common.graphics.resources.ResourceLoader;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads files from the application's assets/ folder.
 */
public class AssetLoader implements ResourceLoader {

    private final AssetManager assets;

    public AssetLoader(AssetManager assets) {
        this.assets = assets;
    }

    @Override
    public InputStream open(String name) throws IOException {
        return assets.open(name);
    }

    @Override
    public Bitmap loadBitmap(String name) {
        // try-with-resources closes the stream whether decoding succeeds or not; decodeStream
        // gives null for data that is no image, and that null is passed on.
        try (InputStream in = open(name)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.w("AssetLoader", "no asset " + name + ": " + e);
            return null;
        }
    }
}
