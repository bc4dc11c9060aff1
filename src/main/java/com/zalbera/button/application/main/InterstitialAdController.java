/*
 * Sets up a banner ad and an interstitial ad and decides when the interstitial may appear on a
 * button press. start runs once: it initializes the ads library on a background task, then
 * loadInterstitial creates and loads the interstitial and loads the banner. maybeShowInterstitial
 * is called on every press and counts presses in showCount. Once that count passes maxAdCount
 * while an ad is loaded and adReady is set, it shows the ad, optionally after a showDelay wait
 * behind a please-wait layout. Closing the ad reloads it and clears adReady for interstitialTimer
 * seconds.
 */
package com.zalbera.button.application.main;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.async.tasks.SafeTaskRunner;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.mellowlemon.oof.R;

public final class InterstitialAdController {
    private final Resources resources;
    private final Context context;
    private final int showDelay;
    private final boolean adsRemoved;
    private final boolean debugEnabled;
    private final String testDeviceId;
    private RelativeLayout pleaseWaitLayout;

    private AdView bannerAd;
    InterstitialAd interstitialAd;

    public final int maxAdCountAccommodated;
    public int maxAdCount;
    private int showCount;

    public final int interstitialTimerAccommodated;
    public int interstitialTimer;

    boolean adReady;
    private boolean initialized;
    int nonPersonalizedMode;
    Bundle nonPersonalizedExtras;
    final Main_Activity activity;

    /**
     * context must be a Main_Activity, since it is cast to one; an adTrackingEnabled of 0 switches
     * every later ad request to non-personalized mode through the "npa" extra.
     */
    public InterstitialAdController(Context context, int adTrackingEnabled) {
        this.testDeviceId = "CA38F08BC38F42963A7341AC6FC0CDDE";
        this.showCount = 0;
        this.adReady = true;
        this.initialized = false;
        this.nonPersonalizedMode = 0;
        this.debugEnabled = false;
        this.context = context;
        this.resources = this.context.getResources();
        this.activity = (Main_Activity) this.context;
        this.adsRemoved = this.activity.premiumUnlocked;

        // Request non-personalized ads only.
        if (adTrackingEnabled == 0) {
            nonPersonalizedMode = 1;
            this.nonPersonalizedExtras = new Bundle();
            this.nonPersonalizedExtras.putString("npa", "1");
        }

        // showDelay is slept as milliseconds, while interstitialTimer is multiplied by 1000 before
        // sleeping, so it is in seconds.
        this.showDelay = this.activity.resources.getInteger(R.integer.interstital_show_delay);

        this.maxAdCount = this.activity.resources.getInteger(R.integer.max_count_ad);
        this.maxAdCountAccommodated = this.activity.resources.getInteger(R.integer.max_count_ad_accomodated);

        this.interstitialTimer = this.activity.resources.getInteger(R.integer.interstital_timer);
        this.interstitialTimerAccommodated = this.activity.resources.getInteger(R.integer.interstital_timer_accomodated);
    }

    /**
     * Returns Void so it fits the background slot of a task; its null result is passed on to
     * loadInterstitial and ignored.
     */
    private Void initializeAds(String adsId) {
        MobileAds.initialize(context, adsId);
        return null;
    }

    /**
     * Runs as the callback after delayBeforeShow; resetting showCount here starts the next count
     * of maxAdCount presses from zero.
     */
    private void showInterstitial(Object result) {
        this.showCount = 0;
        this.activity.soundPlayer.pause();

        if (showDelay != 0) {
            this.pleaseWaitLayout.setVisibility(View.GONE);
        }
        interstitialAd.show();
    }

    // Called after initializeAds.
    private void loadInterstitial(String adId, Object result) {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(adId);

        if (this.nonPersonalizedMode != 1) {
            interstitialAd.loadAd(new AdRequest.Builder().addTestDevice(testDeviceId).build());
        } else {
            interstitialAd.loadAd(new AdRequest.Builder().addTestDevice(testDeviceId).
                    addNetworkExtrasBundle(AdMobAdapter.class, this.nonPersonalizedExtras).build());
        }

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public final void onAdClosed() {
                if (nonPersonalizedMode != 1) {
                    // The ad is reloaded as soon as it closes so a loaded ad can be ready for the
                    // next eligible press.
                    interstitialAd.loadAd(new AdRequest.Builder().addTestDevice(testDeviceId).build());
                } else {
                    interstitialAd.loadAd(new AdRequest.Builder().addTestDevice(testDeviceId).
                            addNetworkExtrasBundle(AdMobAdapter.class, nonPersonalizedExtras).build());
                }

                // adReady blocks new interstitials until waitAndEnable, on its own thread, sets it
                // back after interstitialTimer seconds; if that sleep is interrupted it stays
                // false.
                adReady = false;
                new Thread(this::waitAndEnable).start();
            }

            @Override
            public final void onAdOpened() {
                activity.soundPlayer.pause();
            }

            private void waitAndEnable() {
                try {
                    Thread.sleep(interstitialTimer * 1000);
                    adReady = true;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });

        this.bannerAd = this.activity.findViewById(R.id.banner_ad);
        this.bannerAd.setVisibility(View.VISIBLE);

        if (this.nonPersonalizedMode != 1) {
            this.bannerAd.loadAd(new AdRequest.Builder().addTestDevice(testDeviceId).build());
        } else {
            this.bannerAd.loadAd(new AdRequest.Builder().addTestDevice(testDeviceId).
                    addNetworkExtrasBundle(AdMobAdapter.class, this.nonPersonalizedExtras).build());
        }
    }

    private Void delayBeforeShow() {
        if (showDelay != 0) {
            try {
                Thread.sleep(showDelay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public final void start() {
        // initialized turns repeated calls into no-ops, so the ad setup runs at most once per
        // controller.
        if (!this.initialized) {
            this.initialized = true;

            if (!this.adsRemoved) {
                String adsId = this.resources.getString(R.string.admob_app_id);
                String interstitialAdId = this.resources.getString(R.string.admob_interstitial_id);
                // pleaseWaitLayout is set here, before the task that creates interstitialAd runs,
                // so it is already set whenever maybeShowInterstitial passes its null check and
                // uses it.
                this.pleaseWaitLayout = this.activity.findViewById(R.id.adPleaseWait);

                SafeTaskRunner.TaskBuilder taskBuilder = new SafeTaskRunner.TaskBuilder<>();
                taskBuilder.background = () -> initializeAds(adsId);
                taskBuilder.callback = (result) -> loadInterstitial(interstitialAdId, result);

                SafeTaskRunner task = taskBuilder.build();
                task.execute();
            } else {
                // With ads removed the banner is hidden and the interstitial is never created, so
                // maybeShowInterstitial keeps returning true.
                this.bannerAd = this.activity.findViewById(R.id.banner_ad);
                this.bannerAd.setVisibility(View.INVISIBLE);

                if (showDelay != 0) {
                    TextView pleaseWaitText = this.activity.findViewById(R.id.please_wait);
                    this.activity.fontManager.applyFontToTextView(pleaseWaitText, "indie");
                }
            }
        }
    }

    /**
     * Returns false only when it starts showing an interstitial, which callers use to skip the
     * press feedback. With maxAdCount 5, presses one to five return true, and the sixth returns
     * false if the ad is loaded and adReady is set. If the ad is not yet loaded the count keeps
     * rising and each later press tries again.
     */
    public final boolean maybeShowInterstitial() {
        boolean returnVal = true;
        this.showCount++;

        if (interstitialAd != null && this.showCount > maxAdCount && adReady) {
            if (interstitialAd.isLoaded()) {
                returnVal = false;

                // Delay before showing the interstitial.
                if (showDelay != 0) {
                    pleaseWaitLayout.setVisibility(View.VISIBLE);

                    SafeTaskRunner.TaskBuilder taskBuilder = new SafeTaskRunner.TaskBuilder<>();
                    taskBuilder.background = () -> delayBeforeShow();
                    taskBuilder.callback = (result) -> showInterstitial(result);

                    SafeTaskRunner task = taskBuilder.build();
                    task.execute();
                } else {
                    this.showCount = 0;
                    activity.soundPlayer.pause();
                    interstitialAd.show();
                }
            }
        }

        return returnVal;
    }
}
