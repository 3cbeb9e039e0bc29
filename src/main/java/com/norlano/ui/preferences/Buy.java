/*
 * Preference row that shows an icon and a price text. The price can be set at any time: setPrice
 * stores the text and applies it at once if the row's price view is already bound, and onBindView
 * applies the stored text and the icon resource each time the row is bound.
 */
package com.norlano.ui.preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlano.ui.R;

public class Buy extends Preference {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    /**
     * Null until the first bind; it then points at the price view of the most recently bound row.
     */
    private TextView mPrice = null;
    private String mPriceText = "";

    /**
     * Drawable resource id for the icon; 0 when no src is given.
     */
    int mSrc;

    public TextView getPrice() {
        return mPrice;
    }

    public Buy(Context context) {
        super(context);

    }

    /**
     * Only this constructor picks the icon layout; the XML constructors leave the layout to the
     * attributes.
     */
    public Buy(Context context, int src) {
        super(context);
        setLayoutResource(R.layout.aui_pref_icon);
        mSrc = src;
    }

    public Buy(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads the android src attribute as a resource reference, falling back to 0.
        mSrc = attrs.getAttributeResourceValue(ANDROID_NS, "src", 0);
    }

    public Buy(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mSrc = attrs.getAttributeResourceValue(ANDROID_NS, "src", 0);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // Caching the view lets setPrice update a visible row without a rebind.
        mPrice = view.findViewById(R.id.textViewPrice);
        if(mPrice!=null) {
            mPrice.setText(mPriceText);
        }

        ImageView imageView = view.findViewById(R.id.imageViewPreferences);

        if (imageView != null) {
            imageView.setImageResource(mSrc);
        }
    }

    /**
     * Can be called before binding; the text is kept and shown on the next onBindView.
     */
    public void setPrice(String pPriceText) {
        mPriceText = pPriceText;

        if(mPrice!=null) {
            mPrice.setText(mPriceText);
        }
    }
}
