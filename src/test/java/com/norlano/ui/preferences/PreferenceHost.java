package com.norlano.ui.preferences;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Test host: a preference screen built in code in the package's preference file, as a preference
 * file would declare it; and a tap on a row of any preference activity's list.
 */
public class PreferenceHost extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getPreferenceManager().setSharedPreferencesName(getPackageName());
        setPreferenceScreen(getPreferenceManager().createPreferenceScreen(this));
    }

    /** Adds a preference to the screen; its value is read as when a file adds it. */
    public <P extends Preference> P add(P preference) {
        getPreferenceScreen().addPreference(preference);
        idle();
        return preference;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row of the preference with this key, as a user does. */
    public static void click(PreferenceActivity activity, String key) {
        idle();
        ListView list = activity.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) {
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                idle();
                return;
            }
        }
        fail("no row " + key);
    }
}
