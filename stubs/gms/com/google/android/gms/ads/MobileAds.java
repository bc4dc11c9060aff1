// Stand-in for the Google Mobile Ads SDK (no ad network can be reached here): it keeps the app id
// it was started with and every ad request that was loaded, so a run can see what the app asked for.
package com.google.android.gms.ads;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MobileAds {
    public static volatile String appId;
    public static final List<AdRequest> requests = Collections.synchronizedList(new ArrayList<>());

    /**
     * Nothing is started, unlike the SDK's initialize.
     */
    public static void initialize(Context context, String applicationId) {
        appId = applicationId;
    }
}
