package com.norlano.lw.newyears.lite.lw;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import app.billing.IabManager;
import lib.common.graphics.resources.ResourceLoader;
import lib.common.graphics.resources.support.AssetLoader;
import lib.common.graphics.resources.support.InitState;
import lib.common.graphics.resources.support.ScreenSize;
import lib.common.graphics.resources.support.TextureHelper;
import lib.common.wallpaper.gl.GLRenderer;
import lib.common.wallpaper.gl.GLWallpaperService;

import com.norlano.lw.newyears.lite.billing.LiteBillingData;
import com.norlano.ui.billing.IabBaseManager;
import com.gmc.newyears.livewallpaper.R;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class WS extends GLWallpaperService {

    public static void initPreferences(Context context, SharedPreferences prefs) {

        int versionCode = getVersionCode(context);

        if (prefs.getInt("pref_version", -1) == -1) {

            SharedPreferences.Editor editor = prefs.edit();

            if (!prefs.getBoolean("pref_previewislaunched", false)) {

                try{
                    String country = context.getResources().getConfiguration().locale
                            .getCountry();

                    editor.putBoolean("key_pref_enable_4thJuly", false);

                    if (country != null) {
                        country.toLowerCase().contains("in");
                    }
                } catch (Exception ex){}

                editor.putBoolean("key_pref_enable_diwali", false);
                editor.putBoolean("key_pref_volcano", true);
                editor.putBoolean("key_pref_enable_year2020", true);
                editor.putBoolean("key_pref_enable_year2019", false);
                editor.putBoolean("key_pref_enable_year2018", false);
                editor.putBoolean("key_pref_enable_year2017", false);
                editor.putBoolean("key_pref_enable_year2016", false);
                editor.putBoolean("key_pref_enable_year2015", false);
                editor.putBoolean("key_pref_enable_year", false);

                editor.putString("pref_key_graphicsperformance", "60");

                editor.putString("pref_key_render_resolution", GLWallpaperService.getDefaultRenderResolution(context));
            }

            editor.putString("pref_key_speed", "0");

            editor.putInt("pref_isinstalled", 1);
            editor.putInt("pref_version", versionCode);
            editor.commit();
        }

    }

    public static int getVersionCode(Context context) {
        int version = 20;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            version = pInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {}
        return version;
    }

    @Override
    public WallpaperService.Engine onCreateEngine() {
        return new LiveEngine(this);
    }

    public class WallpaperRenderer extends GLRenderer {
        LiveWallpaperRenderer scene;
        Context context;
        ScreenSize screenSize;
        ResourceLoader resourceLoader;
        GLWallpaperService.GLWallpaperEngine engine;
        int colorIndex;
        int amount;
        boolean fireworkOrange, fireworkYellow, fireworkGreen, fireworkBlue, fireworkPurple, fireworkRed;
        boolean fireworkSphere, sphereSparks;
        boolean sphereDouble, fireworkRadial, radialSparks, radialDouble;
        boolean volcanoEnabled;
        boolean soundEnabled;
        boolean interactive;

        public WallpaperRenderer(Context context,
                                 GLWallpaperService.GLWallpaperEngine engine) {

            super(false);

            Handler mainThreadHandler = new Handler();

            InitState initState = InitState.Initialized;
            long _time = SystemClock.elapsedRealtime();

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    engine.requestRender();
                }
            };

            this.context = context;
            this.engine = engine;
            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getMetrics(dm);

            WindowManager windowManager;
            int px;
            int py;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                Point size = new Point();
                try {
                    windowManager = (WindowManager) this.context
                            .getSystemService(Context.WINDOW_SERVICE);
                    windowManager.getDefaultDisplay().getRealSize(size);
                    px = size.x;
                    py = size.y;
                } catch (NoSuchMethodError e) {
                    ((WindowManager) this.context
                            .getSystemService(Context.WINDOW_SERVICE))
                            .getDefaultDisplay().getMetrics(dm);
                    px = dm.widthPixels;
                    py = dm.heightPixels;
                }
            } else {
                ((WindowManager) this.context
                        .getSystemService(Context.WINDOW_SERVICE))
                        .getDefaultDisplay().getMetrics(dm);
                px = dm.widthPixels;
                py = dm.heightPixels;
            }
            screenSize = new ScreenSize(px, py);
            resourceLoader = new AssetLoader(getAssets());
            TextureHelper textureHelper = new TextureHelper(this.context, null, 1.0F, 1.0F);
        }

        @Override
        public void setFrameRate(double fps) {
            scene.advanceFrame((float) fps);
            scene.render((float) fps, 0.0f);
        }

        public LiveWallpaperRenderer createScene() {
            return new LiveWallpaperRenderer(screenSize, resourceLoader, context);
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            screenSize.resize(width, height);
            scene.invalidateProjection();
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            screenSize.setup(gl);

            if (scene == null) {
                scene = createScene();
                setScene(scene);
                ((LiveEngine) engine).applyPreferences();
            } else {
                scene.recreate();
            }

            scene.setupProjection();

            long _time = SystemClock.elapsedRealtime();
        }
    }

    class LiveEngine extends GLWallpaperService.GLWallpaperEngine
            implements
            SharedPreferences.OnSharedPreferenceChangeListener, GestureDetector.OnGestureListener,
            GestureDetector.OnDoubleTapListener {

        private boolean use32BitColor = false;
        private SharedPreferences preferences;
        private GestureDetector gestureDetector = new GestureDetector(WS.this, this);
        private WindowManager windowManager;

        WallpaperRenderer renderer;

        public LiveEngine(GLWallpaperService wallpaperService) {

            super(2, false);

            gestureDetector.setOnDoubleTapListener(this);

            windowManager = ((WindowManager) WS.this
                    .getSystemService(Context.WINDOW_SERVICE));
            windowManager.getDefaultDisplay();

            preferences = WS.this.getSharedPreferences(
                    wallpaperService.getPackageName(), Context.MODE_PRIVATE);

            System.out.println("getPackageName:"+wallpaperService.getPackageName());

            preferences.getString("pref_key_speed", "-1");

            initPreferences(wallpaperService, preferences);

            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("pref_previewislaunched", true);
            editor.commit();

            use32BitColor = preferences
                    .getBoolean("pref_key_32bitcolor", true);

            preferences.registerOnSharedPreferenceChangeListener(this);
            renderer = new WallpaperRenderer(wallpaperService, this);

        }

        @Override
        protected IabBaseManager createBillingManager() {
            return new IabManager(WS.this, this, new LiteBillingData(), preferences);
        }

        @Override
        public void pauseRendering() {
            super.pauseRendering();

            if(renderer != null && renderer.scene!=null) {
                renderer.scene.pauseSound();
            }
        }

        @Override
        public void applyPurchaseState(boolean purchased) {
            if(renderer!=null) {
                if(renderer.scene!=null) {
                    if(purchased) {
                        renderer.sphereDouble = preferences
                                .getBoolean("key_pref_sphere_double", true);
                        renderer.scene.setSphereFireworkType(renderer.sphereDouble, 2);

                        renderer.fireworkRadial = preferences.getBoolean("pref_firework_radial", true);
                        renderer.scene.setFireworkType(renderer.fireworkRadial, 0);

                        renderer.radialSparks = preferences.getBoolean("key_pref_radial_sparks",
                                true);
                        renderer.scene.setFireworkType(renderer.radialSparks, 1);

                        renderer.radialDouble = preferences
                                .getBoolean("key_pref_radial_double", true);
                    } else {
                        renderer.sphereDouble = false;
                        renderer.scene.setSphereFireworkType(renderer.sphereDouble, 2);

                        renderer.fireworkRadial = false;
                        renderer.scene.setFireworkType(renderer.fireworkRadial, 0);

                        renderer.radialSparks = false;
                        renderer.scene.setFireworkType(renderer.radialSparks, 1);

                        renderer.radialDouble = false;
                    }
                    renderer.scene.setFireworkType(renderer.radialDouble, 2);

                    renderer.fireworkSphere = preferences.getBoolean("pref_firework_sphere",
                            true);
                    renderer.scene.setSphereFireworkType(renderer.fireworkSphere, 0);

                    renderer.sphereSparks = preferences.getBoolean(
                            "key_pref_sphere_sparks", true);
                    renderer.scene.setSphereFireworkType(renderer.sphereSparks, 1);

                    renderer.volcanoEnabled = preferences.getBoolean("key_pref_volcano",
                            true);
                    renderer.scene.setFireworksActive(renderer.volcanoEnabled, purchased);
                }
            }
        }

        @Override
        public void resumeRendering() {
            super.resumeRendering();

            if(renderer != null && renderer.scene!=null) {
                renderer.scene.resumeSound();
            }

        }

        boolean isPurchased() {
            try {
                return this.billingManager.checkPurchaseState();
            } catch (Exception _ex) {
                return false;
            }
        }

        public void applyPreferences() {
            if (renderer != null && renderer.scene != null) {

                renderer.setFrameRate(Integer.valueOf(preferences.getString(
                        "pref_key_graphicsperformance", "30")));

                renderer.scene.setRenderResolution(Integer.valueOf(preferences
                        .getString("pref_key_render_resolution", "100")));

                renderer.colorIndex = Integer.valueOf(preferences.getString(
                        "pref_key_color", "0"));
                renderer.scene.setCurrentColor(renderer.colorIndex);

                renderer.fireworkOrange = preferences.getBoolean("pref_firework_color_orange", true);
                renderer.scene.setFireworkColor(renderer.fireworkOrange, 0);

                renderer.fireworkYellow = preferences.getBoolean("pref_firework_color_yellow", true);
                renderer.scene.setFireworkColor(renderer.fireworkYellow, 1);

                renderer.fireworkGreen = preferences.getBoolean("pref_firework_color_green", true);
                renderer.scene.setFireworkColor(renderer.fireworkGreen, 2);

                renderer.fireworkBlue = preferences.getBoolean("pref_firework_color_blue", true);
                renderer.scene.setFireworkColor(renderer.fireworkBlue, 3);

                renderer.fireworkPurple = preferences.getBoolean("pref_firework_color_purple", true);
                renderer.scene.setFireworkColor(renderer.fireworkPurple, 4);

                renderer.fireworkRed = preferences.getBoolean("pref_firework_color_red", true);
                renderer.scene.setFireworkColor(renderer.fireworkRed, 5);

                renderer.fireworkSphere = preferences.getBoolean(
                        "pref_firework_sphere", true);
                renderer.scene.setSphereFireworkType(renderer.fireworkSphere, 0);

                renderer.sphereSparks = preferences.getBoolean(
                        "key_pref_sphere_sparks", true);
                renderer.scene.setSphereFireworkType(renderer.sphereSparks, 1);

                applyPurchaseState(isPurchased());

                renderer.soundEnabled = preferences.getBoolean(
                        "key_pref_enable_sound", false);
                renderer.scene.enableSound(renderer.soundEnabled);

                renderer.scene.setNumbersVisible(preferences.getBoolean(
                        "key_pref_enable_year", true) || preferences.getBoolean(
                        "key_pref_enable_year2015", false) || preferences.getBoolean(
                        "key_pref_enable_year2016", false) || preferences.getBoolean(
                        "key_pref_enable_year2017", false) || preferences.getBoolean(
                        "key_pref_enable_year2018", false) || preferences.getBoolean(
                        "key_pref_enable_year2019", false) || preferences.getBoolean(
                        "key_pref_enable_year2020", false) || preferences.getBoolean(
                        "key_pref_enable_4thJuly", false) || preferences.getBoolean(
                        "key_pref_enable_diwali", false));

                renderer.scene.setYearDisplay(preferences.getBoolean(
                        "key_pref_enable_year", true), preferences.getBoolean(
                        "key_pref_enable_year2015", false), preferences.getBoolean(
                        "key_pref_enable_year2016", false), preferences.getBoolean(
                        "key_pref_enable_year2017", false), preferences.getBoolean(
                        "key_pref_enable_year2018", false), preferences.getBoolean(
                        "key_pref_enable_year2019", false),
                        preferences.getBoolean("key_pref_enable_year2020", false));

                renderer.scene.setJulyFourth(preferences.getBoolean(
                        "key_pref_enable_4thJuly", false));

                renderer.scene.setDiwaliMode(preferences.getBoolean(
                        "key_pref_enable_diwali", false));

                renderer.interactive = preferences.getBoolean(
                        "key_pref_interactive", true);

                renderer.amount = Integer.valueOf(preferences.getString(
                        "pref_key_ampunt", "3"));
                renderer.scene.setFireworkCount(renderer.amount);
            }
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);

            if (use32BitColor) {
                surfaceHolder.setFormat(PixelFormat.RGBA_8888);
            }
            if (use32BitColor) {
                setEGLConfigChooser(8, 8, 8, 8, 0, 0);
            }

            setRenderer(renderer);
            setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        }

        @Override
        public void onDestroy() {
            super.onDestroy();

            if(preferences != null) {
                preferences.unregisterOnSharedPreferenceChangeListener(this);
            }

            if(renderer != null) {
                if (renderer.scene != null) {
                    renderer.scene.release();
                }
            }
            renderer = null;
        }

        @Override
        public boolean onDoubleTap(MotionEvent arg0) {
            if(renderer != null) {
                if (renderer.scene != null) {
                }
            }

            return false;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent arg0) {
            return false;
        }

        @Override
        public boolean onDown(MotionEvent arg0) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent arg0, MotionEvent arg1, float arg2,
                               float arg3) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent arg0) {

        }

        @Override
        public void onOffsetsChanged(float arg0, float arg1, float arg2,
                                     float arg3, int arg4, int arg5) {

        }

        @Override
        public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2,
                                float arg3) {
            return false;
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs,
                                              String key) {

            if(preferences != null) {
                if (renderer != null && renderer.scene != null) {


                    if (key.equalsIgnoreCase("pref_key_graphicsperformance")) {
                        renderer.setFrameRate(Integer.valueOf(preferences.getString(
                                "pref_key_graphicsperformance", "30")));
                    }
                    if (key.equalsIgnoreCase("pref_key_render_resolution")) {
                        renderer.scene.setRenderResolution(Integer
                                .valueOf(preferences.getString(
                                        "pref_key_render_resolution", "100")));
                    }
                    if (key.equalsIgnoreCase("pref_key_color")) {
                        renderer.colorIndex = Integer.valueOf(preferences
                                .getString("pref_key_color", "0"));
                        renderer.scene.setCurrentColor(renderer.colorIndex);
                    }

                    if (key.equalsIgnoreCase("pref_key_ampunt")) {
                        renderer.amount = Integer.valueOf(preferences.getString(
                                "pref_key_ampunt", "3"));
                        renderer.scene
                                .setFireworkCount(renderer.amount);
                    }

                    if (key.equalsIgnoreCase("pref_firework_color_orange")) {
                        renderer.fireworkOrange = preferences.getBoolean("pref_firework_color_orange", true);
                        renderer.scene.setFireworkColor(renderer.fireworkOrange, 0);
                    }
                    if (key.equalsIgnoreCase("pref_firework_color_yellow")) {
                        renderer.fireworkYellow = preferences.getBoolean("pref_firework_color_yellow", true);
                        renderer.scene.setFireworkColor(renderer.fireworkYellow, 1);
                    }
                    if (key.equalsIgnoreCase("pref_firework_color_green")) {
                        renderer.fireworkGreen = preferences.getBoolean("pref_firework_color_green", true);
                        renderer.scene.setFireworkColor(renderer.fireworkGreen, 2);
                    }
                    if (key.equalsIgnoreCase("pref_firework_color_blue")) {
                        renderer.fireworkBlue = preferences.getBoolean("pref_firework_color_blue", true);
                        renderer.scene.setFireworkColor(renderer.fireworkBlue, 3);
                    }
                    if (key.equalsIgnoreCase("pref_firework_color_purple")) {
                        renderer.fireworkPurple = preferences.getBoolean("pref_firework_color_purple", true);
                        renderer.scene.setFireworkColor(renderer.fireworkPurple, 4);
                    }
                    if (key.equalsIgnoreCase("pref_firework_color_red")) {
                        renderer.fireworkRed = preferences.getBoolean("pref_firework_color_red", true);
                        renderer.scene.setFireworkColor(renderer.fireworkRed, 5);
                    }

                    if (key.equalsIgnoreCase("pref_firework_sphere")) {
                        renderer.fireworkSphere = preferences.getBoolean("pref_firework_sphere", true);
                        renderer.scene.setSphereFireworkType(renderer.fireworkSphere, 0);
                    }
                    if (key.equalsIgnoreCase("key_pref_sphere_sparks")) {
                        renderer.sphereSparks = preferences.getBoolean("key_pref_sphere_sparks", true);
                        renderer.scene.setSphereFireworkType(renderer.sphereSparks, 1);
                    }

                    if (key.equalsIgnoreCase("key_pref_sphere_double")) {
                        renderer.sphereDouble = preferences.getBoolean("key_pref_sphere_double", true);
                        if (!isPurchased()) {
                            renderer.sphereDouble = false;
                        }
                        renderer.scene.setSphereFireworkType(renderer.sphereDouble, 2);
                    }

                    if (key.equalsIgnoreCase("pref_firework_radial")) {
                        renderer.fireworkRadial = preferences.getBoolean("pref_firework_radial", true);
                        if (!isPurchased()) {
                            renderer.fireworkRadial = false;
                        }
                        renderer.scene.setFireworkType(renderer.fireworkRadial, 0);
                    }
                    if (key.equalsIgnoreCase("key_pref_radial_sparks")) {
                        renderer.radialSparks = preferences.getBoolean("key_pref_radial_sparks", true);
                        if (!isPurchased()) {
                            renderer.radialSparks = false;
                        }
                        renderer.scene.setFireworkType(renderer.radialSparks, 1);
                    }
                    if (key.equalsIgnoreCase("key_pref_radial_double")) {
                        renderer.radialDouble = preferences.getBoolean("key_pref_radial_double", true);
                        if (!isPurchased()) {
                            renderer.radialDouble = false;
                        }
                        renderer.scene.setFireworkType(renderer.radialDouble, 2);
                    }


                    if (key.equalsIgnoreCase("key_pref_volcano")) {
                        renderer.volcanoEnabled = preferences.getBoolean("key_pref_volcano",
                                true);

                        boolean isPurchased = isPurchased();

                        renderer.scene.setFireworksActive(renderer.volcanoEnabled,
                                isPurchased);

                    }

                    if (key.equalsIgnoreCase("key_pref_enable_sound")) {
                        renderer.soundEnabled = preferences.getBoolean("key_pref_enable_sound",
                                false);
                        renderer.scene.enableSound(renderer.soundEnabled);
                    }

                    if (key.equalsIgnoreCase("key_pref_enable_year")) {
                        renderer.scene.setNumbersVisible(preferences
                                .getBoolean("key_pref_enable_year", true)
                                || preferences.getBoolean(
                                "key_pref_enable_year2015", false) || preferences.getBoolean(
                                "key_pref_enable_year2016", false) || preferences.getBoolean(
                                "key_pref_enable_year2017", false)  || preferences.getBoolean(
                                "key_pref_enable_year2018", false)  || preferences.getBoolean(
                                "key_pref_enable_year2019", false)  || preferences.getBoolean(
                                "key_pref_enable_year2020", false)  || preferences.getBoolean(
                                "key_pref_enable_4thJuly", false) || preferences.getBoolean(
                                "key_pref_enable_diwali", false));

                        renderer.scene.setYearDisplay(preferences.getBoolean("key_pref_enable_year",
                                        true), preferences.getBoolean("key_pref_enable_year2015",
                                        false), preferences.getBoolean("key_pref_enable_year2016", false)
                                , preferences.getBoolean("key_pref_enable_year2017", false)
                                , preferences.getBoolean("key_pref_enable_year2018", false)
                                , preferences.getBoolean("key_pref_enable_year2019", false)
                                , preferences.getBoolean("key_pref_enable_year2020", false)
                        );
                    }

                    if (key.equalsIgnoreCase("key_pref_enable_year2015")
                            || key.equalsIgnoreCase("key_pref_enable_year2016")
                            || key.equalsIgnoreCase("key_pref_enable_year2017")
                            || key.equalsIgnoreCase("key_pref_enable_year2018")
                            || key.equalsIgnoreCase("key_pref_enable_year2019")
                            || key.equalsIgnoreCase("key_pref_enable_year2020") ) {
                        renderer.scene.setNumbersVisible(preferences
                                .getBoolean("key_pref_enable_year", true)
                                || preferences.getBoolean(
                                "key_pref_enable_year2015", false) || preferences.getBoolean(
                                "key_pref_enable_year2016", false) || preferences.getBoolean(
                                "key_pref_enable_year2017", false)  || preferences.getBoolean(
                                "key_pref_enable_year2018", false)  || preferences.getBoolean(
                                "key_pref_enable_year2019", false)  || preferences.getBoolean(
                                "key_pref_enable_year2020", false)  || preferences.getBoolean(
                                "key_pref_enable_4thJuly", false) || preferences.getBoolean(
                                "key_pref_enable_diwali", false));

                        renderer.scene.setYearDisplay(preferences.getBoolean("key_pref_enable_year",
                                        true), preferences.getBoolean("key_pref_enable_year2015",
                                        false), preferences.getBoolean("key_pref_enable_year2016", false)
                                , preferences.getBoolean("key_pref_enable_year2017", false)
                                , preferences.getBoolean("key_pref_enable_year2018", false)
                                , preferences.getBoolean("key_pref_enable_year2019", false)
                                , preferences.getBoolean("key_pref_enable_year2020", false)
                        );

                        // a specific year or event turns the generic year display off
                        if(preferences
                                .getBoolean("key_pref_enable_year", true)
                                && (preferences.getBoolean(
                                "key_pref_enable_year2015", false) || preferences.getBoolean(
                                "key_pref_enable_year2016", false) || preferences.getBoolean(
                                "key_pref_enable_year2017", false)  || preferences.getBoolean(
                                "key_pref_enable_year2018", false)  || preferences.getBoolean(
                                "key_pref_enable_year2019", false)  || preferences.getBoolean(
                                "key_pref_enable_year2020", false)  || preferences.getBoolean(
                                "key_pref_enable_4thJuly", false))){
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean("key_pref_enable_year", false);
                            editor.commit();
                        }
                    }

                    if (key.equalsIgnoreCase("key_pref_enable_4thJuly")) {
                        renderer.scene.setNumbersVisible(preferences
                                .getBoolean("key_pref_enable_year", true)
                                || preferences.getBoolean(
                                "key_pref_enable_year2015", false) || preferences.getBoolean(
                                "key_pref_enable_year2016", false) || preferences.getBoolean(
                                "key_pref_enable_year2017", false)  || preferences.getBoolean(
                                "key_pref_enable_year2018", false)  || preferences.getBoolean(
                                "key_pref_enable_year2019", false)  || preferences.getBoolean(
                                "key_pref_enable_year2020", false)  || preferences.getBoolean(
                                "key_pref_enable_4thJuly", false) || preferences.getBoolean(
                                "key_pref_enable_diwali", false));

                        renderer.scene.setJulyFourth(preferences.getBoolean(
                                "key_pref_enable_4thJuly", false));

                        if(preferences
                                .getBoolean("key_pref_enable_year", true)
                                && (preferences.getBoolean(
                                "key_pref_enable_year2015", false) || preferences.getBoolean(
                                "key_pref_enable_year2016", false) || preferences.getBoolean(
                                "key_pref_enable_year2017", false)  || preferences.getBoolean(
                                "key_pref_enable_year2018", false)  || preferences.getBoolean(
                                "key_pref_enable_year2019", false)  || preferences.getBoolean(
                                "key_pref_enable_year2020", false)  || preferences.getBoolean(
                                "key_pref_enable_4thJuly", false) || preferences.getBoolean(
                                "key_pref_enable_diwali", false))){
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean("key_pref_enable_year", false);
                            editor.commit();
                        }
                    }

                    if (key.equalsIgnoreCase("key_pref_enable_diwali")) {
                        renderer.scene.setNumbersVisible(preferences
                                .getBoolean("key_pref_enable_year", true)
                                || preferences.getBoolean(
                                "key_pref_enable_year2015", false) || preferences.getBoolean(
                                "key_pref_enable_year2016", false) || preferences.getBoolean(
                                "key_pref_enable_year2017", false)  || preferences.getBoolean(
                                "key_pref_enable_year2018", false)  || preferences.getBoolean(
                                "key_pref_enable_year2019", false)  || preferences.getBoolean(
                                "key_pref_enable_year2020", false)  || preferences.getBoolean(
                                "key_pref_enable_4thJuly", false) || preferences.getBoolean(
                                "key_pref_enable_diwali", false));

                        renderer.scene.setDiwaliMode(preferences.getBoolean(
                                "key_pref_enable_diwali", false));

                        if(preferences
                                .getBoolean("key_pref_enable_year", true)
                                && (preferences.getBoolean(
                                "key_pref_enable_year2015", false) || preferences.getBoolean(
                                "key_pref_enable_year2016", false) || preferences.getBoolean(
                                "key_pref_enable_year2017", false)  || preferences.getBoolean(
                                "key_pref_enable_year2018", false)  || preferences.getBoolean(
                                "key_pref_enable_year2019", false)  || preferences.getBoolean(
                                "key_pref_enable_year2020", false)  || preferences.getBoolean(
                                "key_pref_enable_4thJuly", false) || preferences.getBoolean(
                                "key_pref_enable_diwali", false))){
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.putBoolean("key_pref_enable_year", false);
                            editor.commit();
                        }
                    }

                    if (key.equalsIgnoreCase("key_pref_interactive")) {
                        renderer.interactive = preferences.getBoolean(
                                "key_pref_interactive", true);
                    }

                    if(key.equalsIgnoreCase(getString(R.string.key_pref_check_purchase_state))) {
                        applyPurchaseState(isPurchased());
                    }
                }
            }
        }

        @Override
        public void onShowPress(MotionEvent arg0) {

        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent arg0) {
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent arg0) {

            if(renderer != null) {
                if (renderer.scene != null && renderer.interactive) {

                    int newColor = renderer.scene.handleTouch(arg0.getX(), arg0.getY());
                    if (newColor >= 0) {
                        // store the picked color without re-applying it through the listener
                        preferences.unregisterOnSharedPreferenceChangeListener(this);
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString("pref_key_color", "" + newColor);
                        editor.commit();

                        preferences.registerOnSharedPreferenceChangeListener(this);
                    }
                }
            }

            return false;
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            if(renderer != null  ) {
                if(renderer.scene != null) {
                    gestureDetector.onTouchEvent(event);
                }
            }
            super.onTouchEvent(event);
        }


    }


}
