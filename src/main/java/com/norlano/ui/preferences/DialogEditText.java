/*
 * A dialog preference that edits one string in a text field. The constructors read a default value
 * and a hint from the XML attributes. Each time the dialog opens, the field is filled with the
 * saved string, or the default if none is saved. Closing with OK saves the edited text when
 * persistence is on and refreshes the row.
 */
package com.norlano.ui.preferences;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.norlano.ui.R;

public class DialogEditText extends DialogPreference {


    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";
    private static final String ATTR_DEFAULT_VALUE = "defaultValue";

    private static final String PREFERENCE_NS = "http://schemas.android.com/apk/res/com.norlano.ui.preferences.DialogEditText";
    private static final String ATTR_HINT = "aui_hint";
    private static final String DEFAULT_HINT_VALUE = "aui_hint property not init";

    private EditText mEditText;
    private String mCurrentValue;
    private String mDefaultValue;
    private String mHintValue;

    public DialogEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        getAttributes(attrs);
    }

    public DialogEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getAttributes(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DialogEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        getAttributes(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DialogEditText(Context context) {
        super(context);
        getAttributes(null);
    }

    /**
     * With no attributes, the default is empty and the hint is a fixed notice. Otherwise the
     * default comes from the android defaultValue attribute, either as a string resource's text or
     * as the literal value, and becomes empty if absent. The hint comes from this preference's
     * styleable, with the same notice as fallback.
     */
    public void getAttributes(AttributeSet attrs) {

        if (attrs == null) {
            // With no attributes, nothing is persisted yet and the default is empty.
            mDefaultValue = "";
            mHintValue = DEFAULT_HINT_VALUE;

        } else {
            // A string resource reference is resolved to its text; anything else is taken as written.
            int defaultId = attrs.getAttributeResourceValue(ANDROID_NS, ATTR_DEFAULT_VALUE, 0);
            mDefaultValue = defaultId != 0 ? getContext().getString(defaultId) : attrs.getAttributeValue(ANDROID_NS, ATTR_DEFAULT_VALUE);

            // The literal lookup returns null when the attribute is missing, so this keeps the
            // default non-null.
            if (mDefaultValue == null) {
                mDefaultValue = "";
            }

            // Any exception while reading the styled attributes is swallowed, leaving mHintValue
            // unset by this branch.
            try {

            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.com_norlano_ui_preferences_DialogEditText);

                    mHintValue = ta.getString(R.styleable.com_norlano_ui_preferences_DialogEditText_aui_hint);

                    if (mHintValue == null) {
                        mHintValue = DEFAULT_HINT_VALUE;
                    }
                    // Recycling returns the TypedArray to the system pool; it must not be read
                    // afterwards.
                    ta.recycle();

            } catch (Exception e) {

            }
        }

    }

    @Override
    protected View onCreateDialogView() {
        // Reloaded on every open, so text typed before a cancel is not kept.
        mCurrentValue = getPersistedString(mDefaultValue);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.aui_pref_dialog_text, null);

        ((TextView) layout.findViewById(R.id.dialogMessage)).setText(super.getDialogMessage());

        mEditText = layout.findViewById(R.id.editText);
        mEditText.setText(mCurrentValue);
        mEditText.setHint(mHintValue);
        // Focus goes to the field so typing can start right away.
        mEditText.requestFocus();
        return layout;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // Runs the base close handling first, then leaves early on cancel without touching the
        // saved value.
        super.onDialogClosed(positiveResult);
        if (!positiveResult) return;

        // Reads the field before persisting; mEditText exists because onCreateDialogView ran when
        // the dialog opened.
        mCurrentValue = mEditText.getText().toString();

        if (shouldPersist()) {
            persistString(mCurrentValue);
        }

        // Lets the preference UI rebind and show the new value.
        notifyChanged();
    }
}
