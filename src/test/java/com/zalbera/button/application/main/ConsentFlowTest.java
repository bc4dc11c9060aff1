/*
 * Robolectric tests for the consent check at launch. Each test is driven by the country set on the
 * shadow TelephonyManager and by the entries in the consent server. In an EEA country the server
 * is asked about the advertising id. With no known country the answer is kept only in prefs.
 * Elsewhere ads start with no dialog. A non-null MobileAds.appId is the sign that ads have
 * started.
 */
package com.zalbera.button.application.main;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.mellowlemon.oof.R;
import com.zalbera.button.AppHost;
import com.zalbera.button.application.legal.Legal_Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.ConsentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConsentFlowTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("prefs", 0);
    /**
     * The same id the app reads, so server entries keyed by it match the app's lookups.
     */
    private final String advertisingId = AdvertisingIdClient.getAdvertisingIdInfo(app).getId();
    private ConsentServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void country(String iso) {
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso(iso);
    }

    private static Dialog consentDialog() throws InterruptedException {
        // The dialog appears only after background work, so the test waits for any dialog. It then
        // checks that the dialog is showing and has the agree button.
        AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing() && dialog.findViewById(R.id.consent_i_agree) != null);
        return dialog;
    }

    private int consentStatus() {
        // -1 means nothing stored, the same default Main_Activity uses.
        return prefs.getInt("consent_status", -1);
    }

    @Test
    public void inTheEeaTheServerIsAskedAndAgreeingIsStoredThere() throws Exception {
        country("de");
        AppHost.launch().setup();
        consentDialog().findViewById(R.id.consent_i_agree).performClick();
        // Agreeing in the EEA should store 1 locally, start ads and put "1" on the server under
        // the advertising id.
        AppHost.waitFor(() -> consentStatus() == 1 && MobileAds.appId != null);
        assertEquals("1", server.consents.get(advertisingId));
    }

    @Test
    public void elsewhereAdsStartWithoutADialog() throws Exception {
        country("us");
        AppHost.launch().setup();
        AppHost.waitFor(() -> MobileAds.appId != null);
        assertNull(ShadowDialog.getLatestDialog());
        // Outside the EEA nothing is stored, so the status stays -1.
        assertEquals(-1, consentStatus());
    }

    @Test
    public void withNoKnownCountryAgreeingIsStoredLocally() throws Exception {
        country("");
        AppHost.launch().setup();
        consentDialog().findViewById(R.id.consent_i_agree).performClick();
        assertEquals(1, consentStatus());
        // With no country, agreeing stores 1 but nothing is sent to the server.
        assertTrue(server.consents.isEmpty());
    }

    @Test
    public void consentAlreadyOnTheServerIsStoredWithoutADialog() throws Exception {
        // A consent already on the server is taken over without asking.
        server.consents.put(advertisingId, "1");
        country("de");
        AppHost.launch().setup();
        AppHost.waitFor(() -> consentStatus() == 1 && MobileAds.appId != null);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void backOnTheDialogClosesTheApp() throws Exception {
        country("");
        Main_Activity activity = AppHost.launch().setup().get();
        // Back on the dialog should finish the activity; waitFor lets any posted finish run.
        consentDialog().onBackPressed();
        AppHost.waitFor(activity::isFinishing);
    }

    private static void assertOpensTheLegalScreen(Main_Activity activity, String tab) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Legal_Activity.class.getName(), intent.getComponent().getClassName());
        assertEquals(tab, intent.getStringExtra("intent"));
    }

    @Test
    public void theDialogsAndTheMenusLinksOpenTheLegalScreenAndTheStore() throws Exception {
        country("");
        Main_Activity activity = AppHost.launch().setup().get();
        Dialog dialog = consentDialog();
        // Each link starts an activity that the next getNextStartedActivity takes, so the links
        // are checked one at a time, in order.
        dialog.findViewById(R.id.consent_eula).performClick();
        assertOpensTheLegalScreen(activity, "eula");
        dialog.findViewById(R.id.consent_pp).performClick();
        assertOpensTheLegalScreen(activity, "pp");
        // The menu item opens the same privacy tab as the dialog's link.
        shadowOf(activity).clickMenuItem(R.id.menu_privacy_policy);
        assertOpensTheLegalScreen(activity, "pp");

        dialog.findViewById(R.id.consent_allapps).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/developer?id=Example+Studio", store.getDataString());
    }

    @Test
    public void aStoredStatusSkipsTheCheck() throws Exception {
        // A stored 0 counts as an answer. Even in the EEA there is no dialog and no server call,
        // and ads still start.
        prefs.edit().putInt("consent_status", 0).apply();
        country("de");
        Main_Activity activity = AppHost.launch().setup().get();
        AppHost.waitFor(() -> MobileAds.appId != null);
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());
        assertTrue(server.consents.isEmpty());
    }
}
