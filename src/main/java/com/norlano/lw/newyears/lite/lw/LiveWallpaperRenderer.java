package com.norlano.lw.newyears.lite.lw;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;

import app.scene.base.Scene;
import lib.common.graphics.resources.ResourceLoader;
import lib.common.graphics.resources.support.ScreenSize;
import lib.common.graphics.resources.support.TextureHelper;

import com.gmc.newyears.livewallpaper.R;
import com.norlano.lw.newyears.lite.particles.Bg;
import com.norlano.lw.newyears.lite.particles.FireworksController;
import com.norlano.lw.newyears.lite.particles.Loading;
import com.norlano.lw.newyears.lite.particles.Radial;
import com.norlano.lw.newyears.lite.particles.Shader;
import com.norlano.lw.newyears.lite.particles.Sphere;
import com.norlano.lw.newyears.lite.particles.SphereExplosion;
import com.norlano.lw.newyears.lite.particles.SphereLight;
import com.norlano.lw.newyears.lite.particles.Upscale;
import com.norlano.lw.newyears.lite.particles.VolcanoSparks;
import com.norlano.lw.newyears.lite.particles.VolcanoSparksController;

/**
 * The fireworks scene. Created on the GL thread with the context current; every GL call happens on
 * that thread (a step or draw asked for on another thread waits for its next frame).
 * <p>
 * Each frame draws, into an off-screen target of the render-resolution percentage: the background
 * tinted by the current colour and lit by the explosion lights, the lights, the three volcano
 * fountains, the radial and sphere fireworks, the explosion flashes (which play the sounds), the
 * year or event banner and, for the first second, the loading splash; Upscale then draws the
 * target over the screen. FireworksController drives the spheres and radials,
 * VolcanoSparksController the fountains. The animation steps in whole frames of 1/frame rate.
 */
public class LiveWallpaperRenderer implements Scene {

    static final String TAG = "LiveWallpaperRenderer";

    /**
     * Background tints, picked by the current colour (pref_key_color 0 to 5).
     */
    static final float[][] COLORS = {
            {0.30f, 0.40f, 0.90f}, // blue
            {0.70f, 0.30f, 0.90f}, // purple
            {0.90f, 0.30f, 0.30f}, // red
            {0.95f, 0.60f, 0.25f}, // orange
            {0.35f, 0.85f, 0.45f}, // green
            {0.65f, 0.65f, 0.70f}, // silver
    };
    static final float[] VOLCANO_COLOR = {1.0f, 0.75f, 0.35f};
    /** Background light without fireworks; the explosion lights add to it. */
    static final float BACKGROUND_LIGHT = 0.35f;
    /** Seconds of animation the loading splash shows, then fades out in FADE_TIME. */
    static final float LOADING_TIME = 1.0f;
    static final float FADE_TIME = 0.5f;
    static final float FOVY = 50.0f;
    static final String TEXTURES = "textures/";

    final Context context;
    final ScreenSize screenSize;
    final TextureHelper textureHelper;
    Thread glThread;

    Bg bg;
    Loading loading;
    Loading banner;
    Upscale upscale;
    Sphere sphere;
    Radial radial;
    SphereExplosion explosion;
    SphereLight light;
    VolcanoSparks volcanoLeft;
    VolcanoSparks volcanoMiddle;
    VolcanoSparks volcanoRight;
    final VolcanoSparks[] volcanoes;
    FireworksController fireworksController;
    VolcanoSparksController volcanoController;

    SoundPool soundPool;
    boolean soundEnabled;
    boolean soundPaused;

    int[] buffers = new int[11];
    int bgTexture, sparkTexture, flashTexture, lightTexture, loadingTexture, bannerTexture;
    String loadedBanner;
    int framebuffer, offscreenTexture, offscreenWidth, offscreenHeight;
    boolean offscreenReady;
    boolean offscreenDirty = true;
    boolean projectionDirty = true;
    boolean released;

    final float[] mvp = new float[16];
    final float[] ortho = new float[16];
    final float[] bannerMvp = new float[16];

    float frameTime = 1.0f / 30.0f;
    double pendingTime;
    int pendingSteps;
    int renderResolution = 100;
    int currentColor;
    boolean numbersVisible;
    boolean yearGeneric;
    boolean[] years = new boolean[6]; // 2015 to 2020
    boolean julyFourth;
    boolean diwali;
    float animationTime;
    long framesDrawn;

    public LiveWallpaperRenderer(ScreenSize screenSize, ResourceLoader resourceLoader, Context context) {
        this.context = context;
        this.screenSize = screenSize;
        this.textureHelper = new TextureHelper(context, resourceLoader, 1.0f, 1.0f);
        glThread = Thread.currentThread();

        soundPool = createSoundPool();
        int soundExplosion = soundPool.load(context, R.raw.sound_explosion, 1);
        int soundSparks = soundPool.load(context, R.raw.sound_sparks, 1);
        int soundFountain = soundPool.load(context, R.raw.sound_fountain, 1);
        int soundFountainBurst = soundPool.load(context, R.raw.sound_fountain_burst, 1);

        GLES20.glGenBuffers(buffers.length, buffers, 0);
        bg = new Bg(context, buffers[0]);
        loading = new Loading(context, buffers[1]);
        banner = new Loading(context, buffers[2]);
        upscale = new Upscale(context, buffers[3]);
        sphere = new Sphere(context, buffers[4]);
        radial = new Radial(context, buffers[5]);
        explosion = new SphereExplosion(context, buffers[6]);
        light = new SphereLight(context, buffers[7]);
        volcanoLeft = new VolcanoSparks(context, buffers[8]);
        volcanoMiddle = new VolcanoSparks(context, buffers[9]);
        volcanoRight = new VolcanoSparks(context, buffers[10]);
        volcanoes = new VolcanoSparks[]{volcanoLeft, volcanoMiddle, volcanoRight};

        explosion.mSphere = sphere;
        explosion.mRadial = radial;
        explosion.mSounds = soundPool;
        explosion.mSoundExplosion = soundExplosion;
        explosion.mSoundSparks = soundSparks;
        light.mSphere = sphere;
        light.mRadial = radial;
        float x = 3.0f;
        for (VolcanoSparks volcano : volcanoes) {
            volcano.mSounds = soundPool;
            volcano.mSoundFountain = soundFountain;
            volcano.mSoundFountainBurst = soundFountainBurst;
            volcano.setPosition(-x, -2.0f, 0.0f);
            x -= 3.0f;
        }
        loadTextures();

        fireworksController = new FireworksController(sphere, radial);
        volcanoController = new VolcanoSparksController(volcanoLeft, volcanoMiddle, volcanoRight);
    }

    @SuppressWarnings("deprecation")
    static SoundPool createSoundPool() {
        return new SoundPool(8, AudioManager.STREAM_MUSIC, 0);
    }

    void loadTextures() {
        bgTexture = textureHelper.loadTexture(TEXTURES + "bg.png");
        sparkTexture = textureHelper.loadTexture(TEXTURES + "spark.png");
        flashTexture = textureHelper.loadTexture(TEXTURES + "flash.png");
        lightTexture = textureHelper.loadTexture(TEXTURES + "light.png");
        loadingTexture = textureHelper.loadTexture(TEXTURES + "loading.png");
        bg.setTextureHandler(bgTexture);
        sphere.setTextureHandler(sparkTexture);
        radial.setTextureHandler(sparkTexture);
        explosion.setTextureHandler(flashTexture);
        light.setTextureHandler(lightTexture);
        loading.setTextureHandler(loadingTexture);
        bannerTexture = 0;
        loadedBanner = null;
    }

    // ---- Scene: one body each, the other name hands on ----

    @Override
    public void requestRefresh() {
        invalidateProjection();
    }

    @Override
    public void reset() {
        setupProjection();
    }

    @Override
    public void onLoad() {
        recreate();
    }

    /**
     * The surface size changed: projection and off-screen target are rebuilt before the next
     * draw.
     */
    public synchronized void invalidateProjection() {
        projectionDirty = true;
    }

    /**
     * Builds the projections for the current screen size and sizes the quads (GL thread).
     */
    public synchronized void setupProjection() {
        int width = Math.max(1, screenSize.getWidth());
        int height = Math.max(1, screenSize.getHeight());
        float aspect = (float) width / (float) height;

        float[] projection = new float[16];
        float[] view = new float[16];
        Matrix.perspectiveM(projection, 0, FOVY, aspect, 1.0f, 100.0f);
        Matrix.setLookAtM(view, 0, 0.0f, 4.5f, 16.0f, 0.0f, 4.5f, 0.0f, 0.0f, 1.0f, 0.0f);
        Matrix.multiplyMM(mvp, 0, projection, 0, view, 0);

        Matrix.orthoM(ortho, 0, -aspect, aspect, -1.0f, 1.0f, -1.0f, 1.0f);
        float[] model = new float[16];
        Matrix.setIdentityM(model, 0);
        Matrix.translateM(model, 0, 0.0f, 0.5f, 0.0f);
        Matrix.scaleM(model, 0, 0.8f, 0.8f, 1.0f);
        Matrix.multiplyMM(bannerMvp, 0, ortho, 0, model, 0);

        bg.setSize(width, height);
        loading.setSize(width, height);
        banner.setSize(width, height);
        upscale.setSize(width, height);

        projectionDirty = false;
        offscreenDirty = true;
    }

    /**
     * A new GL context: buffers, programs, textures and the off-screen target are created again;
     * the animation goes on where it was.
     */
    public synchronized void recreate() {
        glThread = Thread.currentThread();
        GLES20.glGenBuffers(buffers.length, buffers, 0);
        bg.reload(buffers[0]);
        loading.reload(buffers[1]);
        banner.reload(buffers[2]);
        upscale.reload(buffers[3]);
        sphere.reload(buffers[4]);
        radial.reload(buffers[5]);
        explosion.reload(buffers[6]);
        light.reload(buffers[7]);
        volcanoLeft.reload(buffers[8]);
        volcanoMiddle.reload(buffers[9]);
        volcanoRight.reload(buffers[10]);
        loadTextures();
        framebuffer = 0;
        offscreenTexture = 0;
        offscreenDirty = true;
        projectionDirty = true;
    }

    // ---- frames ----

    /**
     * Steps whole frames of 1/frame rate for the time passed (the rest waits for the next call)
     * and draws.
     */
    @Override
    public synchronized void update(double dt) {
        runPendingSteps();
        pendingTime += dt;
        while (pendingTime >= frameTime - 1e-6) {
            pendingTime -= frameTime;
            step(frameTime);
        }
        draw();
    }

    /**
     * Keeps fps as the frame rate and steps the animation by one frame of 1/fps seconds.
     */
    public synchronized void advanceFrame(float fps) {
        setFrameRate(fps);
        if (Thread.currentThread() == glThread) {
            step(frameTime);
        } else {
            pendingSteps++;
        }
    }

    /**
     * Keeps fps as the frame rate and draws the last stepped frame (alpha, how far the clock is
     * into the next frame, is not needed: the particles draw their stepped state).
     */
    public synchronized void render(float fps, float alpha) {
        setFrameRate(fps);
        if (Thread.currentThread() == glThread) {
            runPendingSteps();
            draw();
        }
    }

    void setFrameRate(float fps) {
        if (fps > 0) {
            frameTime = 1.0f / fps;
        }
    }

    void runPendingSteps() {
        for (; pendingSteps > 0; pendingSteps--) {
            step(frameTime);
        }
    }

    void step(float dt) {
        if (released) {
            return;
        }
        fireworksController.update(dt);
        volcanoController.update(dt);
        sphere.update(dt);
        radial.update(dt);
        for (VolcanoSparks volcano : volcanoes) {
            volcano.update(dt);
        }
        bg.update(dt);
        bg.resetGlobalTime();
        explosion.update(dt);
        light.update(dt);
        animationTime += dt;
    }

    void draw() {
        if (released) {
            return;
        }
        if (projectionDirty) {
            setupProjection();
        }
        if (offscreenDirty) {
            createOffscreen();
        }
        String bannerName = getBanner();
        if (bannerName != null && !bannerName.equals(loadedBanner)) {
            TextureHelper.deleteTexture(bannerTexture);
            bannerTexture = textureHelper.loadTexture(TEXTURES + bannerName + ".png");
            loadedBanner = bannerName;
        }

        if (offscreenReady) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
            GLES20.glViewport(0, 0, offscreenWidth, offscreenHeight);
        } else {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glViewport(0, 0, screenSize.getWidth(), screenSize.getHeight());
        }
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

        GLES20.glDisable(GLES20.GL_BLEND);
        bg.drawGPUBuffer(ortho, COLORS[currentColor], BACKGROUND_LIGHT + light.getIntensty());

        // fireworks add their light
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE);
        light.drawGPUBuffer(mvp);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, sparkTexture);
        for (VolcanoSparks volcano : volcanoes) {
            volcano.drawGPUBuffer(mvp, VOLCANO_COLOR);
        }
        radial.drawGPUBuffer(mvp);
        sphere.drawGPUBuffer(mvp);
        explosion.drawGPUBuffer(mvp);

        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        if (bannerName != null) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, bannerTexture);
            banner.drawGPUBuffer(bannerMvp);
        }
        if (isLoadingShown()) {
            loading.mAlpha = Math.min(1.0f, (LOADING_TIME + FADE_TIME - animationTime) / FADE_TIME);
            GLES20.glBlendColor(0.0f, 0.0f, 0.0f, loading.mAlpha);
            GLES20.glBlendFunc(GLES20.GL_CONSTANT_ALPHA, GLES20.GL_ONE_MINUS_CONSTANT_ALPHA);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, loadingTexture);
            loading.drawGPUBuffer(ortho);
        }
        GLES20.glDisable(GLES20.GL_BLEND);

        if (offscreenReady) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glViewport(0, 0, screenSize.getWidth(), screenSize.getHeight());
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, offscreenTexture);
            upscale.drawGPUBuffer(ortho);
        }
        framesDrawn++;
    }

    /**
     * The off-screen target: the screen size times the render-resolution percentage, within the
     * largest texture; the scene draws straight to the screen when GL refuses the target.
     */
    void createOffscreen() {
        deleteOffscreen();
        int max = screenSize.getMaxTextureSize();
        offscreenWidth = Math.max(1, screenSize.getWidth() * renderResolution / 100);
        offscreenHeight = Math.max(1, screenSize.getHeight() * renderResolution / 100);
        if (max > 0) {
            offscreenWidth = Math.min(offscreenWidth, max);
            offscreenHeight = Math.min(offscreenHeight, max);
        }

        int[] handle = new int[1];
        GLES20.glGenTextures(1, handle, 0);
        offscreenTexture = handle[0];
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, offscreenTexture);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, offscreenWidth, offscreenHeight,
                0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);

        GLES20.glGenFramebuffers(1, handle, 0);
        framebuffer = handle[0];
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, offscreenTexture, 0);
        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        offscreenReady = status == GLES20.GL_FRAMEBUFFER_COMPLETE;
        if (!offscreenReady) {
            Log.w(TAG, "off-screen target refused (" + status + "): drawing at full resolution");
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        // the particles' point sizes follow the height they are drawn at
        float heightOfNearPlane = (offscreenReady ? offscreenHeight : screenSize.getHeight())
                / (2.0f * (float) Math.tan(Math.toRadians(FOVY / 2.0f)));
        sphere.setHeightOfNearPlane(heightOfNearPlane);
        radial.setHeightOfNearPlane(heightOfNearPlane);
        for (VolcanoSparks volcano : volcanoes) {
            volcano.setHeightOfNearPlane(heightOfNearPlane);
        }
        offscreenDirty = false;
    }

    void deleteOffscreen() {
        if (framebuffer != 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{framebuffer}, 0);
            framebuffer = 0;
        }
        TextureHelper.deleteTexture(offscreenTexture);
        offscreenTexture = 0;
    }

    // ---- settings ----

    /**
     * The render resolution in percent of the screen (pref_key_render_resolution).
     */
    public synchronized void setRenderResolution(int percent) {
        renderResolution = Math.max(1, Math.min(100, percent));
        offscreenDirty = true;
    }

    public synchronized void setCurrentColor(int colorIndex) {
        currentColor = (colorIndex % COLORS.length + COLORS.length) % COLORS.length;
    }

    /**
     * Turns one of the six firework colours (orange, yellow, green, blue, purple, red) on or off.
     */
    public synchronized void setFireworkColor(boolean active, int colorIndex) {
        sphere.setActiveFireworkColor(active, colorIndex);
        radial.setActiveFireworkColor(active, colorIndex);
    }

    /**
     * Sphere kinds: 0 plain, 1 sparks, 2 double.
     */
    public synchronized void setSphereFireworkType(boolean active, int type) {
        sphere.setActiveFireworkType(active, type);
    }

    /**
     * Radial kinds: 0 plain, 1 sparks, 2 double.
     */
    public synchronized void setFireworkType(boolean active, int type) {
        radial.setActiveFireworkType(active, type);
    }

    /**
     * The volcano fountains: off, the middle one alone, or all three (all).
     */
    public synchronized void setFireworksActive(boolean enabled, boolean all) {
        volcanoController.setActiveFireworks(enabled, all);
    }

    /**
     * Amount of fireworks, 0 (fewest) to 3.
     */
    public synchronized void setFireworkCount(int amount) {
        sphere.setFireworkAmount(amount);
        radial.setFireworkAmount(amount);
    }

    public synchronized void enableSound(boolean enabled) {
        if (released) {
            return;
        }
        soundEnabled = enabled;
        explosion.enableSound(enabled);
        for (VolcanoSparks volcano : volcanoes) {
            volcano.enableSound(enabled);
        }
        if (soundPaused) {
            // loops started while hidden wait for resumeSound
            soundPool.autoPause();
        }
    }

    public synchronized void pauseSound() {
        if (!released) {
            soundPool.autoPause();
        }
        soundPaused = true;
    }

    public synchronized void resumeSound() {
        if (!released) {
            soundPool.autoResume();
        }
        soundPaused = false;
    }

    public synchronized void setNumbersVisible(boolean visible) {
        numbersVisible = visible;
    }

    /**
     * Which year the banner shows: the generic year, or 2015 to 2020 (the latest one set wins).
     */
    public synchronized void setYearDisplay(boolean generic, boolean y2015, boolean y2016,
                                            boolean y2017, boolean y2018, boolean y2019, boolean y2020) {
        yearGeneric = generic;
        years = new boolean[]{y2015, y2016, y2017, y2018, y2019, y2020};
    }

    /**
     * The 4th of July banner, before any year.
     */
    public synchronized void setJulyFourth(boolean enabled) {
        julyFourth = enabled;
    }

    /**
     * The Diwali banner, before the 4th of July and any year.
     */
    public synchronized void setDiwaliMode(boolean enabled) {
        diwali = enabled;
    }

    /**
     * A tap steps the current colour and returns the new one; while the loading splash shows it
     * changes nothing and returns -1.
     */
    public synchronized int handleTouch(float x, float y) {
        if (isLoadingShown()) {
            return -1;
        }
        currentColor = (currentColor + 1) % COLORS.length;
        return currentColor;
    }

    /**
     * Releases the sounds and the GL objects; the scene draws no more.
     */
    public synchronized void release() {
        if (released) {
            return;
        }
        released = true;
        soundPool.release();
        GLES20.glDeleteBuffers(buffers.length, buffers, 0);
        for (int texture : new int[]{bgTexture, sparkTexture, flashTexture, lightTexture,
                loadingTexture, bannerTexture}) {
            TextureHelper.deleteTexture(texture);
        }
        deleteOffscreen();
        for (Shader shader : new Shader[]{
                bg, loading, banner, upscale, sphere, radial, explosion, light,
                volcanoLeft, volcanoMiddle, volcanoRight}) {
            GLES20.glDeleteProgram(shader.getProgramHandle());
        }
    }

    // ---- what the scene does (for runs and logs) ----

    public synchronized long getFramesDrawn() {
        return framesDrawn;
    }

    /**
     * True while sphere or radial fireworks are running.
     */
    public synchronized boolean isFireworksActive() {
        return sphere.isActive() || radial.isActive();
    }

    /**
     * How many of the three volcano fountains are running.
     */
    public synchronized int getFountainsActive() {
        int count = 0;
        for (VolcanoSparks volcano : volcanoes) {
            if (volcano.isActive()) {
                count++;
            }
        }
        return count;
    }

    public synchronized boolean isLoadingShown() {
        return animationTime < LOADING_TIME + FADE_TIME;
    }

    /**
     * The banner drawn (its texture name, e.g. banner_2020), or null when none.
     */
    public synchronized String getBanner() {
        if (!numbersVisible) {
            return null;
        }
        if (diwali) {
            return "banner_diwali";
        }
        if (yearGeneric) {
            return "banner_year";
        }
        if (julyFourth) {
            return "banner_july4";
        }
        for (int i = years.length - 1; i >= 0; i--) {
            if (years[i]) {
                return "banner_" + (2015 + i);
            }
        }
        return null;
    }

    public synchronized int getCurrentColor() {
        return currentColor;
    }
}
