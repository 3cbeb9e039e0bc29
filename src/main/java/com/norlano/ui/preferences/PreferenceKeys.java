package com.norlano.ui.preferences;

/**
 * This class contains all <code>Preference Keys</code>.
 */
public class PreferenceKeys {
    /**
     * Key names under which values are saved in shared preferences; changing a string makes values
     * already stored under the old name unreachable.
     */
    public final static String PREF_REGION = "pref_region";
    public final static String PREF_REGION_NEXT_CHECK_TIME = "pref_regionnextchecktime";
    public final static String PREF_VERSION = "pref_version";
    public final static String PREF_AD_CONSENT_COLLECTED = "pref_adconsentcollected";
    public final static String PREF_AD_PERSONAL = "pref_adpersonal";
    public final static String PREF_PREVIEW_IS_LAUNCHED = "pref_previewislaunched";

    public final static String UNKNOWN = "UNKNOWN";
    public static final String PREF_KEY_NO_SO_MORE = "nosomore";
    public static final String PREF_KEY_LAUNCH_LOADING_DIALOG = "launchloadingdialog";
    public static final String PREF_KEY_LAUNCH_INSTALL_DIALOG = "launchinstalldialog";

    // keys de para el control del g+1
    public static final String PREF_KEY_REMOVE_GPLUS = "remove_gplus_features"; // config para eliminar las funciones del g+1
    public static final String PREF_KEY_PLUSONE_CLICKED = "plusone_clicked"; // indica si el g+1 ha sido presionado

}
