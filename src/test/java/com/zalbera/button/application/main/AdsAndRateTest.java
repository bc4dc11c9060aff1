/*
 * Robolectric tests for the main screen's ads and rating prompt. Each launch stores a consent
 * status first and may mark the user premium before setup, so onCreate sees both. MobileAds
 * records the app id and every ad request, and the tests count the requests to tell a show from a
 * reload. The rating tests depend on the launch count kept in the prefs file across the launches
 * made within one test.
 */
package com.zalbera.button.application.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.mellowlemon.oof.R;
import com.zalbera.button.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import standin.ConsentServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AdsAndRateTest {
    private ConsentServer server;

    /**
     * AppHost.start clears MobileAds' static record and gives a new server; tearDown stops it.
     */
    @Before public void setUp() throws Exception { server = AppHost.start(); }
    @After public void tearDown() { server.stop(); }

    private static SharedPreferences prefs() { return RuntimeEnvironment.getApplication().getSharedPreferences("prefs", 0); }

    private static Main_Activity launch(int consent, boolean premium) {
        prefs().edit().putInt("consent_status", consent).commit();
        ActivityController<Main_Activity> c = AppHost.launch();
        // Set on the built but not yet created activity, so everything created in onCreate already
        // sees the premium flag.
        c.get().premiumUnlocked = premium;
        return c.setup().get();
    }

    private static Main_Activity withAds(int consent) throws Exception {
        Main_Activity a = launch(consent, false);
        // Presses only make sense once the controller holds an interstitial, so the test polls
        // until it does.
        AppHost.waitFor(() -> a.adController.interstitialAd != null);
        return a;
    }

    private static void press(Main_Activity a, int times) {
        View b = a.findViewById(R.id.mainButton);
        for (int i = 0; i < times; i++) {
            // A DOWN followed by an UP at (0, 0) counts as one press of the main button.
            b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        }
    }

    private static int vis(Main_Activity a, int id) { return a.findViewById(id).getVisibility(); }

    private static AlertDialog rateDialogAtThirdLaunch() {
        // Each launch adds one to launch_count. No dialog exists after the first two, and the
        // third launch shows it.
        launch(1, false);
        launch(1, false);
        assertNull(ShadowDialog.getLatestDialog());
        launch(1, false);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return d;
    }

    private static void click(AlertDialog d, int which) {
        d.getButton(which).performClick();
        // The button's dismissal is posted to the main looper, so the looper is idled before
        // isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(d.isShowing());
    }

    @Test
    public void adsStartShowsBannerWithAppId() throws Exception {
        Main_Activity a = withAds(1);
        assertEquals(View.VISIBLE, vis(a, R.id.banner_ad));
        assertEquals(a.getString(R.string.admob_app_id), MobileAds.appId);
    }

    @Test
    public void pressesBeyondMaxShowInterstitialWithCooldown() throws Exception {
        Main_Activity a = withAds(1);
        InterstitialAdController ads = a.adController;
        // A timer of 1 makes the cooldown after an interstitial short, so the test doesn't wait
        // long for adReady.
        ads.interstitialTimer = 1;
        int max = ads.maxAdCount, delay = a.getResources().getInteger(R.integer.interstital_show_delay);
        // The first max presses only play the sound; the interstitial waits for one press more.
        press(a, max);
        assertTrue(a.soundPlayer.isPlaying());
        assertEquals(View.GONE, vis(a, R.id.adPleaseWait));

        long t0 = System.nanoTime();
        press(a, 1);
        assertEquals(View.VISIBLE, vis(a, R.id.adPleaseWait));
        assertEquals(2, MobileAds.requests.size());
        AppHost.waitFor(() -> vis(a, R.id.adPleaseWait) == View.GONE);
        // The please-wait view stays up for at least interstital_show_delay milliseconds, timed
        // from before the press.
        assertTrue((System.nanoTime() - t0) / 1000000 >= delay);
        assertEquals(3, MobileAds.requests.size()); // shown, then reloaded
        assertTrue(ads.interstitialAd.isLoaded());
        assertFalse(a.soundPlayer.isPlaying());
        // adReady false means the cooldown started when the ad was shown.
        assertFalse(ads.adReady);

        // Cooldown: presses beyond max play the sound, no interstitial.
        press(a, max + 1);
        assertTrue(a.soundPlayer.isPlaying());
        assertEquals(View.GONE, vis(a, R.id.adPleaseWait));
        assertEquals(3, MobileAds.requests.size());

        // Once interstitialTimer has passed the next press shows one.
        AppHost.waitFor(() -> ads.adReady);
        press(a, 1);
        assertEquals(View.VISIBLE, vis(a, R.id.adPleaseWait));
        AppHost.waitFor(() -> vis(a, R.id.adPleaseWait) == View.GONE);
        assertEquals(4, MobileAds.requests.size());

        // The count was reset: max presses again before the next one.
        AppHost.waitFor(() -> ads.adReady);
        press(a, max);
        assertTrue(a.soundPlayer.isPlaying());
        assertEquals(View.GONE, vis(a, R.id.adPleaseWait));
        press(a, 1);
        assertEquals(View.VISIBLE, vis(a, R.id.adPleaseWait));
        AppHost.waitFor(() -> vis(a, R.id.adPleaseWait) == View.GONE); // no interstitial left for the next test
    }

    @Test
    public void premiumUserHasNoAdsAndPlaysSound() throws Exception {
        Main_Activity a = launch(1, true);
        // Idles 300 ms so that any ad start would have happened before the checks below.
        long end = System.currentTimeMillis() + 300;
        AppHost.waitFor(() -> System.currentTimeMillis() > end);
        // INVISIBLE rather than GONE, so for premium users the banner still takes up its space.
        assertEquals(View.INVISIBLE, vis(a, R.id.banner_ad));
        assertNull(MobileAds.appId);
        assertTrue(MobileAds.requests.isEmpty());
        // max + 1 presses would show an interstitial to others; here they still only play the
        // sound.
        press(a, a.adController.maxAdCount + 1);
        assertTrue(a.soundPlayer.isPlaying());
        assertEquals(View.GONE, vis(a, R.id.adPleaseWait));
    }

    @Test
    public void noConsentRequestsNonPersonalizedAds() throws Exception {
        Main_Activity a = withAds(0);
        a.adController.interstitialTimer = 1;
        press(a, a.adController.maxAdCount + 1); // an interstitial, and its reload
        // The third request is the interstitial's reload.
        AppHost.waitFor(() -> MobileAds.requests.size() == 3);
        for (AdRequest r : new ArrayList<>(MobileAds.requests)) {
            // With status 0, every recorded request carries npa = "1" in its AdMob extras, which
            // asks for non-personalized ads.
            assertEquals("1", r.getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        }
    }

    @Test
    public void rateDialogFromThirdLaunch() {
        rateDialogAtThirdLaunch();
        // Three launches leave launch_count at 3.
        assertEquals(3, prefs().getLong("launch_count", 0));
    }

    @Test
    public void noRateDialogWithoutConsentOne() {
        // With status 0, launches are never counted and no prompt appears, even after four.
        for (int i = 0; i < 4; i++) launch(0, false);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(prefs().contains("launch_count"));
    }

    @Test
    public void laterResetsLaunchCount() {
        click(rateDialogAtThirdLaunch(), DialogInterface.BUTTON_NEUTRAL);
        // Later sets the count back to 0 and leaves dontshowagain unset.
        assertEquals(0, prefs().getLong("launch_count", -1));
        assertFalse(prefs().getBoolean("dontshowagain", false));
    }

    @Test
    public void neverStopsDialogAndAccommodatesAds() {
        AlertDialog d = rateDialogAtThirdLaunch();
        click(d, DialogInterface.BUTTON_NEGATIVE);
        assertTrue(prefs().getBoolean("dontshowagain", false));
        InterstitialAdController ads = launch(1, false).adController;
        // After Never, a fourth launch shows no new dialog; the latest is still the one already
        // dismissed. Its ad controller uses the accommodated count and timer.
        assertSame(d, ShadowDialog.getLatestDialog());
        assertEquals(ads.maxAdCountAccommodated, ads.maxAdCount);
        assertEquals(ads.interstitialTimerAccommodated, ads.interstitialTimer);
    }

    @Test
    public void rateOpensStorePage() {
        click(rateDialogAtThirdLaunch(), DialogInterface.BUTTON_POSITIVE);
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        // Rate opens the store page for the app's package and also sets dontshowagain.
        assertEquals("market://details?id=com.mellowlemon.oof", i.getDataString());
        assertTrue(prefs().getBoolean("dontshowagain", false));
    }
}
