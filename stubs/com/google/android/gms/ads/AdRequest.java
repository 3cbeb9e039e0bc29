package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Google Mobile Ads SDK's AdRequest: keeps the test devices and the network
 * extras (such as "npa") it was built with.
 */
public class AdRequest {
    final Set<String> testDevices;
    final Map<Class<?>, Bundle> networkExtras;

    AdRequest(Builder builder) {
        testDevices = new HashSet<>(builder.testDevices);
        networkExtras = new HashMap<>(builder.networkExtras);
    }

    public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
        return networkExtras.get(adapterClass);
    }

    public static class Builder {
        final Set<String> testDevices = new HashSet<>();
        final Map<Class<?>, Bundle> networkExtras = new HashMap<>();

        /**
         * Adds a test device.
         */
        public Builder addTestDevice(String deviceId) {
            testDevices.add(deviceId);
            return this;
        }

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle networkExtras) {
            this.networkExtras.put(adapterClass, networkExtras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
