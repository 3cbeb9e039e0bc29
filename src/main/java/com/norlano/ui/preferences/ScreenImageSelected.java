/*
 * A plain preference row, with no dialog of its own, that shows an image and a formatted summary
 * picked by its persisted string value. init runs once from the constructors, resolves "@"-style
 * references in android:defaultValue and android:summary, and fills maps keyed by the
 * aui_imageKeys strings: drawable ids, plus primary and secondary summary texts when
 * aui_updateSummary is true. onBindView puts a fresh ImageView in the widget frame, then
 * changePreferenceImage applies the image and summary for the persisted value. init also wraps any
 * existing change listener so each change reruns that lookup, and refresh lets outside code rerun
 * it after writing the preference directly.
 */
package com.norlano.ui.preferences;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.preference.Preference;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norlano.ui.R;

import java.util.HashMap;

public class ScreenImageSelected extends Preference  {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    static final boolean DEBUG = false;

    private Context mContext;
    String mDefaultValue;
    private int mImageHeight;
    private int mImageWidth;
    /**
     * Read from aui_updateSummary, true by default; when false the summary maps stay empty and the
     * summary is never rewritten.
     */
    private boolean mUpdateSummary;
    String mSummary = null;
    /**
     * Format applied to the primary and secondary texts; the default "%s" shows only the primary
     * one.
     */
    String mSummaryFormat;
    View mView;
    ImageView mPreviewImageView;

    /**
     * Key to drawable id; the two maps below hold key to summary text.
     */
    HashMap<String, Integer> mResourcesMap = new HashMap<String, Integer>(20);
    HashMap<String, String> mSummaryValuesPrimaryMap = new HashMap<String, String>(20);
    HashMap<String, String> mSummaryValuesSecondaryMap = new HashMap<String, String>(20);

    public ScreenImageSelected(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public ScreenImageSelected(Context context) {
        this(context, null);
    }

    public ScreenImageSelected(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * The DIP unit multiplies by display density, e.g. 40 dp at density 1.5 gives 60.0 px.
     */
    public static float dipToPixels(Context context, float dpValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, metrics);
    }

    /**
     * Swaps the widget frame's contents for one new ImageView sized in dp; returns early when no
     * row view has been bound yet.
     */
    private void setPreviewImage() {
        if (mView == null)
            return;
        mPreviewImageView = new ImageView(getContext());
        LinearLayout widgetContainer = mView.findViewById(android.R.id.widget_frame);
        if (widgetContainer == null)
            return;
        widgetContainer.setVisibility(View.VISIBLE);

        int newHeight  = (int) dipToPixels(getContext(), mImageHeight);
        int newWidth = (int) dipToPixels(getContext(), mImageWidth);

        ViewGroup.LayoutParams rlParams = new ViewGroup.LayoutParams(newWidth, newHeight);

        mPreviewImageView.setLayoutParams(rlParams);
        // remove all views preview image frame
        int childCount = widgetContainer.getChildCount();
        // A row view can be bound again, so earlier previews are removed instead of stacked.
        if (childCount>0) {
            widgetContainer.removeViews(0, childCount);
        }
        // add the preview image
        widgetContainer.addView(mPreviewImageView);
        widgetContainer.setMinimumWidth(0);
    }

    void changePreferenceImage() {
        // Uses mDefaultValue, "" once init has run with attributes, when nothing is persisted.
        String key = getPersistedString(mDefaultValue);
        try {
            Integer res = mResourcesMap.get(key);

            // The ImageView check covers refresh or the change listener running before any bind.
            if (res != null && mPreviewImageView != null) {
                mPreviewImageView.setImageResource(res);
                // in case the preference is disabled, paint the image in a darker way:
                if (!isEnabled()) {
                    // A mostly opaque white (alpha DD) drawn over the image dims it while
                    // disabled.
                    mPreviewImageView.setColorFilter(Color.parseColor("#DDFFFFFF"), PorterDuff.Mode.SRC_OVER);
                }
            }
            if (mUpdateSummary) {
                String summary_primary = mSummaryValuesPrimaryMap.get(key);
                String summary_secondary = mSummaryValuesSecondaryMap.get(key);
                // With format "%1$s - %2$s", primary "Red" and secondary "Dark" this gives "Red -
                // Dark"; a key missing from a map formats as "null".
                String summary_value = String.format(mSummaryFormat, summary_primary,
                        summary_secondary);
                setSummary(summary_value);
            }
        } catch (Exception e) { }
        notifyChanged();
    }

    /**
     * Read the attributes from the preference XML
     *
     * @param context the context
     * @param attributeSet the attribute set
     */
    void init(Context context, AttributeSet attributeSet) {
        mContext = context;
        if (attributeSet == null)
            // No attributes stored.
            return;
        // The context must be an Activity whenever attributes are passed; any other context throws
        // ClassCastException here.
        Activity activity = (Activity) context;
        try {
            mDefaultValue = attributeSet.getAttributeValue(ANDROID_NS, "defaultValue");
            // A resource reference reads as "@" plus its decimal id, e.g. "@123" becomes
            // getString(123); an empty value makes substring throw, and the catch then also skips
            // reading the summary.
            if (mDefaultValue != null && mDefaultValue.substring(0,1).equals("@")) {
                mDefaultValue = mContext.getString(Integer.valueOf(
                        mDefaultValue.substring(1)));
            }
            mSummary = attributeSet.getAttributeValue(ANDROID_NS, "summary");
            if (mSummary != null && mSummary.substring(0,1).equals("@")) {
                mSummary = mContext.getString(Integer.valueOf(
                        mSummary.substring(1)));
            }
        } catch (Exception e) { }

        TypedArray customAttributes = getContext().obtainStyledAttributes(attributeSet, R.styleable.com_norlano_ui_Preferences);
        mImageWidth = customAttributes.getInt(R.styleable.com_norlano_ui_Preferences_aui_imageWidth, 40);
        mImageHeight = customAttributes.getInt(R.styleable.com_norlano_ui_Preferences_aui_imageHeight, 40);

        // Missing or empty falls back to "%s".
        mSummaryFormat = customAttributes.getString(R.styleable.com_norlano_ui_Preferences_aui_summaryFormat);
        if (mSummaryFormat == null || mSummaryFormat.length()==0)
            mSummaryFormat = "%s";

        int resourcesResource = customAttributes.getResourceId(R.styleable.com_norlano_ui_Preferences_aui_imageResources, -1);
        Integer[] resources = AttributesHelper.getArrayResources(mContext, resourcesResource);
        int keysResource = customAttributes.getResourceId(R.styleable.com_norlano_ui_Preferences_aui_imageKeys, -1);
        String[] keys = AttributesHelper.getArrayResourcesStringValues(mContext, keysResource);

        // Fill the resource id's map
        AttributesHelper.fillMap(mResourcesMap, keys, resources);

        // Pairs keys with drawable ids by index up to the shorter array, e.g. 4 keys and 6 ids map
        // 4 entries; a repeated key keeps its last id.
        if (keys != null && resources != null) {
            int size = keys.length;
            if (size > resources.length)
                size = resources.length;
            for (int i = 0; i < size; i++) {
                mResourcesMap.put(keys[i], resources[i]);
            }
        }

        // Defaults to true, so summary maps are filled unless the XML turns this off.
        mUpdateSummary = customAttributes.getBoolean(R.styleable.com_norlano_ui_Preferences_aui_updateSummary, true);

        if (mUpdateSummary) {
            int summaryValuesPrimaryResource = customAttributes.getResourceId(R.styleable.com_norlano_ui_Preferences_aui_summaryValuesPrimary, -1);
            String[] summary_values = AttributesHelper.getArrayResourcesStringValues(mContext, summaryValuesPrimaryResource);
            AttributesHelper.fillMap(mSummaryValuesPrimaryMap, keys, summary_values);

            int summarySecondaryResource = customAttributes.getResourceId(R.styleable.com_norlano_ui_Preferences_aui_summaryValuesSecondary, -1);
            String[] summary2_values = AttributesHelper.getArrayResourcesStringValues(mContext, summarySecondaryResource);
            AttributesHelper.fillMap(mSummaryValuesSecondaryMap, keys, summary2_values);
        }
        customAttributes.recycle();

        if (mDefaultValue == null)
            mDefaultValue = "";

        // Captured before replacement so any listener already set still decides whether a change
        // is accepted.
        final OnPreferenceChangeListener previousListener = getOnPreferenceChangeListener();

        setOnPreferenceChangeListener( new OnPreferenceChangeListener() {

            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                changePreferenceImage();
                // no previous listener means the change is accepted
                return previousListener == null || previousListener.onPreferenceChange(preference, newValue);
            }
        });
    }

    @Override
    protected void onBindView(View view) {
        // The view must be stored before setPreviewImage, which builds the ImageView that
        // changePreferenceImage fills.
        mView = view;
        setPreviewImage();
        changePreferenceImage();
        super.onBindView(view);
    }

    /**
     *  This method can be used to reload the image, if some external code changed
     *  the associated preference manually, for example,
     *  if we would like to change a preference manually.
     */
    public void refresh() {
        changePreferenceImage();
    }

    //~ Change to Grayscale
    /**
     * Convert a colored bitmap to grayscale
     * @param bmpOriginal the original bitmap
     * @return a new grayscale bitmap
     */
    public Bitmap toGrayscale(Bitmap bmpOriginal) {
        // Draws the original through a zero-saturation colour matrix onto a new bitmap of the same
        // size, leaving the original untouched; RGB_565 has no alpha channel, so transparency is
        // lost.
        int width, height;
        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();
        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0.0f);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmpOriginal, 0, 0, paint);
        return bmpGrayscale;
    }

}
