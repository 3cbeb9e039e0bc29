package com.google.ads.consent;

/**
 * Stand-in for the Google consent SDK's AdProvider: its name and its privacy policy address.
 */
public class AdProvider {
    final String name, privacyPolicyUrl;

    public AdProvider(String name, String privacyPolicyUrl) {
        this.name = name;
        this.privacyPolicyUrl = privacyPolicyUrl;
    }

    public String getName() {
        return name;
    }

    public String getPrivacyPolicyUrlString() {
        return privacyPolicyUrl;
    }
}
