// Stand-in for the Google Mobile Ads SDK's ad listener.
package com.google.android.gms.ads;

/**
 * Only two callbacks; the SDK's AdListener also has onAdLoaded.
 */
public class AdListener {
    public void onAdClosed() {
    }

    public void onAdOpened() {
    }
}
