// Stand-in for Google Play services' AdvertisingIdClient (no Play services here): one random
// advertising id for the device, made once per process. A test may set unavailable to play a
// device where Play services can't be reached.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import java.util.UUID;

public final class AdvertisingIdClient {
    private static final String ID = UUID.randomUUID().toString();

    public static RuntimeException unavailable;

    /**
     * No main-thread check here; Play services throws IllegalStateException on the main thread.
     */
    public static Info getAdvertisingIdInfo(Context context) {
        if (unavailable != null) {
            throw unavailable;
        }
        return new Info(ID);
    }

    public static final class Info {
        private final String id;

        Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }
}
