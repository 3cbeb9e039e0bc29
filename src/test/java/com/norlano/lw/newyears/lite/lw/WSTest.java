/*
 * Tests the wallpaper service by driving its engine and renderer by hand under Robolectric. setUp
 * pauses the choreographer and sets a 16 ms frame delay. start() runs the engine lifecycle in
 * system order, calls the renderer's surface callbacks with null GL arguments and keeps the scene;
 * frames() advances the shadow clock before each draw. set() commits a preference so the scene's
 * listeners react at once, and tap() sends a down and up pair. The Streams shadow tracks looping
 * sound streams so tests can count loops playing, and get() reads private fields anywhere up the
 * class chain. The last tests build particle systems directly, without an engine.
 */
package com.norlano.lw.newyears.lite.lw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.gmc.newyears.livewallpaper.R;
import com.norlano.lw.newyears.lite.particles.Radial;
import com.norlano.lw.newyears.lite.particles.Shader;
import com.norlano.lw.newyears.lite.particles.Sphere;
import com.norlano.lw.newyears.lite.particles.VolcanoSparks;

import app.render.asset.ResourceReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The wallpaper run as the system runs it: service, engine, surface, visibility, touches,
 * preference changes, destroy. There is no EGL here, so the test plays the GL thread's part.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WSTest.Streams.class)
public class WSTest {

    /**
     * Created fresh for every test in setUp.
     */
    WS service;
    SharedPreferences prefs;
    /**
     * Set only by start(); it stays null in tests that build particle systems directly.
     */
    WS.LiveEngine engine;
    SurfaceHolder holder;
    /**
     * The renderer's scene, captured once the surface callbacks have run, so later tests can check
     * it is the same object.
     */
    LiveWallpaperRenderer scene;

    @Before
    public void setUp() {
        // display frames come every 16 ms of the clock, not all at once
        ShadowChoreographer.setPaused(true);
        // With frames 16 ms apart, a visible wallpaper does not flood the looper when the tests
        // idle it.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        service = Robolectric.setupService(WS.class);
        // This is the preference file named after the package. set() writes it and the assertions
        // read it back.
        prefs = service.getSharedPreferences(service.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Must run before any test touches engine, holder or scene.
     */
    void start() {
        engine = (WS.LiveEngine) service.onCreateEngine();
        holder = new Holder();
        engine.onCreate(holder);
        engine.onSurfaceCreated(holder);
        engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, 1080, 1920);
        engine.onVisibilityChanged(true);
        engine.renderer.onSurfaceCreated(null, null);
        engine.renderer.onSurfaceChanged(null, 1080, 1920);
        scene = engine.renderer.scene;
        // Runs anything the engine posted to the main looper during start, before the test asserts
        // on preferences.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * For example, frames(20, 100) draws 20 frames and moves the clock 2 s.
     */
    void frames(int count, long millis) {
        for (int i = 0; i < count; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
            engine.renderer.onDrawFrame(null);
        }
    }

    /**
     * A Boolean is stored as boolean; any other value is cast to String, so passing another type
     * throws ClassCastException.
     */
    void set(String key, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, (String) value);
        }
        // commit writes at once, so the listeners have reacted by the time set returns, and the
        // assertion on the next line relies on that.
        editor.commit();
    }

    void tap() {
        // Down and up come 50 ms apart at the same point, so the engine sees a tap rather than a
        // drag.
        long now = SystemClock.uptimeMillis();
        engine.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0));
        engine.onTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 200, 0));
    }

    /** The window surface the system hands the engine. */
    static class Holder implements SurfaceHolder {
        public void addCallback(Callback callback) {}
        public void removeCallback(Callback callback) {}
        public boolean isCreating() { return false; }
        public void setType(int type) {}
        public void setFixedSize(int width, int height) {}
        public void setSizeFromLayout() {}
        public void setFormat(int format) {}
        public void setKeepScreenOn(boolean screenOn) {}
        /**
         * No canvas is handed out; the renderer is driven directly instead of drawing through the
         * holder.
         */
        public Canvas lockCanvas() { return null; }
        public Canvas lockCanvas(Rect dirty) { return null; }
        public void unlockCanvasAndPost(Canvas canvas) {}
        /**
         * Matches the 1080x1920 size that start() passes to onSurfaceChanged.
         */
        public Rect getSurfaceFrame() { return new Rect(0, 0, 1080, 1920); }
        public Surface getSurface() { return new Surface(); }
    }

    /** The sound pool's streams as a device keeps them: a loop plays until stopped or paused. */
    @Implements(SoundPool.class)
    public static class Streams extends ShadowSoundPool {
        /**
         * Stream ids of loops currently sounding; loopsPlaying counts this set.
         */
        final Set<Integer> playingLoops = new HashSet<>();
        final Set<Integer> pausedLoops = new HashSet<>();
        /**
         * The last stream id handed out; ids start at 1 and grow by one per play.
         */
        int lastStream;

        @Implementation
        protected int _play(int soundId, float left, float right, int priority, int loop,
                            float rate, int playerIId) {
            // The superclass call records the play, which wasResourcePlayed checks later.
            super._play(soundId, left, right, priority, loop, rate, playerIId);
            // A nonzero loop count marks a looping stream; its id is the one about to be returned.
            // On a first looping play, lastStream 0 adds 1 and returns 1.
            if (loop != 0) {
                playingLoops.add(lastStream + 1);
            }
            return ++lastStream;
        }

        @Implementation
        protected void stop(int stream) {
            // Removing the id from both sets keeps a loop that was stopped while paused from
            // coming back on autoResume.
            playingLoops.remove(stream);
            pausedLoops.remove(stream);
        }

        @Implementation
        protected void autoPause() {
            // Every sounding loop moves to paused; one-shot streams are not tracked at all.
            pausedLoops.addAll(playingLoops);
            playingLoops.clear();
        }

        @Implementation
        protected void autoResume() {
            playingLoops.addAll(pausedLoops);
            pausedLoops.clear();
        }
    }

    int loopsPlaying() {
        // Looks up this shadow behind the scene's sound pool; the count covers loops neither
        // stopped nor paused.
        return ((Streams) Shadow.extract(scene.soundPool)).playingLoops.size();
    }

    static Object get(Object object, String name) throws Exception {
        // Walks up from the runtime class, so a private field declared in a superclass is found
        // too. The first match, nearest the subclass, wins.
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(object);
            } catch (NoSuchFieldException e) {
                // superclass
            }
        }
        // Reached only when no class in the chain declares the name.
        throw new NoSuchFieldException(name);
    }

    @Test
    public void startDrawsTheFireworksAndHiddenPausesRenderingAndSound() throws Exception {
        start();
        // Starting the engine stores the version code and the preview-launched flag.
        assertEquals(WS.getVersionCode(service), prefs.getInt("pref_version", -1));
        assertTrue(prefs.getBoolean("pref_previewislaunched", false));
        // The default frame time is 1/60 s.
        assertEquals(1.0f / 60, scene.frameTime, 1e-6);
        assertTrue(scene.isLoadingShown());
        set("key_pref_enable_sound", true);

        Set<Object> states = new HashSet<>();
        boolean fireworksActive = false;
        boolean fountainActive = false;
        // the next state is drawn at random and may repeat; keep drawing until it changes
        for (int i = 0; i < 900 || states.size() < 2 && i < 20000; i++) {
            frames(1, 100);
            states.add(get(scene.fireworksController, "mState"));
            fireworksActive |= scene.isFireworksActive();
            fountainActive |= scene.volcanoMiddle.isActive();
        }
        assertTrue(scene.getFramesDrawn() > 900);
        assertFalse(scene.isLoadingShown());
        assertTrue(states.toString(), states.size() > 1);
        assertTrue(fireworksActive);
        assertTrue(shadowOf(scene.soundPool).wasResourcePlayed(R.raw.sound_explosion));
        assertTrue(fountainActive);
        // Steps on, capped at 20000 frames, until the middle fountain is running again, so the
        // counts below are taken at a known state.
        for (int i = 0; !scene.volcanoMiddle.isActive() && i < 20000; i++) {
            frames(1, 100);
        }
        // one loop for the running middle fountain, none for the idle sides
        assertEquals(1, scene.getFountainsActive());
        assertEquals(1, loopsPlaying());
        // The resolution preference is a percent string, present after start; the width uses
        // integer division, for example 75 gives 1080 * 75 / 100 = 810.
        int percent = Integer.parseInt(prefs.getString("pref_key_render_resolution", ""));
        assertEquals(1080 * percent / 100, scene.offscreenWidth);
        assertEquals("banner_2020", scene.getBanner());

        // Hiding stops rendering and marks the scene's sound as paused.
        engine.onVisibilityChanged(false);
        assertFalse(engine.isRendering());
        assertTrue(scene.soundPaused);
        // sound turned on while hidden waits until the wallpaper shows
        set("key_pref_enable_sound", false);
        set("key_pref_enable_sound", true);
        // The off-then-on toggle while hidden starts no loop.
        assertEquals(0, loopsPlaying());
        engine.onVisibilityChanged(true);
        assertTrue(engine.isRendering());
        assertFalse(scene.soundPaused);
        // Showing again resumes sound, bringing back the one loop of the running middle fountain.
        assertEquals(1, loopsPlaying());
    }

    @Test
    public void storedPreferencesApplyAtStartAndChangesApplyLive() throws Exception {
        // Defaults are written first; the three values that follow override them before the engine
        // reads them at start.
        WS.initPreferences(service, prefs);
        set("pref_key_render_resolution", "75");
        set("pref_key_color", "2");
        set("pref_firework_color_green", false);
        start();
        frames(1, 16);
        // 75 percent of 1080.
        assertEquals(810, scene.offscreenWidth);
        assertEquals(2, scene.getCurrentColor());
        // Index 2 is the colour the green key controls, as the check after turning green back on
        // confirms.
        assertFalse(((boolean[]) get(scene.sphere, "mActiveColors"))[2]);
        assertEquals(3, get(scene.sphere, "mAmountType"));

        set("pref_key_graphicsperformance", "20");
        // A performance value of 20 gives a frame time of 1/20 = 0.05 s.
        assertEquals(0.05f, scene.frameTime, 1e-6);
        set("pref_key_render_resolution", "50");
        // A new resolution takes effect on the next frame: 50 percent gives 540x960.
        frames(1, 16);
        assertEquals(540, scene.offscreenWidth);
        assertEquals(960, scene.offscreenHeight);
        set("pref_key_color", "4");
        assertEquals(4, scene.getCurrentColor());
        set("pref_key_ampunt", "1");
        assertEquals(1, get(scene.sphere, "mAmountType"));
        assertEquals(1, get(scene.radial, "mAmountType"));
        set("pref_firework_color_green", true);
        set("pref_firework_color_red", false);
        assertTrue(((boolean[]) get(scene.radial, "mActiveColors"))[2]);
        // Index 5 follows the red key.
        assertFalse(((boolean[]) get(scene.radial, "mActiveColors"))[5]);
        set("key_pref_sphere_sparks", false);
        assertFalse(((boolean[]) get(scene.sphere, "mActiveFireworkType"))[1]);
        set("pref_firework_sphere", false);
        assertFalse(scene.sphere.isEnable());
        set("key_pref_volcano", false);
        assertEquals(false, get(scene.volcanoController, "mEnable"));
        set("key_pref_enable_sound", true);
        assertEquals(true, get(scene.explosion, "mIsSoundEnabled"));
        // With sound on, one loop plays for each running fountain.
        assertEquals(scene.getFountainsActive(), loopsPlaying());
        set("key_pref_interactive", false);
        // Turning off interaction reaches the renderer straight away.
        assertFalse(engine.renderer.interactive);
    }

    @Test
    public void bannerFollowsTheYearAndEventPreferences() {
        start();
        // With default preferences the 2020 banner shows.
        assertEquals("banner_2020", scene.getBanner());
        set("key_pref_enable_year2020", false);
        // With no year enabled, no banner is drawn.
        assertNull(scene.getBanner());
        set("key_pref_enable_year", true);
        assertEquals("banner_year", scene.getBanner());

        // a specific year turns the generic one off
        set("key_pref_enable_year2019", true);
        assertFalse(prefs.getBoolean("key_pref_enable_year", true));
        assertEquals("banner_2019", scene.getBanner());
        // the generic year, turned on again, is drawn before a year or the 4th of July
        set("key_pref_enable_year", true);
        assertEquals("banner_year", scene.getBanner());
        set("key_pref_enable_4thJuly", true);
        assertFalse(prefs.getBoolean("key_pref_enable_year", true));
        assertEquals("banner_july4", scene.getBanner());
        set("key_pref_enable_diwali", true);
        // The Diwali banner is loaded on the next frame, so the check reads loadedBanner after one
        // frame.
        frames(1, 16);
        assertEquals("banner_diwali", scene.loadedBanner);
    }

    @Test
    public void premiumFireworksOnlyWhenPurchased() throws Exception {
        start();
        // A freshly started engine is unpurchased, and every premium firework begins off.
        assertFalse(engine.isPurchased());
        assertFalse(scene.radial.isEnable());
        assertFalse(((boolean[]) get(scene.sphere, "mActiveFireworkType"))[2]);
        assertEquals(false, get(scene.volcanoController, "mAll"));
        set("pref_firework_radial", true);
        set("key_pref_sphere_double", true);
        // Turning the premium preferences on does not enable them while unpurchased.
        assertFalse(scene.radial.isEnable());
        assertFalse(((boolean[]) get(scene.sphere, "mActiveFireworkType"))[2]);

        // a purchase the billing manager reports counts only when its own check passes: unpaid
        engine.onIabPurchaseOk("remove_ads");
        set(service.getString(R.string.key_pref_check_purchase_state), "changed");
        // Even after the purchase report and the check-purchase write, all three premium features
        // stay off.
        assertFalse(scene.radial.isEnable());
        assertFalse(((boolean[]) get(scene.sphere, "mActiveFireworkType"))[2]);
        assertEquals(false, get(scene.volcanoController, "mAll"));
    }

    @Test
    public void tapStepsTheColourAndStoresItWithoutReapplying() throws Exception {
        start();
        // the system hands touches only to a wallpaper window that takes them
        assertEquals(0, (int) get(engine, "mWindowFlags") & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        tap(); // the splash still shows: nothing changes
        assertFalse(prefs.contains("pref_key_color"));

        // Two seconds of frames pass the splash, so the next tap counts.
        frames(20, 100);
        tap();
        // The tap stores the next colour as the string "1" and sets it on the scene.
        assertEquals("1", prefs.getString("pref_key_color", null));
        assertEquals(1, scene.getCurrentColor());
        // The renderer's own colour index stays 0: the stored change is not fed back through it.
        assertEquals(0, engine.renderer.colorIndex);

        set("key_pref_interactive", false);
        // With interaction off, a tap leaves the colour as it was.
        tap();
        assertEquals(1, scene.getCurrentColor());
    }

    @Test
    public void updateStepsWholeFramesAtTheKeptRate() {
        start();
        // At 20 frames a second a step is 0.05 s. The first 0.03 s is kept without a step; the
        // second brings the total to 0.06 s, so one step of 0.05 s runs.
        engine.renderer.setFrameRate(20);
        float time = scene.animationTime;
        long drawn = scene.getFramesDrawn();
        scene.update(0.03);
        assertEquals(time, scene.animationTime, 1e-6);
        scene.update(0.03);
        assertEquals(time + 0.05f, scene.animationTime, 1e-6);
        // The frame count grows by one for each update call, whether or not it stepped.
        assertEquals(drawn + 2, scene.getFramesDrawn());
    }

    @Test
    public void everyShaderSourceIsPlainAndDeclaresTheNamesItsClassLists() throws Exception {
        start();
        for (Shader shader : new Shader[]{scene.bg, scene.loading, scene.upscale, scene.sphere,
                scene.radial, scene.explosion, scene.light, scene.volcanoLeft}) {
            // Vertex and fragment sources are read raw and joined, so a name may be declared in
            // either one.
            String source = ResourceReader.readResource(service, (int) get(shader, "mVertexResource"), false, false)
                    + ResourceReader.readResource(service, (int) get(shader, "mFragmentResource"), false, false);
            for (String name : (String[]) get(shader, "mGPUAtributtes")) {
                // (?s) lets .* cross newlines, and \b makes the keyword start a word; each name
                // must appear as "attribute <type> name;".
                assertTrue(name, source.matches("(?s).*\\battribute \\w+ " + name + ";.*"));
            }
            for (String name : (String[]) get(shader, "mGPUUniforms")) {
                assertTrue(name, source.matches("(?s).*\\buniform \\w+ " + name + ";.*"));
            }
        }
    }

    @Test
    public void newSurfaceRecreatesGlObjectsAndDestroyReleasesEverything() {
        start();
        frames(5, 16);
        // The texture id from the first surface, compared after the surface is recreated.
        int texture = scene.bgTexture;
        engine.onSurfaceDestroyed(holder);
        engine.onSurfaceCreated(holder);
        engine.renderer.onSurfaceCreated(null, null);
        // A new surface keeps the same scene object but recreates its GL objects, and the
        // offscreen target stays dirty until the next frame.
        assertSame(scene, engine.renderer.scene);
        assertNotEquals(texture, scene.bgTexture);
        assertTrue(scene.offscreenDirty);
        frames(1, 16);
        assertFalse(scene.offscreenDirty);

        engine.onDestroy();
        // Destroy releases the scene and stops rendering. After it, update counts no frames and
        // preference changes are ignored, so the colour stays 0.
        assertTrue(scene.released);
        assertFalse(engine.isRendering());
        long drawn = scene.getFramesDrawn();
        scene.update(0.1);
        assertEquals(drawn, scene.getFramesDrawn());
        set("pref_key_color", "3");
        assertEquals(0, scene.getCurrentColor());
    }

    @Test
    public void backgroundTrianglesShareTheirCornersOnceSized() throws Exception {
        start();
        float[] v = (float[]) get(scene.bg, "mVerticesData");
        // six floats a vertex: 1 and 4 are the bottom-left corner, 2 and 3 the top-right one
        for (int i = 0; i < 2; i++) {
            // Vertex k starts at float 6k. The loop compares the first two floats of vertices 1
            // and 4, at offsets 6 and 24, and of vertices 2 and 3, at 12 and 18.
            assertEquals(v[6 + i], v[24 + i], 0);
            assertEquals(v[12 + i], v[18 + i], 0);
        }
    }

    @Test
    public void fireworksLaunchWithEveryColourOffAndARestartDropsEveryBurst() throws Exception {
        // Built directly, without engine or scene; the two spheres differ only in the level passed
        // to activate.
        Sphere zones = new Sphere(service, 0);
        Sphere levels = new Sphere(service, 0);
        Radial radial = new Radial(service, 0);
        zones.activate(1);
        levels.activate(0);
        radial.activate(0);
        for (int color = 0; color < 6; color++) {
            zones.setActiveFireworkColor(false, color);
            levels.setActiveFireworkColor(false, color);
            radial.setActiveFireworkColor(false, color);
        }
        zones.setFireworkAmount(2);
        levels.setFireworkAmount(2);
        radial.setFireworkAmount(2);
        zones.setActiveFireworkType(true, 0);
        levels.setActiveFireworkType(true, 0);
        radial.setActiveFireworkType(true, 0);
        // Two updates of 1.5 s with every colour off still leave more than one burst in each list.
        for (int i = 0; i < 2; i++) {
            zones.update(1.5f);
            levels.update(1.5f);
            radial.update(1.5f);
        }
        assertTrue(((List<?>) get(zones, "mActiveSpheres")).size() > 1);
        assertTrue(((List<?>) get(levels, "mActiveSpheres")).size() > 1);
        assertTrue(((List<?>) get(radial, "mActiveRadials")).size() > 1);

        // a colour turned back on restarts the period: every listed burst goes (the stopped
        // radial launches no new ones)
        radial.deactivate();
        zones.setActiveFireworkColor(true, 0);
        levels.setActiveFireworkColor(true, 0);
        radial.setActiveFireworkColor(true, 0);
        zones.update(0.01f);
        levels.update(0.01f);
        radial.update(0.01f);
        assertEquals(0, ((List<?>) get(zones, "mActiveSpheres")).size());
        assertEquals(0, ((List<?>) get(levels, "mActiveSpheres")).size());
        assertEquals(0, ((List<?>) get(radial, "mActiveRadials")).size());
    }

    @Test
    public void stoppedFountainDrawsOnlyWithinItsBuffer() throws Exception {
        VolcanoSparks fountain = new VolcanoSparks(service, 0);
        fountain.activate(false);
        // Steps of 0.1 s, with the stop at step 40; the loop ends early once the fountain goes
        // inactive.
        for (int i = 0; i < 100 && fountain.isActive(); i++) {
            if (i == 40) {
                fountain.deactivate();
            }
            fountain.update(0.1f);
            // the draw ends at the current index; the buffer holds 150 particles
            assertTrue((int) get(fountain, "mCurrentIndex") <= 150);
        }
        // The fountain must go inactive within the 100 steps.
        assertFalse(fountain.isActive());
    }
}
