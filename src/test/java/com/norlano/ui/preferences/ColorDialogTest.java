/*
 * Adds a ColorDialog keyed tint with default 0.5 to a PreferenceHost, opens its dialog by tapping
 * the row, and drives the colour wheel with a synthetic touch. Expected colours come from
 * ColorDialog.interpColor over the WHEEL stops at the stored fraction. They are compared with a
 * pixel read from the preview bitmap, which NATIVE graphics mode renders for real. OK is checked
 * to store the picked fraction and recolour the preview; cancel is checked to write nothing.
 */
package com.norlano.ui.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** ColorDialog as a preference file declares it: the wheel stores the hue on OK, keeps it on cancel. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ColorDialogTest {

    /**
     * Gradient stops passed to interpColor to compute the colour expected at a given fraction of
     * the ring.
     */
    static final int[] WHEEL = {0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF, 0xFF0000FF, 0xFFFF00FF, 0xFFFF0000};

    PreferenceHost host;
    SharedPreferences prefs;
    ColorDialog preference;

    @Before
    public void setUp() {
        host = Robolectric.setupActivity(PreferenceHost.class);
        // The same file the host's preference manager uses, since PreferenceHost.onCreate names it
        // after the package; mode 0 is private.
        prefs = host.getSharedPreferences(host.getPackageName(), 0);
        preference = host.add(new ColorDialog(host, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.key, "tint")
                .addAttribute(android.R.attr.defaultValue, "0.5").build()));
    }

    int previewColor() {
        // Reads the pixel at (64, 64) of the bitmap behind the preview image.
        return ((BitmapDrawable) preference.mPreviewImageView.getDrawable()).getBitmap().getPixel(64, 64);
    }

    static View wheel(View view) {
        // Matched by simple class name in a depth-first walk of the view tree; returns the first
        // match, or null if there is none.
        if (view.getClass().getSimpleName().equals("ColorPickerView")) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = wheel(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Touches the wheel straight below its centre: a quarter turn, between yellow and green. */
    AlertDialog pickQuarterTurn() {
        PreferenceHost.click(host, "tint");
        AlertDialog dialog = (AlertDialog) preference.getDialog();
        View wheel = wheel(dialog.getWindow().getDecorView());
        // the ring is drawn half a stroke left of the middle and half the bottom margin down
        float half = ColorDialog.dipToPixels(host, 12);
        float x = wheel.getRootView().getWidth() / 2f - half;
        float y = ColorDialog.dipToPixels(host, 128) + half + 100;
        // DOWN then UP at the same point and time makes a tap; the picker takes the fraction from
        // where the touch lands.
        long now = SystemClock.uptimeMillis();
        wheel.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        wheel.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        return dialog;
    }

    @Test
    public void theWheelStoresThePickedHueOnOkAndThePreviewFollows() {
        PreferenceHost.click(host, "tint");
        assertEquals(ColorDialog.interpColor(WHEEL, 0.5f), previewColor());
        // Closed with cancel so that pickQuarterTurn can open the dialog afresh.
        SeekbarTest.close((AlertDialog) preference.getDialog(), AlertDialog.BUTTON_NEGATIVE);

        AlertDialog dialog = pickQuarterTurn();
        SeekbarTest.close(dialog, AlertDialog.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        // The tolerance of 0.001 allows for float rounding between the touch position and the
        // stored fraction.
        assertEquals(0.25f, prefs.getFloat("tint", -1), 0.001f);
        assertEquals(ColorDialog.interpColor(WHEEL, 0.25f), previewColor());
    }

    @Test
    public void cancelKeepsTheStoredHue() {
        SeekbarTest.close(pickQuarterTurn(), AlertDialog.BUTTON_NEGATIVE);
        // Cancel wrote nothing, so the preview still shows the default fraction of 0.5.
        assertFalse(prefs.contains("tint"));
        assertEquals(ColorDialog.interpColor(WHEEL, 0.5f), previewColor());
    }
}
