/*
 * Describes one ad unit: the screen it belongs to (stored as that enum constant's ordinal), two
 * code strings and an ad type. It also has helpers that pick, for a list of screens, the matching
 * units from a larger array, and that build an app id string.
 */
package com.norlano.ui.ads;

import java.util.ArrayList;

public class AdCode {

    public int mId;
    public AdsHelperInterface.AdType mAdType;

    public String mAdsCode1;
    public String mAdsCode2;

    /**
     * Uses a fixed literal for mAdsCode1, so only the second code and the type come from the
     * caller. mId keeps just the ordinal, so constants of different enums with the same position
     * are treated as the same screen.
     */
    public AdCode(Enum pData, String ads_code2, AdsHelperInterface.AdType type) {
        mId = pData.ordinal();
        mAdsCode1 = "YOUR_ADMOB_PUBLISHER_ID";
        mAdsCode2 = ads_code2;
        mAdType = type;
    }

    /**
     * Goes through pScreens in order and takes the first AdCode whose mId equals each screen's
     * ordinal, so the result follows the screen order. A repeated screen adds its unit twice. Null
     * screens and screens with no matching unit are skipped. For example, screens {SETTINGS}
     * (ordinal 1) give only the first unit with mId 1.
     */
    public static AdCode[] getAdCodesSubarrayFromArray(AdCode[] pAdCodes, Enum[] pScreens) {
        ArrayList<AdCode> adCodes = new ArrayList<AdCode>();
        for (int i = 0; i < pScreens.length; i++) {
            for (int j = 0; j < pAdCodes.length; j++) {
                if (pScreens[i] != null) {
                    if (pAdCodes[j].mId == pScreens[i].ordinal()) {
                        adCodes.add(pAdCodes[j]);
                        break;
                    }
                }
            }
        }
        return adCodes.toArray(new AdCode[adCodes.size()]);
    }

    /**
     * Joins the two parts with a fixed prefix and a tilde; publisher "123" and name "456" give
     * "ca-app-pub-123~456".
     */
    public static String getAppId(String mPublisherID, String mName) {
        return "ca-app-pub-" + mPublisherID + "~" + mName;
    }

    public AdCode(Enum pData, String ads_code1, String ads_code2, AdsHelperInterface.AdType type) {
        mId = pData.ordinal();
        mAdsCode1 = ads_code1;
        mAdsCode2 = ads_code2;
        mAdType = type;
    }
}
