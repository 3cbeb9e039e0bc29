package com.google.ads.consent;

/**
 * Stand-in for the Google consent SDK's AdProvider: b() its name, c() its privacy policy address.
 */
public class AdProvider {
    final String name, privacyPolicyUrl;

    public AdProvider(String name, String privacyPolicyUrl) {
        this.name = name;
        this.privacyPolicyUrl = privacyPolicyUrl;
    }

    public String b() {
        return name;
    }

    public String c() {
        return privacyPolicyUrl;
    }
}
