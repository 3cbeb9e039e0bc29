/*
 * A list preference that shows, in the row's widget frame, an image picked by the persisted value,
 * and can set the summary to that value's entry text. init runs once from the constructors and
 * builds two maps keyed by the strings of the aui_imageKeys array: key to drawable id, and key to
 * the android:entries label. onBindView stores the row view, puts a fresh ImageView in the widget
 * frame, then changePreferenceImage looks the persisted value up in both maps. Closing the dialog
 * repeats that lookup, so setPreviewImage must have run first to create the ImageView.
 */
package com.norlano.ui.preferences;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.norlano.ui.R;

import java.util.HashMap;

public class DialogImageSelected extends ListPreference {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    static final boolean DEBUG = false;

    private int mImageHeight;
    private int mImageWidth;

    String mDefaultValue;
    int mResource = -1;
    /**
     * Key to drawable id, filled by init and by setResources.
     */
    HashMap<String, Integer> mResourcesMap = new HashMap<String, Integer>(4);
    /**
     * Key to entry label, filled only in init and only when android:entries was readable.
     */
    HashMap<String, String> mSummaryMap = new HashMap<String, String>(4);

    Context mContext;

    View mView;
    ImageView mPreviewImageView;

    @TargetApi(21)
    public DialogImageSelected( Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    public DialogImageSelected(Context context) {
        this(context, null);
    }
    public DialogImageSelected(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    /**
     * applyDimension with DIP multiplies by the display density, e.g. 40 dp at density 2.0 gives
     * 80.0 px.
     */
    public static float dipToPixels(Context context, float dpValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, metrics);
    }

    /**
     * Replaces whatever sits in android:widget_frame with one new ImageView sized mImageWidth by
     * mImageHeight dp; does nothing until a view is bound.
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
        if (childCount>0) {
            // onBindView can run more than once for the same row view, so old previews are cleared
            // rather than stacked.
            widgetContainer.removeViews(0, childCount);
        }
        // add the preview image
        widgetContainer.addView(mPreviewImageView);
        // Clears any minimum width so the frame is only as wide as the image.
        widgetContainer.setMinimumWidth(0);
    }

    void changePreferenceImage() {
        // Falls back to mDefaultValue, which init turns into "" when android:defaultValue is
        // absent; a value with no map entry leaves the image as it was.
        String key = getPersistedString(mDefaultValue);
        Integer res = mResourcesMap.get(key);
        if (res != null) {
            mPreviewImageView.setImageResource(res);
            // in case the preference is disabled, paint the image in a darker way:
            if (!isEnabled()) {
                // Draws a mostly opaque white (alpha DD) over the image to wash it out while
                // disabled.
                mPreviewImageView.setColorFilter(Color.parseColor("#DDFFFFFF"), PorterDuff.Mode.SRC_OVER);
            }
        }
        // setSummary receives null for a value missing from the summary map.
        if (mSummaryMap.size() > 0)
            setSummary(mSummaryMap.get(key));
        notifyChanged();
    }

    /**
     * Convert an array of resource ids to an array of integers
     * @param resourceId the resource id
     * @return the array of integers
     */
    int[] getArrayResources(int resourceId) {
        int[] resources = null;
        // -1 is the default init passes to getResourceId when the attribute is absent, and it
        // yields null.
        if (resourceId != -1 ) {
            TypedArray arrayValues = mContext.getResources().obtainTypedArray(resourceId);
            int s = arrayValues.length();
            resources = new int[s];
            for (int i = 0; i < s; i++) {
                // Items that are not resource references become 0.
                resources[i] = arrayValues.getResourceId(i, 0);
            }
            arrayValues.recycle();
        }
        return resources;
    }
    /**
     * Convert an array of resource ids to an array of strings
     * @param resourceId the resource id
     * @return the array of strings
     */
    String[] getArrayResourcesStringValues(int resourceId) {
        String[] resources = null;
        if (resourceId != -1 ) {
            TypedArray arrayValues = mContext.getResources().obtainTypedArray(resourceId);
            int s = arrayValues.length();
            resources = new String[s];
            for (int i = 0; i < s; i++) {
                resources[i] = arrayValues.getString(i);
            }
            arrayValues.recycle();
        }
        return resources;
    }

    /**
     * Read the attributes from the preference XML
     *
     * @param context the context
     * @param attributeSet the attribute set
     */
    void init(Context context, AttributeSet attributeSet) {
        mContext = context;
        // The one-argument constructor lands here, leaving both maps empty, the sizes 0 and
        // mDefaultValue null.
        if (attributeSet == null)
            // No attributes stored.
            return;

        String[] entries = null;
        // Any failure while reading the default or the entries is swallowed, leaving entries null
        // so no summaries are mapped.
        try {
            mDefaultValue = attributeSet.getAttributeValue(ANDROID_NS, "defaultValue");

            // Yields 0 when android:entries is absent; obtainTypedArray(0) then throws and the
            // empty catch leaves entries null.
            int valuesEntry = attributeSet.getAttributeResourceValue(ANDROID_NS, "entries", 0);
            entries = getArrayResourcesStringValues(valuesEntry);
        } catch (Exception e) {
        }

        TypedArray a = getContext().obtainStyledAttributes(attributeSet, R.styleable.com_norlano_ui_Preferences);
        // Width and height are read in dp, 40 each by default.
        mImageWidth = a.getInt(R.styleable.com_norlano_ui_Preferences_aui_imageWidth, 40);
        mImageHeight = a.getInt(R.styleable.com_norlano_ui_Preferences_aui_imageHeight, 40);
        mResource = a.getResourceId(R.styleable.com_norlano_ui_Preferences_aui_imageSrc, -1);

        int valuesResource = a.getResourceId(R.styleable.com_norlano_ui_Preferences_aui_imageResources, -1);
        int[] resources = getArrayResources(valuesResource);
        int keysResource = a.getResourceId(R.styleable.com_norlano_ui_Preferences_aui_imageKeys, -1);
        String[] keys = getArrayResourcesStringValues(keysResource);
        // Fill the resource id's map
        if (keys != null && resources != null) {
            // Pairs by index up to the shorter array, e.g. 5 keys and 3 images map only the first
            // 3 keys; a repeated key keeps its last image.
            int size = keys.length;
            if (size > resources.length)
                size = resources.length;
            for (int i = 0; i < size; i++) {
                mResourcesMap.put(keys[i], resources[i]);
            }
        }
        // Map the corresponding strings, if needed
        if (keys != null && entries != null) {
            int size = keys.length;
            if (size > entries.length)
                size = entries.length;
            for (int i = 0; i < size; i++) {
                mSummaryMap.put(keys[i], entries[i]);
            }
        }

        a.recycle();

        // Gives getPersistedString a non-null fallback.
        if (mDefaultValue == null)
            mDefaultValue = "";
    }

    @Override
    protected void onBindView(View view) {

        // The view is stored first because setPreviewImage needs it and changePreferenceImage
        // needs the ImageView it creates.
        mView = view;
        setPreviewImage();

        changePreferenceImage();
        super.onBindView(view);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // The superclass stores the chosen entry on a positive result; the lookup after it then
        // reads the stored value, and on cancel it reapplies the old one.
        super.onDialogClosed(positiveResult);
        changePreferenceImage();

    }

    /**
     * Method to be called to set the resources manually
     * @param keys the keys
     * @param resources the resources
     */
    public void setResources(String keys[], int resources[]) {
        // resources must be at least as long as keys or indexing throws; entries are added or
        // overwritten, summaries are untouched and the image only changes on the next bind or
        // dialog close.
        for (int i = 0; i < keys.length; i++)
            mResourcesMap.put(keys[i], resources[i]);
    }
}
