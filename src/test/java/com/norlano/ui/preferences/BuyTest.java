/*
 * Builds Buy and Icon preferences from attribute sets and adds them to a PreferenceHost screen. It
 * then inflates their rows through getView to check the title or summary, the price text and the
 * icon's source drawable. The Buy test also shows that a price set after binding reaches the row
 * that was already returned.
 */
package com.norlano.ui.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlano.ui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Buy and Icon rows as a preference file declares them: icon, title, summary and price. */
@RunWith(RobolectricTestRunner.class)
public class BuyTest {

    PreferenceHost host;

    @Before
    public void setUp() {
        host = Robolectric.setupActivity(PreferenceHost.class);
    }

    /**
     * getView with no convertView inflates a fresh row from the preference's layout into the
     * host's list.
     */
    View bind(Buy preference) {
        return preference.getView(null, host.getListView());
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void buyShowsItsIconAndThePriceSetBeforeOrAfterBinding() {
        Buy buy = host.add(new Buy(host, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.key, "buy")
                .addAttribute(android.R.attr.layout, "@layout/aui_pref_icon")
                .addAttribute(android.R.attr.src, "@drawable/logo")
                .addAttribute(android.R.attr.title, "Full version").build()));
        buy.setPrice("$1.99");
        View row = bind(buy);
        assertEquals("Full version", text(row, android.R.id.title));
        assertEquals("$1.99", text(row, R.id.textViewPrice));
        ImageView image = row.findViewById(R.id.imageViewPreferences);
        // shadowOf on the drawable reports the resource id it was loaded from, which ties the
        // image to the src attribute.
        assertEquals(R.drawable.logo, shadowOf(image.getDrawable()).getCreatedFromResId());

        // The row is not rebound here, yet the new price appears in it, so Buy must update the
        // price view it already bound.
        buy.setPrice("$0.99");
        assertEquals("$0.99", text(row, R.id.textViewPrice));
    }

    @Test
    public void iconIsTheIconRowWithoutAPrice() {
        Icon icon = host.add(new Icon(host, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.key, "app")
                .addAttribute(android.R.attr.src, "@drawable/ic_app_hearts")
                .addAttribute(android.R.attr.summary, "Hearts live wallpaper").build()));
        View row = bind(icon);
        assertEquals("Hearts live wallpaper", text(row, android.R.id.summary));
        // Icon has no price of its own, so the price field in its row stays empty.
        assertEquals("", text(row, R.id.textViewPrice));
        ImageView image = row.findViewById(R.id.imageViewPreferences);
        assertNotNull(image);
        assertEquals(R.drawable.ic_app_hearts, shadowOf(image.getDrawable()).getCreatedFromResId());
    }
}
