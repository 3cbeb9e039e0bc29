/*
 * Calls GlRenderer makes to obtain its Scene and advance it each frame.
 */
package app.render.view;

import app.scene.base.Scene;

public interface SceneController {
    void update(double dt);

    Scene getScene();

    void onSceneReady();
}
