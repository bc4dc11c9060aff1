/*
 * Wraps the advertising id reported by Google Play services in a ConsentInfo. Any exception from
 * that call, for instance when Play services can't be reached, goes straight to the caller.
 */
package com.zalbera.button.util;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public final class ConsentInfoFetcher {
    public static final class ConsentInfo {
        public final String advertisingId;

        ConsentInfo(String advertisingId) {
            this.advertisingId = advertisingId;
        }
    }

    /**
     * Blocks while Google Play services answers, so it runs on a background thread.
     */
    public static ConsentInfo fetchConsentInfo(Context context) throws Exception {
        return new ConsentInfo(AdvertisingIdClient.getAdvertisingIdInfo(context).getId());
    }
}
