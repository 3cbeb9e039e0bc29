/*
 * Robolectric tests of the consent flow through AdsHostActivity. setUp builds the host and a
 * LiteAdsHelper for the settings screen, which captures every ad request it builds, and starts ads
 * personalized. The tests open the consent and partner dialogs, find them by fragment tag and
 * press their buttons. They then check the host's event log, the stored consent status, whether
 * the next ad request carries the non-personalized flag, and which browser intents were started. A
 * last test checks that every library consent status maps to the status of the same name and back.
 */
package app.gdpr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Looper;
import android.widget.ListView;

import app.ads.AdsHostActivity;

import com.gmc.newyears.livewallpaper.R;
import com.google.ads.consent.AdProvider;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.norlano.lw.newyears.lite.ads.LiteAdsHelper;
import com.norlano.ui.ads.AdsHelperInterface.AdScreen;
import com.norlano.ui.gdpr.GDPRBaseManager.ConsentStatusMapped;
import com.norlano.ui.promo.PromoAppsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GdprManagerTest {
    AdsHostActivity host;
    /**
     * Every AdRequest the helper builds, in build order.
     */
    final List<AdRequest> requests = new ArrayList<>();

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(AdsHostActivity.class).setup().get();
        LiteAdsHelper helper = new LiteAdsHelper(host, AdScreen.SETTINGS) {
            @Override
            protected AdRequest buildAdRequest() {
                // The request is still built by the helper itself and only recorded here, so the
                // tests inspect what the ads would really get.
                AdRequest request = super.buildAdRequest();
                requests.add(request);
                return request;
            }
        };
        // Personalized before startAds, so the first request carries no non-personalized flag.
        helper.setPersonalized(true);
        host.startAds(helper, new PromoAppsHelper(host, new PromoAppsHelper.AppName[]{PromoAppsHelper.AppName.SPARKS}));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    Dialog dialog(String tag) {
        DialogFragment fragment = (DialogFragment) host.getFragmentManager().findFragmentByTag(tag);
        // Gives null once the fragment is gone, as after the personalized choice dismisses the
        // form.
        return fragment == null ? null : fragment.getDialog();
    }

    @Test
    public void consentFormChoiceIsReportedKeptAndMakesTheAdsNonPersonalized() {
        host.gdpr.requestConsentInfoUpdate();
        // The update is asynchronous: nothing is reported until the looper runs.
        assertTrue(host.events.isEmpty());
        idle();
        assertEquals("[info UNKNOWN]", host.events.toString());
        // While the status is UNKNOWN, the location counts as in the EEA or unknown.
        assertTrue(host.gdpr.isRequestLocationInEeaOrUnknown());

        host.gdpr.showConsentForm();
        idle();
        Dialog form = dialog("dialog_gdpr");
        assertTrue(form.isShowing());
        form.findViewById(R.id.buttonNonPersonalizedAds).performClick();
        idle();
        assertEquals("[info UNKNOWN, form NON_PERSONALIZED]", host.events.toString());
        assertFalse(form.isShowing());
        assertEquals(ConsentStatusMapped.NON_PERSONALIZED, host.gdpr.getConsentStatus());

        // back on screen the helper requests again, non-personalized
        host.helper.resumeBanner();
        // The switch to non-personalized made resumeBanner build a second request; where the
        // choice stays PERSONALIZED, no new one is built.
        assertEquals(2, requests.size());
        // An "npa" extra of "1" for the AdMob adapter is how AdMob marks a request as
        // non-personalized.
        assertEquals("1", requests.get(1).getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        host.gdpr.requestConsentInfoUpdate();
        idle();
        // The stored choice is now what the consent info update reports.
        assertEquals("info NON_PERSONALIZED", host.events.get(2));
    }

    @Test
    public void personalizedButtonReportsPersonalized() {
        host.gdpr.showConsentForm();
        idle();
        dialog("dialog_gdpr").findViewById(R.id.buttonPersonalizedAds).performClick();
        idle();
        assertEquals("[form PERSONALIZED]", host.events.toString());
        // The choice dismisses the form and removes its fragment, so no dialog is found by the
        // tag.
        assertNull(dialog("dialog_gdpr"));
        host.helper.resumeBanner();
        assertEquals(1, requests.size());
    }

    @Test
    public void privacyLinkOpensThePartnersWhoseLinksOpenTheBrowser() {
        host.gdpr.showConsentForm();
        idle();
        dialog("dialog_gdpr").findViewById(R.id.privacypolicy).performClick();
        idle();
        Dialog partners = dialog("dialog_partners");
        assertTrue(partners.isShowing());
        // Opened from the form's privacy link, the partner list has no entries.
        assertEquals(0, ((ListView) partners.findViewById(R.id.partners)).getCount());
        // This link starts a browser intent for the app's own privacy policy.
        partners.findViewById(R.id.privcacypolicy_norlano).performClick();
        assertEquals("http://www.promo-apps.example/apps/privacy-policy/",
                shadowOf(host).getNextStartedActivity().getDataString());
        // OK closes only the partner dialog; the consent form stays open beneath it.
        partners.findViewById(R.id.buttonOK).performClick();
        idle();
        assertFalse(partners.isShowing());
        assertTrue(dialog("dialog_gdpr").isShowing());

        // Built directly with one provider, the list shows the provider's name, and tapping it
        // opens that provider's privacy URL.
        PartnersDialog.newInstance(Collections.singletonList(new AdProvider("Net", "https://net.example/privacy")))
                .show(host.getFragmentManager(), "list");
        idle();
        ListView list = dialog("list").findViewById(R.id.partners);
        assertEquals("Net", list.getItemAtPosition(0));
        // The item click passes no view, only position 0.
        list.performItemClick(null, 0, 0);
        assertEquals("https://net.example/privacy", shadowOf(host).getNextStartedActivity().getDataString());
    }

    @Test
    public void statusMapsBothWays() {
        // Every library status must map to the status of the same name and back again.
        for (ConsentStatus status : ConsentStatus.values()) {
            ConsentStatusMapped mapped = GdprManager.toMappedStatus(status);
            assertEquals(status.name(), mapped.name());
            assertEquals(status, GdprManager.toConsentStatus(mapped));
        }
    }
}
