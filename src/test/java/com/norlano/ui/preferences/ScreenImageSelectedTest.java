/*
 * Builds a ScreenImageSelected keyed scene with default 1. It checks that the summary and the
 * preview image follow the stored value, first at the default and then after another value is
 * written. The summary joins the matching entries of the primary and secondary arrays through the
 * %s (%s) format.
 */
package com.norlano.ui.preferences;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.norlano.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** ScreenImageSelected as a preference file declares it: summary and preview follow the stored value. */
@RunWith(RobolectricTestRunner.class)
public class ScreenImageSelectedTest {

    @Test
    public void summaryAndPreviewFollowTheStoredValue() {
        PreferenceHost host = Robolectric.setupActivity(PreferenceHost.class);
        ScreenImageSelected preference = new ScreenImageSelected(host, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.key, "scene")
                .addAttribute(android.R.attr.defaultValue, "1")
                .addAttribute(R.attr.aui_imageKeys, "@array/entryvalues_list_preference_amount")
                .addAttribute(R.attr.aui_summaryFormat, "%s (%s)")
                .addAttribute(R.attr.aui_summaryValuesPrimary, "@array/entries_list_preference")
                .addAttribute(R.attr.aui_summaryValuesSecondary, "@array/entries_list_preference_amount").build());
        // there is no drawable array among the program's resources: the images are put in here
        preference.mResourcesMap.put("1", R.drawable.ic_app_hearts);
        // Only values 1 and 3 are mapped, the two values this test stores.
        preference.mResourcesMap.put("3", R.drawable.ic_app_sparks);
        host.add(preference);
        PreferenceHost.click(host, "scene");
        // The default 1 gives Purple from the primary array and Some from the secondary array.
        assertEquals("Purple (Some)", preference.getSummary().toString());
        assertEquals(R.drawable.ic_app_hearts, shadowOf(preference.mPreviewImageView.getDrawable()).getCreatedFromResId());

        // Written through the preference's own editor, so it goes to the file the preference
        // reads; refresh() then makes the preference reread the value.
        preference.getEditor().putString("scene", "3").commit();
        preference.refresh();
        assertEquals("Orange (Changing)", preference.getSummary().toString());
        assertEquals(R.drawable.ic_app_sparks, shadowOf(preference.mPreviewImageView.getDrawable()).getCreatedFromResId());
    }
}
