/*
 * Read-only view of a drawing surface's pixel size and its Android Context.
 */
package app.render.view;

import android.content.Context;

public interface RenderTarget {
    int getWidth();

    int getHeight();

    Context getContext();
}
