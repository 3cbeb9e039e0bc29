package app.scene.base;

/**
 * A scene drawn by a GL renderer: stepped and drawn once per frame, told when the surface size
 * changes, set up on the first surface and rebuilt on a new GL context. All calls come from the GL
 * thread.
 */
public interface Scene {

    /**
     * Steps the scene by dt seconds and draws it.
     */
    void update(double dt);

    /**
     * The surface size changed: the projection is rebuilt before the next draw.
     */
    void requestRefresh();

    /**
     * Sets up the projection for the current surface.
     */
    void reset();

    /**
     * A new GL context: the scene's GL objects are created again.
     */
    void onLoad();
}
