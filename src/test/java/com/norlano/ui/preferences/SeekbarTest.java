/*
 * Builds Seekbar preferences keyed level with range 10 to 50 and default 40. It opens the slider
 * dialog through the host and checks how the SeekBar's progress maps to the shown label and the
 * stored int. Progress runs from zero, so the stored value is progress plus the minimum. The
 * static close() helper taps a dialog button and idles, and the other preference tests use it too.
 * A separate test covers the static updateColor bitmap helper.
 */
package com.norlano.ui.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norlano.ui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Seekbar as a preference file declares it: the slider dialog stores on OK, keeps on cancel. */
@RunWith(RobolectricTestRunner.class)
public class SeekbarTest {

    PreferenceHost host;
    SharedPreferences prefs;

    @Before
    public void setUp() {
        host = Robolectric.setupActivity(PreferenceHost.class);
        prefs = host.getSharedPreferences(host.getPackageName(), 0);
    }

    /**
     * The color flag chooses the colour-swatch form of the dialog instead of the message form.
     */
    Seekbar add(boolean color) {
        return host.add(new Seekbar(host, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.key, "level")
                .addAttribute(android.R.attr.defaultValue, "40")
                .addAttribute(android.R.attr.dialogMessage, "How much?")
                .addAttribute(R.attr.aui_minValue, "10")
                .addAttribute(R.attr.aui_maxValue, "50")
                .addAttribute(R.attr.aui_displayColor, color ? "true" : "false").build()));
    }

    static void close(AlertDialog dialog, int button) {
        // Idling lets the click's dismissal and preference write finish before the caller asserts.
        dialog.getButton(button).performClick();
        PreferenceHost.idle();
    }

    @Test
    public void theDialogStoresTheValueOnOkAndKeepsItOnCancel() {
        Seekbar seekbar = add(false);
        PreferenceHost.click(host, "level");
        AlertDialog dialog = (AlertDialog) seekbar.getDialog();
        SeekBar bar = dialog.findViewById(R.id.seek_bar);
        TextView value = dialog.findViewById(R.id.current_value);
        assertEquals("How much?", ((TextView) dialog.findViewById(R.id.dialogMessage)).getText().toString());
        // Max is 50 - 10 = 40, and the default 40 sits at progress 40 - 10 = 30; the label shows
        // the value followed by a percent sign.
        assertEquals(40, bar.getMax());
        assertEquals(30, bar.getProgress());
        assertEquals("40%", value.getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.color_view).getVisibility());

        bar.setProgress(5);
        // Progress 5 shows value 5 + 10 = 15 while the dialog is open, before anything is stored.
        assertEquals("15%", value.getText().toString());
        close(dialog, AlertDialog.BUTTON_NEGATIVE);
        assertFalse(prefs.contains("level"));

        PreferenceHost.click(host, "level");
        dialog = (AlertDialog) seekbar.getDialog();
        bar = dialog.findViewById(R.id.seek_bar);
        // Reopened after cancel, the bar starts from the default again, not from the cancelled 5.
        assertEquals(30, bar.getProgress());
        bar.setProgress(20);
        close(dialog, AlertDialog.BUTTON_POSITIVE);
        // Progress 20 stores 20 + 10 = 30.
        assertEquals(30, prefs.getInt("level", -1));
    }

    @Test
    public void theColorSliderShowsTheColorOfTheValue() {
        Seekbar seekbar = add(true);
        PreferenceHost.click(host, "level");
        AlertDialog dialog = (AlertDialog) seekbar.getDialog();
        View swatch = dialog.findViewById(R.id.color_view);
        // In colour mode the message is hidden.
        assertEquals(View.GONE, dialog.findViewById(R.id.dialogMessage).getVisibility());
        assertEquals(Seekbar.colorRange[40], ((ColorDrawable) swatch.getBackground()).getColor());
        ((SeekBar) dialog.findViewById(R.id.seek_bar)).setProgress(7);
        // In colour mode the label has no percent sign: progress 7 reads 7 + 10 = 17, the value
        // stored on OK.
        assertEquals("17", ((TextView) dialog.findViewById(R.id.current_value)).getText().toString());
        assertEquals(Seekbar.colorRange[7], ((ColorDrawable) swatch.getBackground()).getColor());
        close(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals(17, prefs.getInt("level", -1));
        assertFalse(dialog.isShowing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void updateColorRecolorsTheWholeImage() {
        // NATIVE graphics mode gives real pixel data for createBitmap, eraseColor and getPixel.
        Bitmap image = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.rgb(200, 100, 50));
        // same hue as the reference at half the brightness: every channel halves
        Bitmap recolored = Seekbar.updateColor(image, new int[]{200, 100, 50}, 0, 0, 1f, 0.5f);
        // Sampled near two opposite corners to show that no region of the image is left unchanged.
        assertEquals(Color.rgb(100, 50, 25), recolored.getPixel(10, 10));
        assertEquals(Color.rgb(100, 50, 25), recolored.getPixel(290, 290));
    }
}
