/*
 * Runs the program end to end under Robolectric, the way a user would start it. A launcher intent
 * opens the welcome activity, and its settings button produces an intent that is then used to
 * build the settings activity. Afterwards the wallpaper service's engine is brought up by hand and
 * its renderer is stepped through 600 frames. Between user-facing steps the main looper is idled
 * in 100 ms slices so posted work settles, and each activity's decor view is drawn into a PNG
 * under target/screens. The engine is torn down before the welcome activity.
 */
package com.norlano.lw.newyears.lite.lw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;

import com.gmc.newyears.livewallpaper.R;
import com.norlano.lw.newyears.lite.Settings;
import com.norlano.lw.newyears.lite.WelcomeActivity;
import com.norlano.ui.ShadowLiveWallpaperManager;

import lib.common.wallpaper.gl.GLRenderer;
import lib.common.wallpaper.gl.GLWallpaperService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start command: the program run in its host as a user starts it. The launcher opens
 * the welcome screen, its button opens the settings, and the system runs the wallpaper; there is
 * no EGL here, so the run plays the GL thread's part. A PNG of each screen goes to target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLiveWallpaperManager.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunTest {

    /**
     * The single test fails if the button opens anything but Settings, or if after 600 frames no
     * frame was drawn or no firework is active.
     */
    @Test
    public void run() throws Exception {
        // MAIN with LAUNCHER plus an explicit component is the intent a home screen hands over
        // when the app icon is tapped.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.gmc.newyears.livewallpaper", WelcomeActivity.class.getName());
        ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class, launch).setup();
        // Twelve 100 ms passes let work posted up to 1.2 s after setup run before the screen is
        // captured.
        idle(1200);
        save(welcome.get().getWindow().getDecorView(), "welcome.png");

        // Under Robolectric the click only records the start request on the shadow, where
        // getNextStartedActivity reads it back.
        welcome.get().findViewById(R.id.buttonSettings).performClick();
        idle(1200);
        Intent opened = shadowOf(welcome.get()).getNextStartedActivity();
        assertEquals(Settings.class.getName(), opened.getComponent().getClassName());
        System.out.println("welcome: the settings button opened " + opened.getComponent().getShortClassName());

        // Built from the very intent the button produced, so any extras it set reach the settings
        // screen.
        ActivityController<Settings> settings = Robolectric.buildActivity(Settings.class, opened).setup();
        idle(1200);
        save(settings.get().getWindow().getDecorView(), "settings.png");
        // Settings is fully torn down before the wallpaper starts, leaving only the welcome
        // activity open.
        settings.pause().stop().destroy();

        // display frames follow the clock, so a visible wallpaper does not keep the looper busy
        ShadowChoreographer.setPaused(true);
        // setupService creates the service and runs its onCreate, as the system would before
        // asking for an engine.
        WS service = Robolectric.setupService(WS.class);
        GLWallpaperService.GLWallpaperEngine engine = (GLWallpaperService.GLWallpaperEngine) service.onCreateEngine();
        SurfaceHolder holder = new WSTest.Holder();
        // Called in the order the system uses: engine created, surface created, then sized to
        // match the holder's 1080x1920 frame, and made visible last.
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 1080, 1920);
        engine.onVisibilityChanged(true);
        GLRenderer renderer = (GLRenderer) engine.getRenderer();
        // The GL arguments are null because no real context exists; the test calls the renderer
        // directly, standing in for the GL thread.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1080, 1920);
        LiveWallpaperRenderer scene = (LiveWallpaperRenderer) renderer.getScene();
        // 600 frames at 16 ms each move the shadow clock 9.6 s. The clock advances before each
        // draw, so every frame sees elapsed time.
        for (int i = 0; i < 600; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            renderer.onDrawFrame(null);
        }
        System.out.println("wallpaper: frames drawn " + scene.getFramesDrawn()
                + ", loading splash " + scene.isLoadingShown()
                + ", fireworks active " + scene.isFireworksActive()
                + ", fountains active " + scene.getFountainsActive()
                + ", banner " + scene.getBanner());
        // The assertion comes after the print, so the printed state is there to read when it
        // fails.
        assertTrue(scene.getFramesDrawn() > 0 && scene.isFireworksActive());
        // Hidden before destroyed, matching the order the system tears a wallpaper down.
        engine.onVisibilityChanged(false);
        engine.onDestroy();
        welcome.pause().stop().destroy();
    }

    /** Lets the given time pass in steps, so what each step posts runs in the next. */
    static void idle(long millis) {
        // A time that is not a multiple of 100 rounds up: 150 ms runs passes at 0 and 100, so 200
        // ms of looper time.
        for (long passed = 0; passed < millis; passed += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /**
     * Draws the view at its current size. A view that has not been laid out has width or height 0,
     * and then createBitmap throws.
     */
    static void save(View view, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens", name);
        // Creates target/screens on first use; the result is ignored because an existing directory
        // is fine.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file + " (" + view.getWidth() + "x" + view.getHeight() + ")");
    }
}
