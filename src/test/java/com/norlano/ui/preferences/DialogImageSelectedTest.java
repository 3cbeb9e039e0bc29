/*
 * Builds a DialogImageSelected keyed scene with default 1, whose labels and values come from the
 * list arrays. setResources then maps each value key to a drawable before the preference is added.
 * Tapping a list item in the dialog is checked to store the value at once and to move the summary
 * and the preview image with it. Cancelling is checked to leave all three unchanged.
 */
package com.norlano.ui.preferences;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import com.norlano.ui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** DialogImageSelected as a preference file declares it: the list stores on a pick, preview and summary follow. */
@RunWith(RobolectricTestRunner.class)
public class DialogImageSelectedTest {

    /**
     * Parallel to IMAGES: KEYS[i] selects IMAGES[i], so value 1 shows ic_app_flowers and value 3
     * shows ic_app_weather.
     */
    static final String[] KEYS = {"0", "1", "2", "3", "4", "5"};
    static final int[] IMAGES = {R.drawable.ic_app_hearts, R.drawable.ic_app_flowers, R.drawable.ic_app_sparks,
            R.drawable.ic_app_weather, R.drawable.ic_app_fireworks, R.drawable.logo};

    PreferenceHost host;
    DialogImageSelected preference;

    @Before
    public void setUp() {
        host = Robolectric.setupActivity(PreferenceHost.class);
        preference = new DialogImageSelected(host, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.key, "scene")
                .addAttribute(android.R.attr.defaultValue, "1")
                .addAttribute(android.R.attr.entries, "@array/entries_list_preference")
                .addAttribute(android.R.attr.entryValues, "@array/entryvalues_list_preference")
                .addAttribute(R.attr.aui_imageKeys, "@array/entryvalues_list_preference").build());
        preference.setResources(KEYS, IMAGES);
        host.add(preference);
    }

    int image() {
        return shadowOf(preference.mPreviewImageView.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aPickIsStoredAndThePreviewAndSummaryFollow() {
        PreferenceHost.click(host, "scene");
        assertEquals("Purple", preference.getSummary().toString());
        assertEquals(R.drawable.ic_app_flowers, image());

        AlertDialog dialog = (AlertDialog) preference.getDialog();
        ListView list = dialog.getListView();
        // Clicks the fourth row, with position and id 3; a single pick stores the value without an
        // OK button.
        list.performItemClick(list.getAdapter().getView(3, null, list), 3, 3);
        PreferenceHost.idle();
        // Read through the host's preference manager, which uses the package-named file set in
        // PreferenceHost.
        assertEquals("3", host.getPreferenceManager().getSharedPreferences().getString("scene", null));
        assertEquals("Orange", preference.getSummary().toString());
        assertEquals(R.drawable.ic_app_weather, image());
    }

    @Test
    public void cancelKeepsTheValue() {
        PreferenceHost.click(host, "scene");
        SeekbarTest.close((AlertDialog) preference.getDialog(), AlertDialog.BUTTON_NEGATIVE);
        // getValue still returns the default 1 after cancel.
        assertEquals("1", preference.getValue());
        assertEquals("Purple", preference.getSummary().toString());
        assertEquals(R.drawable.ic_app_flowers, image());
    }
}
