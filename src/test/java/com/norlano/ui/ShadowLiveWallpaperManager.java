package com.norlano.ui;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.service.wallpaper.WallpaperService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

/**
 * Test shadow of WallpaperManager's current live wallpaper. Robolectric 4.18.1's own shadow names
 * android.app.wallpaper.WallpaperDescription (SDK 36), so on SDK 35 WallpaperManager cannot even
 * load with it; tests that reach WallpaperManager use this one instead (@Config(shadows = ...)).
 */
@Implements(WallpaperManager.class)
public class ShadowLiveWallpaperManager {

    static WallpaperInfo sWallpaperInfo;

    @Implementation
    protected WallpaperInfo getWallpaperInfo() {
        return sWallpaperInfo;
    }

    /** Makes the service the current live wallpaper, as the system's preview does on "set". */
    @Implementation
    protected boolean setWallpaperComponent(ComponentName name) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(name.getPackageName());
        for (ResolveInfo info : context.getPackageManager().queryIntentServices(intent, PackageManager.GET_META_DATA)) {
            if (info.serviceInfo.name.equals(name.getClassName())) {
                sWallpaperInfo = new WallpaperInfo(context, info);
                return true;
            }
        }
        return false;
    }

    @Resetter
    public static void reset() {
        sWallpaperInfo = null;
    }
}
