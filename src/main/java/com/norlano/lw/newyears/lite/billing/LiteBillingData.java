/*
 * Gives the base billing data one product ID, "remove_ads", together with a set of encoded
 * strings.
 */
package com.norlano.lw.newyears.lite.billing;

import com.norlano.ui.billing.BillingBaseData;

public class LiteBillingData extends BillingBaseData {

    public LiteBillingData() {

        // The second array holds seven opaque strings. They are passed unchanged to
        // BillingBaseData, and nothing in this class reads them.
        super(new String[]{"remove_ads"}, new String[]{"guf8gEOGcr2BCZ4hwAAflMfhn3D3ndvjZExwp20NJeZM9fKRXPArU6/keLVz/qPNHhMUXBQmS4M6HLGtcYTRpuKZjtf+XuzlUy47S0TFlv9dNu13SJk0LEIIK2qoekis16RItmzy33Dz/9Rg7SOrjQ==", "guf8gEOGcr2BCZ4hwAAflMfhn3D3ndvjZExwp20NJeZM9fKRXPArU6/keLVz/qPNsy62s7nUY/uPItMUGP+vDuwz5wfI4ZoXVoM5dn1L00k4DrAvokUlGwnv0eUCJ6X++GMa7oheh+1pw/jX3/BHAw==", "guf8gEOGcr2BCZ4hwAAflMfhn3D3ndvjZExwp20NJeZM9fKRXPArU6/keLVz/qPNVoUfPirpjDo8RYF0pkeqVsXKvR4WLkL1zRaOXEBIZ4kuxaeaYFA5iJXUQNr9t0ErRnsVwuKvQNsF4T6x4NU9bA==", "guf8gEOGcr2BCZ4hwAAflMfhn3D3ndvjZExwp20NJeZM9fKRXPArU6/keLVz/qPNZnmfJSD4ww9ckDB7rl3qxjgAmEzdlMaRLuS8orFsVwzSF+iQCe0i7uAYS4w3Y7IT1ubLtj9SRCTLvkCeNv+8yQ==", "guf8gEOGcr2BCZ4hwAAflMfhn3D3ndvjZExwp20NJeZM9fKRXPArU6/keLVz/qPNnivRAzUvQYSg4zpF51XvdR/wzV/GZlBkx6hRzmJL5no2Ew3/Gi2YOwEjzZ29lwUE/DcW9DCaNoK5sQj2u1Y7Jw==", "guf8gEOGcr2BCZ4hwAAflMfhn3D3ndvjZExwp20NJeZM9fKRXPArU6/keLVz/qPN10Ylb7b/gI6L7C2K1bK4qUfnUnbzkI6uF0g363C48ZxbvR2fAjiE53dbizRMSG+v57/28KRPWVvfTq18I/2jjQ==", "guf8gEOGcr2BCZ4hwAAflMfhn3D3ndvjZExwp20NJeZM9fKRXPArU6/keLVz/qPNv/PbhT9sNlhC0cd4yH5M0gmu32HXGjVeC8kpDEyLnbwglI92/J/Fq2NnR3XYqDcGSr7nmkcfr1fma2z9zN3EKg==" });
    }
}
