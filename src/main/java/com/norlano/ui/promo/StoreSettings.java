/*
 * Opens an app's page in the Google Play or Amazon store through view intents. The openStore
 * overloads pick the store from an argument or from the shared static CURRENT_STORE. Each store
 * path first tries the store's app scheme and, if starting that activity throws, retries with the
 * web page.
 */
package com.norlano.ui.promo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public class StoreSettings {
	
	/**
	 * Mutable and shared by all callers; the three-argument openStore reads it on every call, so
	 * changing it redirects later calls.
	 */
	public static Stores CURRENT_STORE = Stores.GOOGLE_PLAY;
	
	public static enum Stores {
		GOOGLE_PLAY,
		AMAZON
	};
	
	public static String getStoreKey(Stores currentStore) {
		return currentStore == Stores.AMAZON ? " amz" : "";
	}
	
	public static String getCurrentServiceURL(Stores currentStore) {
		return currentStore == Stores.AMAZON ? " http://www.amazon.com/gp/mas/dl/android?p=" : "https://play.google.com/store/apps/details?id=";
	}
	
    public static boolean isStoreVersion(Context context) {
        boolean result = false;
        try {
            String installer = context.getPackageManager()
                    .getInstallerPackageName( context.getPackageName() );
            // A null or empty installer name gives false, as does any Throwable caught below.
            result = ! TextUtils.isEmpty(installer);
        } catch (Throwable e) {
            // Ignore
        }
        return result;
    }
    
    
	public static void openAmazonStoreForApp(Context context, String url) {
		Intent intent;
        // Any value starting with http, https included, is opened as given, with no app-scheme
        // attempt.
        if(url.startsWith("http")) {
    	  Uri uri = Uri.parse(url);
          intent = new Intent(Intent.ACTION_VIEW, uri);
        } else {
            try {
      	        Uri uri = Uri.parse("amzn://apps/android?p=" + url);
                context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                // Returns after a successful start so the fallback intent at the end is not also
                // launched.
                return;
            } catch (Exception e) {
          	  // Reached only when starting the app-scheme intent throws, for example when no
          	  // activity handles it; the web intent started below is not guarded.
          	  Uri uri = Uri.parse("http://www.amazon.com/gp/mas/dl/android?p=" + url);
          	   intent = new Intent(Intent.ACTION_VIEW, uri);
          	  
            }
        }
		context.startActivity(intent);
	}
	
	public static void openStore(Context context, Stores currentStore, String url) {
		openStore(context, currentStore, url, "");
	}
	
	public static void openStore(Context context, Stores currentStore, String url, String trackTrail) {
		if (Stores.GOOGLE_PLAY == currentStore) {
			openPlayStoreForApp(context, url, trackTrail);
		}
		else {
			openAmazonStoreForApp(context, url);
		}
	}
	
	public static void openStore(Context context, Stores currentStore, PromoAppsHelper helper) {
		openStore(context, currentStore, helper, "");
	}
	
	public static void openStore(Context context, Stores currentStore, PromoAppsHelper helper,  String trackTrail) {
		if (Stores.GOOGLE_PLAY == currentStore) {
			// The helper supplies the per-store link key, which then goes through the same launch
			// paths as a plain url.
			openPlayStoreForApp(context, helper.getCurrentAppLinkKey(currentStore), trackTrail);
		}
		else {
			openAmazonStoreForApp(context, helper.getCurrentAppLinkKey(currentStore));
		}
	}
	
	public static void openStore(Context context, String url, String trackTrail) {
		if (CURRENT_STORE == Stores.GOOGLE_PLAY) {
			openPlayStoreForApp(context, url, trackTrail);
		}
		else {
			openAmazonStoreForApp(context, url);
		}
	}

	/**
	 * Open Google Play store for the given packagename.
	 * @param context The context from where to open the store
	 * @param packageName The package name to show in the store
	 * @param trackTrail Suffix appended to the package name in the store link
	 */
	public static void openPlayStoreForApp(Context context, String packageName, String trackTrail) {
	    Uri uri;
		try {
			// The trail is added directly after the package id inside the same id
			// parameter.
			uri = Uri.parse("market://details?id=" + packageName + trackTrail);
			context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (Exception anfe) {
	         // This fallback start is outside the try, so a failure here reaches the caller.
	         uri = Uri.parse(getCurrentServiceURL(Stores.GOOGLE_PLAY) + packageName + trackTrail);
	         context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		}

	}
}
