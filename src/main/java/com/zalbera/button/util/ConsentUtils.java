/*
 * Static helpers for the consent decision. One tells whether the device's country needs consent,
 * one gives an id to use when the advertising id is missing, and one hashes the device's address.
 * The only state is the fallback id, made once per process.
 */
package com.zalbera.button.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public final class ConsentUtils {
    // The countries of the European Economic Area, where ads need consent.
    private static final List<String> EEA_COUNTRIES = Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE",
            "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS",
            "LI", "NO");

    // Made once per process, for when the advertising id can't be had.
    private static final String FALLBACK_ID = UUID.randomUUID().toString();

    /**
     * True in the EEA, false for another known country, null when the network and SIM countries
     * are both unknown.
     */
    public static Boolean isConsentRequired(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = telephony.getNetworkCountryIso();
        // The network country is tried first. The SIM country is used only when that is null or
        // empty.
        if (country == null || country.isEmpty()) {
            country = telephony.getSimCountryIso();
        }
        if (country == null || country.isEmpty()) {
            return null;
        }
        // TelephonyManager reports lower-case codes, so "de" becomes "DE" and matches. Locale.US
        // keeps the upper-casing free of locale-specific rules, such as the Turkish dotted i.
        return EEA_COUNTRIES.contains(country.toUpperCase(Locale.US));
    }

    public static String getAdvertisingId() {
        // The same random id for the life of the process; a new process gets a different one.
        return FALLBACK_ID;
    }

    /**
     * A SHA-256 hash of the device's non-loopback IP address (of the loopback address when it has
     * none), so the address itself is never sent.
     */
    public static String getConsentHash() {
        // Seeded with the loopback address, so there is still something to hash when no other
        // address turns up.
        String address = InetAddress.getLoopbackAddress().getHostAddress();
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress inetAddress : Collections.list(networkInterface.getInetAddresses())) {
                    // Each non-loopback address replaces the one before it. The last one found
                    // across all interfaces is kept, whether IPv4 or IPv6.
                    if (!inetAddress.isLoopbackAddress()) {
                        address = inetAddress.getHostAddress();
                    }
                }
            }
            StringBuilder hash = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(address.getBytes("UTF-8"))) {
                // Two lower-case hex digits per byte, so the 32-byte digest gives 64 characters.
                hash.append(String.format("%02x", b));
            }
            return hash.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception in the lookup or the hashing is printed and gives an empty string.
            return "";
        }
    }
}
