/*
 * Supplies data for promoting a catalogue of other apps and rotates which ones are shown, both in
 * a banner and in a preferences category of an AppCompatPreferenceActivity. A per-instance map
 * ties each AppName to an AppData record holding string, drawable and preference-key resources
 * plus store package names, and the constructors turn the caller's AppName arrays into first and
 * second AppData lists. Banner callers read the current app's name, summary and icon, then call
 * getCurrentAppLinkKey, which returns that app's store key and advances a static counter shared by
 * all helpers; getNextAppForNORLANOBanner walks both lists and then a fallback entry. On the
 * preferences path, getPreferences has to run before addPreferences so each record carries its
 * Icon preference. Store links get a referrer query built from the campaign and from a key taken
 * from the running package name.
 */
package com.norlano.ui.promo;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceCategory;

import com.norlano.ui.AppCompatPreferenceActivity;
import com.norlano.ui.R;
import com.norlano.ui.preferences.Icon;

import java.util.HashMap;

/**
 * Each instance builds its own map and AppData records, so the preferenceIcon links set by
 * getPreferences belong to that helper only; the two resume counters are the only static state.
 */
public class PromoAppsHelper {

	//region DATA TYPES
	public enum AppName {
		/**
		 * Constants are looked up in appMap by the constructors; their order here has no effect on
		 * rotation, which follows the order of the arrays passed to the constructors.
		 */
		FIREWORKS,
		CHRISTMAS_COUNTDOWN,
		CHRISTMAS_SANTA,
		XMAS_3D_TREE,
		NEW_YEAR_COUNTDOWN,
		HEARTS,
		NEW_YEAR_COUNTDOWN_SNOW,
		NATURE_TREE,
		WEATHER_CLOCK,
		DEPTH_BEAM,
		SPARKS,
		HALLOWEEN_LIGHTS,
		LTTLE_WITCH,
		ZOMBIE_DARE,
		HALLOWEEN_GREETING_CARDS,
		CHRISTMAS_TIME,
		NEW_YEAR_FIREWORKS,
		NEW_YEAR_SNOW,
		NEW_YEAR,
		HAPPY_NEW_YEAR,
		VALENTINESDAY,
		SOLAR_CLOCK,
		FLOWERS,
		PLUMINTUS,
		CHRISTMAS_COUNTDOWN_FULL,
		CHRISTMAS_SANTA_FULL,
		XMAS_3D_TREE_FULL,
		NEW_YEAR_COUNTDOWN_FULL,
		HEARTS_FULL,
		NEW_YEAR_COUNTDOWN_SNOW_FULL,
		NATURE_TREE_FULL,
		HALLOWEEN_LIGHTS_FULL,
		LTTLE_WITCH_FULL,
		HALLOWEEN_WORLD,
		CHRISTMAS_TIME_FULL,
		NEW_YEAR_SNOW_FULL,
		NEW_YEAR_FULL,
		HAPPY_NEW_YEAR_FULL,
		VALENTINESDAY_FULL
	}

	/**
	 * Inner, non-static class, so each record belongs to a PromoAppsHelper instance; the map
	 * initializer and the mAppNORLANOWeb field can create records because they run inside an
	 * instance.
	 */
	public class AppData {
		/**
		 * String resource id whose text is the key of the matching preference row; -1 marks an app
		 * with no preference row, and getPreferences skips such entries.
		 */
		public int resourcePrefKey;
		public int resourceName;
		public int resourceDescription;
		public int resourceIcon;
		public String packageName;
		/**
		 * Handed out instead of packageName when the store is AMAZON; for several entries it holds
		 * a web address rather than a package.
		 */
		public String packageAmazonName;
		public boolean free;
		/**
		 * Filled by getPreferences with the Icon found for resourcePrefKey, possibly null;
		 * addPreferences adds this object to the category, so it stays null until getPreferences
		 * has run.
		 */
		public Icon preferenceIcon;
		/**
		 * Short form for the common case: free defaults to true, though the full constructor still
		 * clears it for a -1 key.
		 */
		public AppData(
				int resourcePrefKey,
				int resourceName,
				int resourceDescription,
				int resourceIcon,
				String packageName,
				String packageAmazonName
		) {
			this(resourcePrefKey,
					resourceName,
					resourceDescription,
					resourceIcon,
					packageName,
					packageAmazonName,
					true);
		}
		public AppData(
				int resourcePrefKey,
				int resourceName,
				int resourceDescription,
				int resourceIcon,
				String packageName,
				String packageAmazonName,
				boolean free
		) {
			this.resourcePrefKey = resourcePrefKey;
			this.resourceName = resourceName;
			this.resourceDescription = resourceDescription;
			this.resourceIcon = resourceIcon;
			this.packageName = packageName;
			this.packageAmazonName = packageAmazonName;
			// Example: a -1 key passed with free true still yields false, so entries without a
			// preference row are never marked free.
			this.free = free && this.resourcePrefKey != -1;

		}
	}

	//endregion

	//region MEMBERS

	Context						mContext;

	// TODO: better accessor to this map
	public HashMap<AppName, AppData> appMap = new HashMap<AppName, AppData>() {{

		// Double-brace initialization builds an anonymous HashMap subclass for each helper
		// instance; a second put for the same name would replace the earlier record. packageName
		// holds the same value in every entry, while packageAmazonName is either that value or a
		// web address.
		put(AppName.FIREWORKS, new PromoAppsHelper.AppData(R.string.pref_appkey_fireworks, R.string.app_name_fireworks,
				R.string.app_summary_fireworks, R.drawable.ic_app_fireworks, "com.gmc.newyears.livewallpaper", "com.gmc.newyears.livewallpaper"));
		put(AppName.CHRISTMAS_COUNTDOWN, new PromoAppsHelper.AppData(R.string.pref_appkey_christmas_countdown,
				R.string.app_name_christmas_countdown, R.string.app_summary_christmas_countdown,
				R.drawable.ic_app_christmas_countdown, "com.gmc.newyears.livewallpaper", "com.gmc.newyears.livewallpaper"));
		put(AppName.CHRISTMAS_SANTA, new PromoAppsHelper.AppData(R.string.pref_appkey_christmas_santa,
				R.string.app_name_christmas_santa, R.string.app_summary_christmas_santa,
				R.drawable.ic_app_christmas_santa, "com.gmc.newyears.livewallpaper", "com.gmc.newyears.livewallpaper"));
		put(AppName.XMAS_3D_TREE, new PromoAppsHelper.AppData(R.string.pref_appkey_xmas_3d_tree,
				R.string.app_name_xmas_3d_tree, R.string.app_summary_xmas_3d_tree,
				R.drawable.ic_app_xmas_3d_tree, "com.gmc.newyears.livewallpaper", "com.gmc.newyears.livewallpaper"));
		put(AppName.NEW_YEAR_COUNTDOWN, new PromoAppsHelper.AppData(R.string.pref_appkey_new_year_countdown,
				R.string.app_name_new_year_countdown, R.string.app_summary_new_year_countdown,
				R.drawable.ic_app_new_year_countdown, "com.gmc.newyears.livewallpaper", "com.gmc.newyears.livewallpaper"));
		put(AppName.HEARTS, new PromoAppsHelper.AppData(R.string.pref_appkey_hearts,
				R.string.app_name_hearts, R.string.app_summary_hearts,
				R.drawable.ic_app_hearts, "com.gmc.newyears.livewallpaper", "com.gmc.newyears.livewallpaper"));
		put(AppName.NEW_YEAR_COUNTDOWN_SNOW, new PromoAppsHelper.AppData(R.string.pref_appkey_new_year_countdown_snow,
				R.string.app_name_new_year_countdown_snow, R.string.app_summary_new_year_countdown_snow,
				R.drawable.ic_app_new_year_countdown_snow_free, "com.gmc.newyears.livewallpaper", "com.gmc.newyears.livewallpaper"));
		put(AppName.FLOWERS, new PromoAppsHelper.AppData(R.string.pref_appkey_flowers,
				R.string.app_name_flowers, R.string.app_summary_flowers,
				R.drawable.ic_app_flowers, "com.gmc.newyears.livewallpaper", "http://www.promoapps.example/apps/Flowers"));
		put(AppName.SOLAR_CLOCK, new PromoAppsHelper.AppData(R.string.pref_appkey_solar_clock,
				R.string.app_name_solar_clock, R.string.app_summary_solar_clock,
				R.drawable.ic_app_solar_clock, "com.gmc.newyears.livewallpaper", "http://www.promoapps.example/apps/Solar_Clock_Circadian_Rhythm"));
		// -1 in the key slot marks entries with no preference row: they can still rotate in the
		// banner lists, but getPreferences skips them and their free flag ends up false.
		put(AppName.CHRISTMAS_COUNTDOWN_FULL, new PromoAppsHelper.AppData(-1,
				R.string.app_name_christmas_countdown_full, R.string.app_summary_christmas_countdown_full,
				R.drawable.ic_app_christmas_countdown_full, "com.gmc.newyears.livewallpaper", "com.gmc.newyears.livewallpaper"));
		put(AppName.CHRISTMAS_SANTA_FULL, new PromoAppsHelper.AppData(-1,
				R.string.app_name_christmas_santa_full, R.string.app_summary_christmas_santa_full,
				R.drawable.ic_app_christmas_santa, "com.gmc.newyears.livewallpaper", "com.gmc.newyears.livewallpaper"));
		put(AppName.XMAS_3D_TREE_FULL, new PromoAppsHelper.AppData(-1,
				R.string.app_name_xmas_3d_tree_full, R.string.app_summary_xmas_3d_tree_full,
				R.drawable.ic_app_xmas_3d_tree, "com.gmc.newyears.livewallpaper", "com.gmc.newyears.livewallpaper"));
		put(AppName.NEW_YEAR_COUNTDOWN_FULL,  new PromoAppsHelper.AppData(-1,
				R.string.app_name_new_year_countdown_full, R.string.app_summary_new_year_countdown_full,
				R.drawable.ic_app_new_year_countdown, "com.gmc.newyears.livewallpaper", "com.gmc.newyears.livewallpaper"));
		put(AppName.HEARTS_FULL,  new PromoAppsHelper.AppData(-1,
				R.string.app_name_hearts_full, R.string.app_summary_hearts_full,
				R.drawable.ic_app_hearts, "com.gmc.newyears.livewallpaper", "com.gmc.newyears.livewallpaper"));
		put(AppName.NEW_YEAR_COUNTDOWN_SNOW_FULL, new PromoAppsHelper.AppData(-1,
				R.string.app_name_new_year_countdown_snow_full, R.string.app_summary_new_year_countdown_snow_full,
				R.drawable.ic_app_new_year_countdown_snow_full, "com.gmc.newyears.livewallpaper", "com.gmc.newyears.livewallpaper"));
		// Passing false keeps this keyed entry from being marked free, unlike entries built with
		// the six-argument constructor.
		put(AppName.WEATHER_CLOCK,  new PromoAppsHelper.AppData(R.string.pref_appkey_weather,
				R.string.app_name_weather, R.string.app_summary_weather,
				R.drawable.ic_app_weather, "com.gmc.newyears.livewallpaper", "com.gmc.newyears.livewallpaper", false));
		put(AppName.DEPTH_BEAM, new PromoAppsHelper.AppData(R.string.pref_appkey_depthbeam,
				R.string.app_name_depthbeam, R.string.app_summary_depthbeam,
				R.drawable.ic_app_depthbeam, "com.gmc.newyears.livewallpaper", "com.gmc.newyears.livewallpaper"));
		put(AppName.SPARKS,  new PromoAppsHelper.AppData(R.string.pref_appkey_sparks,
				R.string.app_name_sparks, R.string.app_summary_sparks,
				R.drawable.ic_app_sparks, "com.gmc.newyears.livewallpaper", "http://www.promoapps.example/apps/Sparks"));
		put(AppName.NATURE_TREE_FULL,  new PromoAppsHelper.AppData(-1,
				R.string.app_name_nature_tree_full, R.string.app_summary_nature_tree_full,
				R.drawable.ic_app_nature_tree_full, "com.gmc.newyears.livewallpaper", "http://www.promoapps.example/apps/Nature_Tree"));
		put(AppName.NATURE_TREE,  new PromoAppsHelper.AppData(R.string.pref_appkey_nature,
				R.string.app_name_nature_tree_free, R.string.app_summary_nature_tree_free,
				R.drawable.ic_app_nature_tree_free, "com.gmc.newyears.livewallpaper", "http://www.promoapps.example/apps/Nature_Tree"));
		put(AppName.HALLOWEEN_LIGHTS_FULL, new PromoAppsHelper.AppData(-1,
				R.string.app_name_halloween_lights_full, R.string.app_summary_halloween_lights_full,
				R.drawable.ic_app_halloween_lights_full, "com.gmc.newyears.livewallpaper", "com.gmc.newyears.livewallpaper"));
		put(AppName.HALLOWEEN_LIGHTS, new PromoAppsHelper.AppData(R.string.pref_appkey_halloween_lights,
				R.string.app_name_halloween_lights_free, R.string.app_summary_halloween_lights_free,
				R.drawable.ic_app_halloween_lights, "com.gmc.newyears.livewallpaper", "http://www.promoapps.example/apps/Halloween_Lights"));
		put(AppName.LTTLE_WITCH_FULL, new PromoAppsHelper.AppData(-1,
				R.string.app_name_little_witch_full, R.string.app_summary_little_witch_full,
				R.drawable.ic_app_little_witch, "com.gmc.newyears.livewallpaper", "com.gmc.newyears.livewallpaper"));
		put(AppName.LTTLE_WITCH, new PromoAppsHelper.AppData(R.string.pref_appkey_little_witch,
				R.string.app_name_little_witch_free, R.string.app_summary_little_witch_free,
				R.drawable.ic_app_little_witch, "com.gmc.newyears.livewallpaper", "http://www.promoapps.example/apps/Halloween_Fly"));
		put(AppName.HALLOWEEN_WORLD,  new PromoAppsHelper.AppData(R.string.pref_appkey_halloween_world,
				R.string.app_name_halloween_world, R.string.app_summary_halloween_world,
				R.drawable.ic_app_halloween_world, "com.gmc.newyears.livewallpaper", "com.gmc.newyears.livewallpaper", false));
		put(AppName.ZOMBIE_DARE,  new PromoAppsHelper.AppData(R.string.pref_appkey_zombie_dare,
				R.string.app_name_zombie_dare, R.string.app_summary_zombie_dare,
				R.drawable.ic_app_zombie_dare_halloween_seasson, "com.gmc.newyears.livewallpaper", "http://www.promoapps.example/apps/Zombie_Dare"));
		put(AppName.HALLOWEEN_GREETING_CARDS,  new PromoAppsHelper.AppData(R.string.pref_appkey_halloween_greetings_cards,
				R.string.app_name_halloween_greetings_cards, R.string.app_summary_halloween_greetings_cards,
				R.drawable.ic_app_halloween_greetings_cards, "com.gmc.newyears.livewallpaper", "com.gmc.newyears.livewallpaper"));
		put(AppName.CHRISTMAS_TIME_FULL, new PromoAppsHelper.AppData(-1,
				R.string.app_name_christmas_time_full, R.string.app_summary_christmas_time_full,
				R.drawable.ic_app_christmas_time_full, "com.gmc.newyears.livewallpaper", "http://www.promoapps.example/apps/Christmas_time"));
		put(AppName.CHRISTMAS_TIME, new PromoAppsHelper.AppData(R.string.pref_appkey_christmas_time,
				R.string.app_name_christmas_time_free, R.string.app_summary_christmas_time_free,
				R.drawable.ic_app_christmas_time, "com.gmc.newyears.livewallpaper", "http://www.promoapps.example/apps/Christmas_time"));
		put(AppName.NEW_YEAR_FIREWORKS, new PromoAppsHelper.AppData(R.string.pref_appkey_new_year_fireworks,
				R.string.app_name_new_year_fireworks, R.string.app_summary_new_year_fireworks,
				R.drawable.ic_app_new_year_fireworks, "com.gmc.newyears.livewallpaper", "com.gmc.newyears.livewallpaper"));
		put(AppName.NEW_YEAR_SNOW_FULL, new PromoAppsHelper.AppData(-1,
				R.string.app_name_new_year_snow_full, R.string.app_summary_new_year_snow_full,
				R.drawable.ic_app_new_year_snow_full, "com.gmc.newyears.livewallpaper", "com.gmc.newyears.livewallpaper"));
		put(AppName.NEW_YEAR_SNOW, new PromoAppsHelper.AppData(R.string.pref_appkey_new_year_countdown_snow,
				R.string.app_name_new_year_snow, R.string.app_summary_new_year_snow,
				R.drawable.ic_app_new_year_snow_free, "com.gmc.newyears.livewallpaper", "com.gmc.newyears.livewallpaper"));
		put(AppName.NEW_YEAR_FULL, new PromoAppsHelper.AppData(-1,
				R.string.app_name_new_year_full, R.string.app_summary_new_year_full,
				R.drawable.ic_app_new_year_full, "com.gmc.newyears.livewallpaper", "com.gmc.newyears.livewallpaper"));
		put(AppName.NEW_YEAR, new PromoAppsHelper.AppData(R.string.pref_appkey_new_year,
				R.string.app_name_new_year, R.string.app_summary_new_year,
				R.drawable.ic_app_new_year_free, "com.gmc.newyears.livewallpaper", "com.gmc.newyears.livewallpaper"));
		put(AppName.PLUMINTUS, new PromoAppsHelper.AppData(R.string.pref_appkey_plumintus,
				R.string.app_name_plumintus, R.string.app_summary_plumintus,
				R.drawable.ic_app_plumintus, "com.gmc.newyears.livewallpaper", "http://www.promoapps.example/apps/Plumintus"));
		put(AppName.HAPPY_NEW_YEAR_FULL, new PromoAppsHelper.AppData(-1,
				R.string.app_name_happy_new_year_full, R.string.app_summary_happy_new_year_full,
				R.drawable.ic_app_happy_new_year_full, "com.gmc.newyears.livewallpaper", "com.gmc.newyears.livewallpaper"));
		put(AppName.HAPPY_NEW_YEAR, new PromoAppsHelper.AppData(R.string.pref_appkey_happy_new_year,
				R.string.app_name_happy_new_year, R.string.app_summary_happy_new_year,
				R.drawable.ic_app_happy_new_year_free, "com.gmc.newyears.livewallpaper", "com.gmc.newyears.livewallpaper"));
		put(AppName.VALENTINESDAY_FULL, new PromoAppsHelper.AppData(-1,
				R.string.app_name_valentinesday_full, R.string.app_summary_hearts_full,
				R.drawable.ic_app_hearts, "com.gmc.newyears.livewallpaper", "com.gmc.newyears.livewallpaper"));
		put(AppName.VALENTINESDAY, new PromoAppsHelper.AppData(R.string.pref_appkey_valentinesday,
				R.string.app_name_valentinesday, R.string.app_summary_hearts,
				R.drawable.ic_app_hearts, "com.gmc.newyears.livewallpaper", "com.gmc.newyears.livewallpaper"));
		}
	};

	/**
	 * Fallback banner with null package names: getNextAppForNORLANOBanner returns it after both
	 * lists are used, and onBannerClick opens a web page instead of a store for it.
	 */
	AppData mAppNORLANOWeb = new AppData(
		-1,
		R.string.norlano_web_banner_title,
		R.string.norlano_web_banner_summary,
		R.drawable.logo,
		null,
		null
	);
	/**
	 * Built by the constructors in the caller's order; the first constructor leaves either list
	 * null when it is passed null. getCurrentAppLinkKey and addPreferences take the index modulo
	 * these lengths, so the lists they read must not be empty.
	 */
	public AppData[] mFirstAppNameList;
	public AppData[] mSecondAppNameList;
	int mCurrentFirstAppIndex; // keeps track of which app in the list we are currently highlighting for promotion
	int mCurrentSecondAppIndex; // keeps track of which app in the list we are currently highlighting for promotion

	// shared by all instances so the rotation continues across new helpers
	static int						mActivityResumeCount = 0; // advanced on every banner link request to rotate the first list
	static int						mPreferencesResumeCount = 0; // rotates the promoted apps shown in the preferences category

	int								mCurrentAppIndex = -1; // position used by getNextAppForNORLANOBanner
	String							mGooglePlayTrackTrail = "";
	/**
	 * Sent as utm_campaign by getGooglePlayTrackTrail(); the constructors set it to settings or
	 * welcome, and onBannerClick prefixes it with b_.
	 */
	String							mCampaign;
	/**
	 * Starts as the empty literal so that extractAppNameKeyTrack fills it on its first call;
	 * setAppNameKeyTrack can replace it later.
	 */
	String							mAppNameKeyTrack = "";
	AppCompatPreferenceActivity	mAppCompatPreferenceActivity;
	/**
	 * Found Icon rows are packed from index 0. The array is sized by keyed entries, not by rows
	 * found, so the slots past the found count stay null.
	 */
	Icon[] mFeaturedAppsPreferences;

	//endregion

	//region CONSTRUCTORS

	public PromoAppsHelper(AppCompatPreferenceActivity appCompatPreferenceActivity, AppName[] firstAppNameList, AppName[] secondAppNameList) {
		// Settings-screen form: it keeps the activity for findPreference and getResources and also
		// uses it as the Context. A null list leaves the matching array null.
		mAppCompatPreferenceActivity = appCompatPreferenceActivity;
		mContext = mAppCompatPreferenceActivity;
		mCampaign = "settings";
		extractAppNameKeyTrack(mContext);

		if (firstAppNameList != null) {
			mFirstAppNameList = new AppData[firstAppNameList.length];
			for (int i = 0; i < firstAppNameList.length; i++) {
				mFirstAppNameList[i] = appMap.get(firstAppNameList[i]);
			}
		}

		if (secondAppNameList != null) {
			mSecondAppNameList = new AppData[secondAppNameList.length];
			for (int i = 0; i < secondAppNameList.length; i++) {
				mSecondAppNameList[i] = appMap.get(secondAppNameList[i]);
			}
		}
	}

	/**
	 * Welcome-screen form: no activity is kept, so the preference methods, which read
	 * mAppCompatPreferenceActivity, need the other constructor. firstAppNameList must be non-null
	 * here because its length is read at once.
	 */
	public PromoAppsHelper(Context context, AppName[] firstAppNameList) {
		mContext = context;
		mCampaign = "welcome";
		extractAppNameKeyTrack(mContext);
		mCurrentFirstAppIndex = 0;

		mFirstAppNameList = new AppData[firstAppNameList.length];
		for (int i = 0; i < firstAppNameList.length; i++) {
			mFirstAppNameList[i] = appMap.get(firstAppNameList[i]);
		}
	}

	//endregion

	//region PRIVATE METHODS

	void extractAppNameKeyTrack(Context context) {
		// Without a context the key track stays empty, and later referrers then carry no app key.
		if (context == null) {
			return;
		}
		// Runs only while the key track is still the initial empty value, so repeated calls keep
		// the first result or a value set through setAppNameKeyTrack.
		if (mAppNameKeyTrack == "") {
			String[] extractAppNameKey = context.getPackageName().split("\\.");
			// Example: alpha.beta.gamma.delta.epsilon has five parts, so the parts from index 3
			// onward are joined as deltaepsilon.
			if (extractAppNameKey.length > 4) {
				// we might have more than 5 pieces of a name like com.gmc.newyear.fireworks.freelivewallpaper
				for (int i = 0; i < extractAppNameKey.length - 3; i++) {
					mAppNameKeyTrack += extractAppNameKey[i + 3];
				}
			} else {
				// With four or fewer parts the last part is used; for example, a.b.c.wallpaper
				// gives wallpaper.
				mAppNameKeyTrack = extractAppNameKey.length > 0 ? extractAppNameKey[extractAppNameKey.length - 1] : context.getString(R.string.app_name).trim().replace(" ", "").toLowerCase();
			}
			// Any result under five characters, such as an empty key or d from a.b.c.d, is
			// replaced by app_name with its spaces removed and lowercased, so My App becomes
			// myapp.
			if (mAppNameKeyTrack.length() < 5) {
				mAppNameKeyTrack = context.getString(R.string.app_name).trim().replace(" ", "").toLowerCase();
			}
		}
	}

	//endregion

	//region PUBLIC INTERFACE

	public int getCurrentAppIconResource(){
		// These three getters read mCurrentFirstAppIndex, which getCurrentAppLinkKey and
		// addPreferences move, so read the name, summary and icon before asking for the link of
		// the same app.
		return mFirstAppNameList[mCurrentFirstAppIndex].resourceIcon;
	}

	public String getCurrentAppSummary(){
		return mContext.getResources().getString(mFirstAppNameList[mCurrentFirstAppIndex].resourceDescription);
	}

	public String getCurrentAppName(){
		return mContext.getResources().getString(mFirstAppNameList[mCurrentFirstAppIndex].resourceName);
	}

	/**
	 * Returns the key for the app the getters describe now, then selects the next app from the
	 * static counter. Example: with three apps and the counter at 4, a new helper returns entry 0,
	 * raises the counter to 5 and moves to entry 2. Because the counter is shared, a new helper
	 * continues the rotation after its first app instead of going on to entry 1.
	 */
	public String getCurrentAppLinkKey(StoreSettings.Stores store){

		// returns the link of the app shown so far, then moves on to the next one
		int currentAppIndex = mCurrentFirstAppIndex;
		mActivityResumeCount++;
		mCurrentFirstAppIndex = mActivityResumeCount % mFirstAppNameList.length;

		// AMAZON gets packageAmazonName, which for some entries is a web address; every other
		// store gets packageName.
		return store == StoreSettings.Stores.AMAZON ? mFirstAppNameList[currentAppIndex].packageAmazonName : mFirstAppNameList[currentAppIndex].packageName;
	}

	/**
	 * Hands out the first list in order, then the second list if there is one, then mAppNORLANOWeb
	 * once, and then starts again. Example: three first apps and two second apps give first 0, 1,
	 * 2, second 0, 1, the fallback, and then first 0 again.
	 */
	public AppData getNextAppForNORLANOBanner(){

		AppData nextAppData = null;
		mCurrentAppIndex++;

		if (mCurrentAppIndex >= 0) {
			// Indexes past the end of the first list map into the second; for example, index 3
			// with three first apps reads second-list entry 0.
			if (mSecondAppNameList != null && mCurrentAppIndex > mFirstAppNameList.length - 1) {
				nextAppData = mSecondAppNameList[mCurrentAppIndex - mFirstAppNameList.length];
				// Only the last second-list entry falls through to the reset below, and it is
				// still returned.
				if (mCurrentAppIndex < mFirstAppNameList.length + mSecondAppNameList.length - 1) {
					return nextAppData;
				}
			} else {
				nextAppData = mFirstAppNameList[mCurrentAppIndex];
				// When a second list exists the walk continues into it, so the reset here happens
				// only on the last first-list entry when there is no second list.
				if (mCurrentAppIndex < mFirstAppNameList.length - 1 || mSecondAppNameList != null) {
					return nextAppData;
				}
			}

			// After the next increment this becomes -1, which fails the >= 0 test and selects
			// mAppNORLANOWeb. Setting it to -1 instead would restart the walk at index 0.
			mCurrentAppIndex = -2; // we're done with the lists, show the default ads from NORLANO Web

		} else {
			// Reached only at -1, right after the -2 reset; the index stays -1, so the next call
			// increments it to 0 and restarts at first-list entry 0.
			nextAppData = mAppNORLANOWeb;
		}

		return nextAppData;
	}

	public void setCampaign(String campaign) {
		mCampaign = campaign;
	}

	public void setGooglePlayTrackTrail(String trail) {
		mGooglePlayTrackTrail = trail;
	}

	public void setAppNameKeyTrack(String appnamekey) {
		mAppNameKeyTrack = appnamekey;
	}

	public String getGooglePlayTrackTrail(){
		// Uses mCampaign, so a setCampaign call changes the trails built afterwards.
		return getGooglePlayTrackTrail(mCampaign);
	}

	/**
	 * Rebuilds the stored trail on each call and replaces anything set through
	 * setGooglePlayTrackTrail. The text is percent-encoded so it can sit inside a store URL: %3D
	 * is =, %26 is &, and %2520 encodes %20, a space, a second time. Example: with the key de and
	 * the campaign welcome, the decoded referrer carries utm_source with the key appended,
	 * utm_medium=banner and utm_campaign=welcome.
	 */
	public String getGooglePlayTrackTrail(String campaign){
		mGooglePlayTrackTrail = "&referrer=utm_source%3Dpromoapps%2520";
		mGooglePlayTrackTrail = mGooglePlayTrackTrail + mAppNameKeyTrack + "%26utm_medium%3Dbanner%26utm_campaign%3D" + campaign;
		return mGooglePlayTrackTrail;
	}

	//endregion

	//region PREFERENCES

	public boolean checkClick(String keyPref) {
		// Returns true when keyPref equals the key text of any entry, searching the first list and
		// then the second; the second list is read only when the first list has no match, and it
		// must then be non-null.
		boolean found = false;
		for (int i = 0; i < mFirstAppNameList.length; i++) {
			if (keyPref.equals(mAppCompatPreferenceActivity.getResources().getString(mFirstAppNameList[i].resourcePrefKey))) {
				found = true;
				break;
			}
		}

		if (!found) {
			for (int i = 0; i < mSecondAppNameList.length; i++) {
				if (keyPref.equals(mAppCompatPreferenceActivity.getResources().getString(mSecondAppNameList[i].resourcePrefKey))) {
					found = true;
					break;
				}
			}
		}
		return found;
	}

	/**
	 * Same search as checkClick, returning the AMAZON or default package of the matching entry; an
	 * empty string means no entry matched.
	 */
	public String getPackage(StoreSettings.Stores store, String name) {
		boolean found = false;
		String packageName = "";
		for (int i = 0; i < mFirstAppNameList.length; i++) {
			if (name.equals(mAppCompatPreferenceActivity.getResources().getString(mFirstAppNameList[i].resourcePrefKey))) {
				packageName = store == StoreSettings.Stores.AMAZON ? mFirstAppNameList[i].packageAmazonName : mFirstAppNameList[i].packageName;
				found = true;
				break;
			}
		}
		if (!found) {
			for (int i = 0; i < mSecondAppNameList.length; i++) {
				if (name.equals(mAppCompatPreferenceActivity.getResources().getString(mSecondAppNameList[i].resourcePrefKey))) {
					packageName = store == StoreSettings.Stores.AMAZON ? mSecondAppNameList[i].packageAmazonName : mSecondAppNameList[i].packageName;
					break;
				}
			}
		}
		return packageName;
	}

	public void getPreferences(){
		// HashMap order is not specified, so the slots of mFeaturedAppsPreferences follow no fixed
		// order; addPreferences relies only on each record's preferenceIcon.
		Object[] appArray = appMap.values().toArray();
		int count = 0;

		// The first pass sizes the array by the entries that have a key, whether or not the screen
		// has a matching row.
		for (int j = 0; j < appArray.length; j++) {
			if (((AppData)appArray[j]).resourcePrefKey != -1) {
				count++;
			}
		}

		mFeaturedAppsPreferences = new Icon[count];
		count = 0;

		for (int j = 0; j < appArray.length; j++) {
			// An exception for one entry, such as a row that is not an Icon, skips that entry and
			// leaves its preferenceIcon unchanged.
			try {
				AppData appData = (AppData) appArray[j];
				if (appData.resourcePrefKey != -1) {
					mFeaturedAppsPreferences[count] = (Icon) mAppCompatPreferenceActivity.findPreference(mAppCompatPreferenceActivity.getResources().getString(appData.resourcePrefKey));
					// Set even when findPreference returned null; count moves only for a found
					// row, so the next found row fills the same slot.
					appData.preferenceIcon = mFeaturedAppsPreferences[count];
					if (mFeaturedAppsPreferences[count] != null) {
						count++;
					}
				}
			} catch (Exception e) {
			}
		}
	}

	public void addPreferences(boolean onPlayClick){

		// When the screen has no category with this key, nothing happens and the counter stays
		// unchanged.
		PreferenceCategory promoAppsCat = (PreferenceCategory) mAppCompatPreferenceActivity.findPreference(mAppCompatPreferenceActivity.getResources().getString(R.string.pref_cat_morelws_locked));
		if (promoAppsCat != null) {

			// A call not caused by a play click steps the counter back by one, so the pair shown
			// last time appears again and only play clicks move the rotation on. Example: on
			// resume the counter goes from 1 to 0, entry 0 of each list is shown, and the counter
			// returns to 1; a play click at 1 shows entry 1 and leaves 2. At 0 the clamp keeps the
			// first call at entry 0.
			if (!onPlayClick) {
				mPreferencesResumeCount--;
				if (mPreferencesResumeCount < 0) {
					mPreferencesResumeCount = 0;
				}
			}

			try {
				// Clearing first leaves the category with at most one app from each list; failures
				// here and in the adds below are ignored.
				promoAppsCat.removeAll();
			}catch (Exception e){}

			// Both lists use the same counter, each taken modulo its own length: at counter 4,
			// three first apps give entry 1 and two second apps give entry 0. preferenceIcon comes
			// from getPreferences and stays null if that method has not run.
			mCurrentFirstAppIndex = mPreferencesResumeCount % mFirstAppNameList.length;
			try {
				promoAppsCat.addPreference(mFirstAppNameList[mCurrentFirstAppIndex].preferenceIcon);
			}catch (Exception e){}

			mCurrentSecondAppIndex = mPreferencesResumeCount % mSecondAppNameList.length;
			try {
				promoAppsCat.addPreference(mSecondAppNameList[mCurrentSecondAppIndex].preferenceIcon);
			}catch (Exception e){}

			// Raised after showing, so the next play click shows the following pair, while the
			// next resume, after its decrement, repeats this one.
			mPreferencesResumeCount++;
		}
	}

	public void removePreferences(){
		// Empties the category and then removes it from the preference screen; any failure in
		// either step is ignored.
		PreferenceCategory promoAppsCat = (PreferenceCategory) mAppCompatPreferenceActivity.findPreference(mAppCompatPreferenceActivity.getResources().getString(R.string.pref_cat_morelws_locked));

		if (promoAppsCat != null) {
			try {
				promoAppsCat.removeAll();
				mAppCompatPreferenceActivity.getPreferenceScreen().removePreference(promoAppsCat);
			}catch (Exception e){}
		}
	}

	//endregion


	//region EVENTS

	public void onBannerClick(AppData appData){
		String packageName = appData.packageName;
		// A null package, as in mAppNORLANOWeb, opens the web page through ACTION_VIEW; a failure
		// to start that activity is ignored.
		if (packageName == null) {
			try {
				Uri uri = Uri.parse("http://www.promoapps.example/apps");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				mContext.startActivity(intent);
			} catch (Exception e) {
			}
		} else {
			// Banner clicks tag the campaign with b_, so welcome becomes b_welcome in
			// utm_campaign.
			StoreSettings.openStore(mContext, packageName, getGooglePlayTrackTrail("b_" + mCampaign));
		}
	}
	//endregion
}
