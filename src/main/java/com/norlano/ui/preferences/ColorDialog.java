/*
 * A preference that saves a position on a color ring as a float between 0 and 1, rather than the
 * color itself. The dialog shows a ring view; touching it maps the touch angle to that fraction,
 * and the color comes from interpColor over the colors table. Closing with OK saves the fraction
 * and redraws a square preview in the row's widget frame. onBindView must create the preview view
 * first, because changePreferenceColorImage draws into it.
 */
package com.norlano.ui.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Displays a color picker
 */
public class ColorDialog extends DialogPreference {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    /**
     * The row view from the latest bind; setPreviewColor needs it to find the widget frame.
     */
    View mView;
    ImageView mImageView;
    ImageView mPreviewImageView;
    /**
     * Fraction used when nothing is saved yet.
     */
    float mDefaultValue;
    /**
     * Color under the finger at the last touch release. It stays 0 until the first release, and
     * onDialogClosed uses that to skip saving.
     */
    private int color = 0;
    /**
     * Color of the saved fraction; the picker draws it as the outer disc so the old choice shows
     * behind the new one.
     */
    private int lastColor = 0;

    /**
     * Fraction of the latest touch; this, not the color, is what gets saved.
     */
    private float mUnit = 0;

    private OnColorChangedListener dialogColorChangedListener = null;

    private final int[] colors = {
            // The following turn out to match the HTML colors...
            0xFFFF0000,
            0xFFFFFF00,
            0xFF00FF00,
            0xFF00FFFF,
            0xFF0000FF,
            0xFFFF00FF,
            0xFFFF0000
    };

    public interface OnColorChangedListener {
        void colorChanged(int color);
    }

    static final boolean DEBUG = false;

    // Interpolate just one of the 8 bits worth of ARGB value
    private static int ave(int a, int b, float q) {
        // Linear blend of one channel: a=0, b=255, q=0.5 gives 0+round(127.5)=128.
        return a + Math.round(q * (b - a));
    }

    /**
     * Scales by display density; on a density of 2, 128 dp gives 256 px.
     */
    public static float dipToPixels(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    /**
     * Color interpolating function.
     * Return a color one portion "unit" between colors[0] and colors[1],
     * colors[1] and colors[2], etc...
     */
    public static int interpColor(int[] colors, float unit) {
        // Fractions outside [0,1] are clamped to the first or last entry.
        if (unit <= 0) {
            return colors[0];
        }
        if (unit >= 1) {
            return colors[colors.length - 1];
        }

        // Spreads the fraction over length-1 segments. With 7 colors and unit 0.25, p is 1.5, so i
        // is 1 and the result lies halfway between colors[1] and colors[2].
        float p = unit * (colors.length - 1);
        int i = (int) p;
        p -= i;

        // Now p is just the fractional part [0...1) and i is the index
        int c0 = colors[i];
        int c1 = colors[i + 1];
        int a = ave(Color.alpha(c0), Color.alpha(c1), p);
        int r = ave(Color.red(c0), Color.red(c1), p);
        int g = ave(Color.green(c0), Color.green(c1), p);
        int b = ave(Color.blue(c0), Color.blue(c1), p);

        return Color.argb(a, r, g, b);
    }

    public ColorDialog(Context context, AttributeSet attrs) {
        super(context, attrs);

        // If reading the default as a float throws, the attribute is read as a string resource and
        // its text is parsed. Float.valueOf throws on text that is not a number.
        try {
            mDefaultValue = attrs.getAttributeFloatValue(ANDROID_NS, "defaultValue", 0);
        } catch (Exception e) {
            mDefaultValue = Float.valueOf(context.getString(attrs.getAttributeResourceValue(ANDROID_NS, "defaultValue", 0)));
        }
    }

    private class ColorPickerView extends View {
        private Paint paint = null;
        private Paint centerPaint = null;
        /**
         * These pixel values are replaced by dp-based ones in the constructor.
         */
        private int CENTER_X = 200;
        private int CENTER_Y = 200;
        private int CENTER_RADIUS = 64;
        private int BOTTOM_MARGIN = 50;
        private boolean trackingCenter = false;

        /**
         * The center paint starts with the passed color, so the inner disc shows the saved choice
         * before any touch.
         */
        ColorPickerView(Context c, OnColorChangedListener l, int color) {
            super(c);
            CENTER_X = (int) dipToPixels(getContext(), 128);
            CENTER_Y = (int) dipToPixels(getContext(), 128);
            CENTER_RADIUS = (int) dipToPixels(getContext(), 32);
            BOTTOM_MARGIN = (int) dipToPixels(getContext(), 24);

            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // A sweep centered at the origin matches onDraw, which moves the origin to the ring's
            // center before drawing.
            paint.setShader(new SweepGradient(0, 0, colors, null));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth((int) dipToPixels(getContext(), 24));

            centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            centerPaint.setColor(color);
            centerPaint.setStrokeWidth(5);
        }

        /** The x the ring is drawn around: the root view's middle, less half a stroke. */
        private int ringCenterX() {
            return this.getRootView().getWidth() / 2 - (int) (paint.getStrokeWidth() / 2);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int justified_center_x = ringCenterX();
            // Inner radius is CENTER_X less one stroke width, which keeps the stroked ring inside
            // the view.
            float r = CENTER_X - paint.getStrokeWidth() * 1.0f;

            // Centers on the root view width; onTouchEvent takes its angles around the same center.
            canvas.translate(justified_center_x, CENTER_Y + (BOTTOM_MARGIN / 2));
            canvas.drawOval(new RectF(-r, -r, r, r), paint);

            // Briefly switches the paint to lastColor to draw the larger disc, then restores the
            // live color for the inner disc.
            int oldColor = centerPaint.getColor();

            centerPaint.setColor(lastColor);

            canvas.drawCircle(0, 0, CENTER_RADIUS * 1.5f, centerPaint);

            centerPaint.setColor(oldColor);

            canvas.drawCircle(0, 0, CENTER_RADIUS, centerPaint);

            if (trackingCenter) {
                int c = centerPaint.getColor();
                centerPaint.setStyle(Paint.Style.STROKE);

                centerPaint.setAlpha(0x80);
                canvas.drawCircle(0, 0,
                        CENTER_RADIUS + centerPaint.getStrokeWidth(),
                        centerPaint);

                centerPaint.setStyle(Paint.Style.FILL);
                centerPaint.setColor(c);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The root width is 0 before the first layout, so a width of two radii plus two
            // margins is used instead.
            int currentWidth = this.getRootView().getWidth();
            if (currentWidth == 0) {
                currentWidth = CENTER_X * 2 + BOTTOM_MARGIN * 2;
            }
            // Height is two radii plus one margin, so at 128 dp and 24 dp it is 280 dp.
            setMeasuredDimension(currentWidth, CENTER_Y * 2 + (BOTTOM_MARGIN));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Uses the same center as the translate in onDraw, so touch angles line up with the
            // drawn ring.
            float x = event.getX() - ringCenterX();
            float y = event.getY() - (CENTER_Y + (BOTTOM_MARGIN / 2));

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    // atan2 gives -π to π, and dividing by 2π gives -0.5 to 0.5. Negative values
                    // are shifted up by 1. A touch straight below the center gives π/2, so 0.25.
                    float angle = (float) Math.atan2(y, x);
                    float unit = (float) (angle / (2 * Math.PI));
                    if (unit < 0) {
                        unit += 1;
                    }
                    mUnit = unit;
                    centerPaint.setColor(interpColor(colors, unit));
                    invalidate();

                    break;
                case MotionEvent.ACTION_UP:
                    // The color is only taken on release; move events just update the preview disc
                    // and mUnit.
                    color = centerPaint.getColor();
                    break;
                default:
                	break;
            }
            return true;
        }
    }

    /**
     * A new ImageView is created on every bind, so a color filter set while the preference was
     * disabled does not carry over.
     */
    private void setPreviewColor() {
        if (mView == null) {
            return;
        }

        mPreviewImageView = new ImageView(getContext());

        LinearLayout widgetFrameView = mView.findViewById(android.R.id.widget_frame);
        if (widgetFrameView == null) {
            return;
        }
        widgetFrameView.setVisibility(View.VISIBLE);
        int width = (int) dipToPixels(getContext(), 48);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, width);
        mPreviewImageView.setLayoutParams(params);

        // Clears the frame so repeated binds don't stack previews.
        int count = widgetFrameView.getChildCount();
        if (count > 0) {
            widgetFrameView.removeViews(0, count);
        }
        widgetFrameView.addView(mPreviewImageView);
        widgetFrameView.setMinimumWidth(0);    // remove min width constraint
    }

    /**
     * Used to fill the imageview with the current selected color
     */
    void changePreferenceColorImage() {
        // Reads the saved fraction, or the default, and turns it into the color; the same color
        // becomes lastColor for the picker's outer disc.
        final float unit = getSharedPreferences().getFloat(getKey(), mDefaultValue);
        int previewColor = interpColor(colors, unit);
        lastColor = previewColor;
        // The bitmap is 128 pixels wide, not dp, and the ImageView scales it into its 48 dp box.
        int width = 128;
        Bitmap image = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        Paint paint = new Paint();
        paint.setColor(previewColor);

        paint.setAntiAlias(true);

        RectF oval = new RectF(0, 0, width, width);

        float cornerRadius = 8;
        canvas.drawRoundRect(oval, cornerRadius, cornerRadius, paint);

        //Apply alpha to preference when disabled
        if (!isEnabled()) {

            // Builds a white with alpha 0xDD and draws it over the preview, so a disabled
            // preference looks faded.
            int alpha = 0xDD;
            int maskColor = Color.parseColor("#" + Integer.toHexString(alpha) + "FFFFFF");
            mPreviewImageView.setColorFilter(maskColor, PorterDuff.Mode.SRC_OVER);
        }

        mPreviewImageView.setImageBitmap(image);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        mView = view;
        // Must run before changePreferenceColorImage, which writes into the mPreviewImageView
        // created here.
        setPreviewColor();
        changePreferenceColorImage();
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // Saves only on OK after at least one touch release has set color.
        if (positiveResult && color != 0) {

            persistFloat(mUnit);
            changePreferenceColorImage();

        }
        super.onDialogClosed(positiveResult);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // The ColorPickerView constructor takes this listener; when it fires, it stores the color
        // and redraws the row preview.
        dialogColorChangedListener = new OnColorChangedListener() {
            @Override
            public void colorChanged(int color) {
                ColorDialog.this.color = color;
                changePreferenceColorImage();
            }
        };

        // Opens the picker showing the saved color in its center.
        final float unit = getSharedPreferences().getFloat(getKey(), mDefaultValue);
        int colorToSet = interpColor(colors, unit);

        builder.setView(new ColorPickerView(getContext(), dialogColorChangedListener, colorToSet));

        super.onPrepareDialogBuilder(builder);

    }
}
