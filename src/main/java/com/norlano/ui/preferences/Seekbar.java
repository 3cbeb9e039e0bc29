package com.norlano.ui.preferences;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Build;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norlano.ui.R;

/**
 * Slider preference that stores an int between mMinValue and mMaxValue; with the color display on,
 * the value also indexes colorRange, so the range must stay within that array.
 */
public class Seekbar extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

	public static final String SHARED_PREFS_NAME = "com.norlano.livewallpaper.halloweenworldii";

    private static final int DEFAULT_MAX_VALUE = 100;
    private static final int DEFAULT_MIN_VALUE = 0;
    private static final int DEFAULT_CURRENT_VALUE = 0;

    private static final String PREFERENCE_NS = "http://schemas.android.com/apk/res/com.norlano.ui.preferences.Seekbar";
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private static final String ATTR_MAX_VALUE = "aui_maxValue";
    private static final String ATTR_MIN_VALUE = "aui_minValue";
    private static final String ATTR_DEFAULT_VALUE = "defaultValue";

    private SeekBar mSeekBar;
    private TextView mValueText;

    Context mContext;
    private ImageView mCurrentColorImage;

    private int mMaxValue, mMinValue, mCurrentValue, mDefaultValue;
    private boolean mDisplayPercent, mDisplayColor;

    /**
     *
     * @param context   Context of application this is running on
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public Seekbar(Context context) {
        super(context);
        this.mContext = context;
        getAttributes(null);
    }

    /**
     *
     * @param context   Context of application this is running on
     * @param attrs     AttributeSet containing xml file specifying default values
     */
    public Seekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;

        getAttributes(attrs);
    }

    /**
     *
     * @param context   Context of application this is running on
     * @param attrs     AttributeSet containing xml file specifying default values
     * @param defStyle  Style of this view
     */
    public Seekbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;

        getAttributes(attrs);
    }
    
    /**
     * 
     * @param context  			Context of application this is running on
     * @param attrs     		AttributeSet containing xml file specifying default values
     * @param defStyleAttr  	Style of this view
     * @param defStyleRes  	Style of this view
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public Seekbar(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
    	super(context, attrs, defStyleAttr, defStyleRes);
    	this.mContext = context;
    	
    	getAttributes(attrs);    	
	}

	/**
     * Updates the color of the image.
     *
     * @param image1        Base image to be modified.
     * @param customRGB     Array containing the reference RGB colors [r, g, b] that are used for the reference image
     * @param hue           The index of the desired hue in the colorRange array.
     * @param baseHue       The index (in the colorRange array) for the hue that the source image is calibrated
     *                      to.
     * @param saturation    The desired ratio of saturation where zero is
     *                      completely desaturated, normal saturation would be
     *                      one.
     * @param v             The desired relative brightness of the image.
     * @return a recolored copy of the image
     */
    public static Bitmap updateColor(Bitmap image1, int[] customRGB, int hue, int baseHue,
                               float saturation, float v) {

        int kR;
        int kL;
        int kH;
        int mMax;
        int mLeast;
        int mMid;

        // hue must be a valid index into colorRange; the packed int is split into 0-255 channels,
        // e.g. 0x00C35A1C gives r=0xC3, g=0x5A, b=0x1C.
        int cHueRGB = colorRange[hue];
        int[] cHueRGBBreakdown = new int[3];
        cHueRGBBreakdown[2] = cHueRGB & 0x000000ff;
        cHueRGBBreakdown[1] = (cHueRGB & 0x0000ff00) >> 8;
        cHueRGBBreakdown[0] = (cHueRGB & 0x00ff0000) >> 16;

        int ix = 0;
        int[] newRGBBreakdown = new int[3];
        int[] finalRGBs;
        // When the target hue equals the calibration hue, the reference color itself is the
        // target, so the matrix only rescales brightness and saturation.
        if (baseHue != hue) { // set color to use it as reference for generating filter Array
            newRGBBreakdown[ix++] = cHueRGBBreakdown[0];
            newRGBBreakdown[ix++] = cHueRGBBreakdown[1];
            newRGBBreakdown[ix]  = cHueRGBBreakdown[2];
            finalRGBs = newRGBBreakdown;
        } else {
            finalRGBs = customRGB;
        }

        // Work on a mutable ARGB_8888 copy so the source can be recycled below while the result
        // stays drawable.
        Bitmap b = image1.copy(Bitmap.Config.ARGB_8888, true);
        Canvas newc = new Canvas(b);

        Paint paint1 = new Paint();
        kL = 0;
        kH = 0;
        // Ties keep the earlier index; if all three channels are equal, kL and kH both stay 0 and
        // kR becomes 3, which overruns the three-element arrays.
        for (int k = 0; k < 3; k++) { // lowest and highest channel of the reference color
            if (customRGB[kL] > customRGB[k]) {
                kL = k;
            }
            if (customRGB[kH] < customRGB[k]) {
                kH = k;
            }
        }
        // The indices 0, 1 and 2 sum to 3, so the middle channel is whatever is left, e.g. kL=2
        // and kH=0 give kR=1.
        kR = (3 - kL - kH);
        mMax = customRGB[kH];
        mLeast = customRGB[kL];
        mMid = customRGB[kR];
        // channel order of the reference color, used as the input columns of the matrix
        int srcH = kH, srcL = kL, srcR = kR;

        kL = 0;
        kH = 0;
        for (int k = 0; k < 3; k++) { // lowest and highest channel of the target color
            if (finalRGBs[kL] > finalRGBs[k]) {
                kL = k;
            }
            if (finalRGBs[kH] < finalRGBs[k]) {
                kH = k;
            }
        }
        kR = (3 - kL - kH);
        float[] mat1 = { 0, 0, 0, 0, 0, // Red output
                0, 0, 0, 0, 0, // Green output
                0, 0, 0, 0, 0, // Blue output
                0, 0, 0, 1, 0 // Alpha output
        };


        // Scale from the reference spread to the target spread; a grey reference (mMax == mLeast)
        // divides by zero here.
        float mPercentChangeRGB = (float) (finalRGBs[kH] - finalRGBs[kL]) / (mMax - mLeast);
        // Middle target channel mapped back into reference units; e.g. target (200,100,50) and
        // reference (180,90,30) give a scale of 1, P=round(100-(50-30))=80, and a mid gain of
        // 80/90.
        float P = Math.round((finalRGBs[kR] / mPercentChangeRGB)
                - (finalRGBs[kL] / mPercentChangeRGB - mLeast));

        // A zero middle reference channel divides by zero and yields an infinite or NaN gain.
        mPercentChangeRGB = P / mMid;

        float max = 1.0f * v;
        float least = 1.0f * v;
        float mid = mPercentChangeRGB * v;
        // Each row is an output channel and each column an input channel, so the reference's
        // highest, lowest and middle channels are routed to the target's highest, lowest and
        // middle channels.
        mat1[(kH * 5) + srcH] = max;
        mat1[(kL * 5) + srcL] = least;
        mat1[(kR * 5) + srcR] = mid;

        ColorMatrix cm = new ColorMatrix();
        ColorMatrix s = new ColorMatrix();
        cm.set(mat1);
        s.setSaturation(saturation);
        // Saturation is applied after the channel remap, so it acts on the recolored pixels.
        cm.postConcat(s);

        paint1.setColorFilter(new ColorMatrixColorFilter(cm));
        paint1.setAntiAlias(false);
        newc.saveLayer(0, 0, b.getWidth(), b.getHeight(), null, Canvas.ALL_SAVE_FLAG);

        // draw the image with paint to update to a temporary canvas, then composite it onto the copy
        newc.drawBitmap(image1, 0, 0, paint1);
        newc.restore();
        try {
            // The caller's bitmap is recycled and cannot be used after this call; any failure here
            // is ignored.
            image1.recycle();
        } catch (Exception er) {
        }

        return b;

    }

    @SuppressWarnings("unused")
	public void getAttributes(AttributeSet attrs) {
        // Built in code with no XML attributes, so fall back to the fixed defaults.
        if (attrs == null) {
            getDefaultValues();
            return;
        }
        try {
            String dDef = attrs.getAttributeValue(ANDROID_NS, ATTR_DEFAULT_VALUE);
            // A value starting with "@" is a resource id; its string is looked up and then parsed.
            // Any parse failure leaves mDefaultValue as it was.
            if (dDef != null && dDef.substring(0, 1).equals("@")) {
                dDef = mContext.getString(Integer.valueOf(dDef.substring(1)));
            }
            mDefaultValue = Integer.valueOf(dDef);
        } catch (Exception e) {
        }
        try {
            // Failure to read the styled attributes leaves the fields unchanged, so missing
            // attributes fall back to the defaults passed here.
            TypedArray a = getContext().obtainStyledAttributes(attrs,
                    R.styleable.com_norlano_ui_preferences_Seekbar);
            mMinValue = a
                    .getInt(R.styleable.com_norlano_ui_preferences_Seekbar_aui_minValue, DEFAULT_MIN_VALUE);
            mMaxValue = a
                    .getInt(R.styleable.com_norlano_ui_preferences_Seekbar_aui_maxValue, DEFAULT_MAX_VALUE);
            mDisplayPercent = a
                    .getBoolean(R.styleable.com_norlano_ui_preferences_Seekbar_aui_displayPercent, true);
            mDisplayColor = a
                    .getBoolean(R.styleable.com_norlano_ui_preferences_Seekbar_aui_displayColor, false);
            a.recycle();
        } catch (Exception e) {
        }
    }

    public void getDefaultValues() {
        mMinValue = DEFAULT_MIN_VALUE;
        mMaxValue = DEFAULT_MAX_VALUE;
        mDisplayColor = false;
        mDisplayPercent = true;
        mDefaultValue = DEFAULT_CURRENT_VALUE;
    }

    @Override
    protected View onCreateDialogView() {
        // The stored value is read again each time the dialog opens, so changes that were
        // cancelled are not kept.
        mCurrentValue = getPersistedInt(mDefaultValue);

        final LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.aui_pref_dialog_slider, null);

        if (mDisplayColor) {
            TextView dialogMessage = view.findViewById(R.id.dialogMessage);
            dialogMessage.setVisibility(View.GONE);
        } else {
            TextView dialogMessage = view.findViewById(R.id.dialogMessage);
            dialogMessage.setText(super.getDialogMessage());
        }

        mSeekBar = view.findViewById(R.id.seek_bar);
        // The SeekBar always starts at 0, so its progress is shifted by mMinValue; for example,
        // min 10 and max 50 give a range of 0-40.
        mSeekBar.setMax(mMaxValue - mMinValue);
        mSeekBar.setProgress(mCurrentValue - mMinValue);
        mSeekBar.setOnSeekBarChangeListener(this);

        mValueText = view.findViewById(R.id.current_value);
        if (mDisplayPercent) {
            mValueText.setText(Integer.toString(mCurrentValue) + "%");
        } else {
            mValueText.setText(Integer.toString(mCurrentValue));
        }

        mCurrentColorImage = view.findViewById(R.id.color_view);
        if (!mDisplayColor) {
            mCurrentColorImage.setVisibility(View.GONE);
        } else {
            // The value itself is used as the index here, while onProgressChanged uses progress;
            // the two match only when mMinValue is 0.
            mCurrentColorImage.setBackgroundColor(colorRange[mCurrentValue]);
        }

        return view;
    }

    /**
     * When the dialog is closed, check if we should save to the preference set.
     * @param positiveResult
     */
    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // Cancelling leaves both the stored value and the listeners untouched.
        if (!positiveResult) {
            return;
        }
        if (shouldPersist()) {
            persistInt(mCurrentValue);
        }

        notifyChanged();
    }

    public void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {
        // Progress is moved back into the preference's range; the value is saved only when the
        // dialog is confirmed.
        mCurrentValue = mMinValue + value;

        if (mDisplayColor) {
            mValueText.setText(Integer.toString(mCurrentValue));
            mCurrentColorImage.setBackgroundColor(colorRange[value]);
        } else {
            if (mDisplayPercent) {
                mValueText.setText(Integer.toString(mCurrentValue) + "%");
            } else {
                mValueText.setText(Integer.toString(mCurrentValue));
            }
        }
    }

    public void onStartTrackingTouch(SeekBar seek) {}

    public void onStopTrackingTouch(SeekBar seek) {}

    /**
     * Packed ARGB colors picked by slider index; its length caps the usable maximum of a color
     * preference.
     */
    public static final int[] colorRange = {-3973348, -3972068, -3970788, -3969508, -3968228, -3966948, -3965412,
            -3964132, -3962852, -3961572, -3960292, -3958756, -3957476, -3956196, -3954916, -3953636, -3952100,
            -3950820, -3949540, -3948260, -3947748, -4340964, -4668644, -4996324, -5324004, -5651684, -6044900,
            -6372580, -6700260, -7027940, -7355620, -7748836, -8076516, -8404196, -8731876, -9059556, -9452772,
            -9780452, -10108132, -10435812, -10763492, -11156708, -11484388, -11812068, -12139748, -12467428, -12860644,
            -13188324, -13516004, -13843684, -14171364, -14564580, -14892260, -14892260, -14892255, -14892250,
            -14892245, -14892240, -14892234, -14892229, -14892224, -14892219, -14892214, -14892209, -14892203,
            -14892198, -14892193, -14892188, -14892183, -14892177, -14892172, -14892167, -14892162, -14892157,
            -14892151, -14892146, -14892141, -14892136, -14892131, -14892125, -14892120, -14892115, -14892110,
            -14892105, -14892099, -14892094, -14892093, -14893629, -14894909, -14896189, -14897469, -14898749,
            -14900285, -14901565, -14902845, -14904125, -14905405, -14906941, -14908221, -14909501, -14910781,
            -14912061, -14913597, -14914877, -14916157, -14917437, -14918717, -14920253, -14921533, -14922813,
            -14924093, -14925373, -14926909, -14928189, -14929469, -14930749, -14932029, -14933565, -14934845,
            -14934845, -14607165, -14279485, -13951805, -13624125, -13230909, -12903229, -12575549, -12247869,
            -11920189, -11592509, -11199293, -10871613, -10543933, -10216253, -9888573, -9495357, -9167677, -8839997,
            -8512317, -8184637, -7791421, -7463741, -7136061, -6808381, -6480701, -6087485, -5759805, -5432125,
            -5104445, -4776765, -4383549, -4055869, -3990333, -3990339, -3990344, -3990349, -3990354, -3990359,
            -3990365, -3990370, -3990375, -3990380, -3990385, -3990391, -3990396, -3990401, -3990406, -3990411,
            -3990417, -3990422, -3990427, -3990432, -3990437, -3990443, -3990448, -3990453, -3990458, -3990463,
            -3990469, -3990474, -3990479, -3990484, -3990489, -3990495, -3990500, -3990500, -3989220, -3987940,
            -3986660, -3985380, -3983844, -3982564, -3981284, -3980004, -3978724, -3977444, -3975908, -3974628,
            -3973348, -3972068, -3970788, -3969252};
}
