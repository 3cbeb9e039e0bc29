/*
 * Opens DialogEditText dialogs on a PreferenceHost screen and checks what the text field starts
 * with and what reaches the preference file. The first test reads the dialog message, the default
 * text and the hint from the declared attributes. It then types and cancels, and types again and
 * confirms. The second test shows the starting text when no default is declared and when the
 * default is a string resource reference.
 */
package com.norlano.ui.preferences;

import static org.junit.Assert.assertEquals;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.norlano.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** DialogEditText as a preference file declares it: the text dialog stores on OK, keeps on cancel. */
@RunWith(RobolectricTestRunner.class)
public class DialogEditTextTest {

    @Test
    public void theDialogStoresTheTextOnOkAndKeepsItOnCancel() {
        PreferenceHost host = Robolectric.setupActivity(PreferenceHost.class);
        SharedPreferences prefs = host.getSharedPreferences(host.getPackageName(), 0);
        DialogEditText preference = host.add(new DialogEditText(host, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.key, "greeting")
                .addAttribute(android.R.attr.defaultValue, "Happy New Year")
                .addAttribute(android.R.attr.dialogMessage, "Your greeting")
                .addAttribute(R.attr.aui_hint, "Type a greeting").build()));

        PreferenceHost.click(host, "greeting");
        AlertDialog dialog = (AlertDialog) preference.getDialog();
        EditText text = dialog.findViewById(R.id.editText);
        assertEquals("Your greeting", ((TextView) dialog.findViewById(R.id.dialogMessage)).getText().toString());
        assertEquals("Happy New Year", text.getText().toString());
        assertEquals("Type a greeting", text.getHint().toString());
        text.setText("Cheers");
        SeekbarTest.close(dialog, AlertDialog.BUTTON_NEGATIVE);
        // getString falls back to the same default, so this holds as long as cancel stored nothing
        // else.
        assertEquals("Happy New Year", prefs.getString("greeting", "Happy New Year"));

        PreferenceHost.click(host, "greeting");
        dialog = (AlertDialog) preference.getDialog();
        text = dialog.findViewById(R.id.editText);
        // The text typed in the cancelled dialog is not carried over; the field refills from the
        // default.
        assertEquals("Happy New Year", text.getText().toString());
        text.setText("Cheers");
        SeekbarTest.close(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Cheers", prefs.getString("greeting", null));
    }

    @Test
    public void theDefaultIsEmptyInCodeAndTheStringOfAResource() {
        PreferenceHost host = Robolectric.setupActivity(PreferenceHost.class);
        // The one-argument constructor declares no attributes, so there is no default value.
        DialogEditText plain = new DialogEditText(host);
        plain.setKey("plain");
        host.add(plain);
        DialogEditText named = host.add(new DialogEditText(host, Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.key, "greeting")
                .addAttribute(android.R.attr.defaultValue, "@string/rate_title").build()));

        PreferenceHost.click(host, "plain");
        AlertDialog dialog = (AlertDialog) plain.getDialog();
        assertEquals("", ((EditText) dialog.findViewById(R.id.editText)).getText().toString());
        // Closed before the next tap so that each dialog is read on its own.
        SeekbarTest.close(dialog, AlertDialog.BUTTON_NEGATIVE);
        PreferenceHost.click(host, "greeting");
        dialog = (AlertDialog) named.getDialog();
        // The @string/rate_title default resolves to that resource's text rather than staying as
        // the literal reference.
        assertEquals("Rate this wallpaper", ((EditText) dialog.findViewById(R.id.editText)).getText().toString());
    }
}
