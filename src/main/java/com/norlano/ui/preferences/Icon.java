package com.norlano.ui.preferences;

import android.content.Context;
import android.util.AttributeSet;

import com.norlano.ui.R;

/**
 * A row with an icon (android:src), a title and a summary, as the promo apps are shown: the Buy
 * row without a price, always in the icon layout aui_pref_icon.
 */
public class Icon extends Buy {

    public Icon(Context context, int src) {
        super(context, src);
    }

    public Icon(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutResource(R.layout.aui_pref_icon);
    }

    public Icon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutResource(R.layout.aui_pref_icon);
    }
}
