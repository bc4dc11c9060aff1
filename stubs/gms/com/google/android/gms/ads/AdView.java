// Stand-in for the Google Mobile Ads SDK's banner: a plain grey strip that records its requests.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public final class AdView extends FrameLayout {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * No ad is fetched and no listener is called.
     */
    public void loadAd(AdRequest request) {
        MobileAds.requests.add(request);
        setBackgroundColor(Color.LTGRAY);
    }
}
