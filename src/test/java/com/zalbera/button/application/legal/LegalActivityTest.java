/*
 * Robolectric tests for Legal_Activity. They cover which tab the intent extra opens, the EULA text
 * and licence links, the consent switch on the privacy page, and Up. Each test gets a new consent
 * server. The country is set on the shadow TelephonyManager, which decides through ConsentUtils
 * whether the switch appears. The switch tests store a status in the same prefs file the app
 * reads, then wait on the main looper for background results.
 */
package com.zalbera.button.application.legal;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.mellowlemon.oof.R;
import com.zalbera.button.AppHost;
import com.zalbera.button.util.ConsentUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import standin.ConsentServer;

@RunWith(RobolectricTestRunner.class)
public class LegalActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same "prefs" file that Main_Activity opens; mode 0 is MODE_PRIVATE.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("prefs", 0);
    private ConsentServer server;

    @Before
    public void setUp() throws Exception {
        // Only the server is created here, not the rest of what AppHost.start prepares.
        server = new ConsentServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Legal_Activity open(String tab) {
        // setup takes the activity through create, start and resume, so its views exist when they
        // are looked up.
        return Robolectric.buildActivity(Legal_Activity.class,
                new Intent(app, Legal_Activity.class).putExtra("intent", tab)).setup().get();
    }

    private void setCountry(String iso) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso(iso);
    }

    /** Opens the privacy policy and reports the page as loaded; returns its switch. */
    private Switch loadPolicy(Legal_Activity activity) {
        WebView webView = activity.findViewById(R.id.webView);
        // Calling the client's onPageFinished directly is how the test marks the policy page as
        // loaded.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://policy");
        return activity.findViewById(R.id.pp_switch);
    }

    @Test
    public void intentExtraSelectsTab() {
        // The "pp" extra opens page 1 of the ViewPager and "eula" opens page 0.
        assertEquals(1, ((ViewPager) open("pp").findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(0, ((ViewPager) open("eula").findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void eulaShowsAppLabelAndCompanyEmail() {
        Legal_Activity activity = open("eula");
        assertTrue(((TextView) activity.findViewById(R.id.eula)).getText().toString()
                .contains(app.getString(R.string.app_label)));
        assertTrue(((TextView) activity.findViewById(R.id.eula_email)).getText().toString()
                .contains(app.getString(R.string.company_email)));
    }

    @Test
    public void licenceLinksOpenTheirUrls() {
        Legal_Activity activity = open("eula");
        activity.findViewById(R.id.lic_2_projectTitle).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://github.com/google/gson", started.getDataString());

        activity.getWindow().getDecorView().findViewWithTag("mit").performClick();
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://opensource.org/licenses/MIT", started.getDataString());
    }

    @Test
    public void switchShownAndCheckedWhenConsentRequired() throws Exception {
        // "de" is in the EEA list, so consent is required. With status 1 stored, the switch should
        // appear checked.
        setCountry("de");
        prefs.edit().putInt("consent_status", 1).commit();
        Switch consentSwitch = loadPolicy(open("pp"));
        // The switch becomes visible only after background work, so the test polls rather than
        // checking at once.
        AppHost.waitFor(() -> consentSwitch.getVisibility() == View.VISIBLE);
        assertTrue(consentSwitch.isChecked());
    }

    @Test
    public void switchHiddenOutsideEeaAndWhereTheCountryIsUnknown() throws Exception {
        // "us" is outside the EEA, and "" makes isConsentRequired return null. Either way the
        // switch stays hidden.
        for (String country : new String[]{"us", ""}) {
            setCountry(country);
            Switch consentSwitch = loadPolicy(open("pp"));
            // There is no event to wait for when the switch stays hidden, so the test idles for
            // half a second and then checks.
            long end = System.currentTimeMillis() + 500;
            AppHost.waitFor(() -> System.currentTimeMillis() > end);
            assertEquals(View.GONE, consentSwitch.getVisibility());
        }
    }

    @Test
    public void userToggleRevokesAndGrantsConsent() throws Exception {
        // Uses the same id the app reads from AdvertisingIdClient, so the server entry matches the
        // app's lookup.
        assertToggleRevokesAndGrants(AdvertisingIdClient.getAdvertisingIdInfo(app).getId());
    }

    @Test
    public void withoutTheAdvertisingIdTheToggleUsesTheFallbackId() throws Exception {
        // With unavailable set, the toggle is expected to use the per-process fallback id instead.
        // finally clears it so later tests see the normal id.
        AdvertisingIdClient.unavailable = new IllegalStateException("no Play services");
        try {
            assertToggleRevokesAndGrants(ConsentUtils.getAdvertisingId());
        } finally {
            AdvertisingIdClient.unavailable = null;
        }
    }

    private void assertToggleRevokesAndGrants(String id) throws Exception {
        // The server and the prefs both start with consent given, so the first uncheck has
        // something to revoke.
        server.consents.put(id, "1");
        prefs.edit().putInt("consent_status", 1).commit();
        Switch consentSwitch = open("pp").findViewById(R.id.pp_switch);
        consentSwitch.setChecked(true);
        // The switch is checked before it is marked pressed, so only the two changes after
        // setPressed look like the user's own toggles.
        consentSwitch.setPressed(true);

        consentSwitch.setChecked(false);
        // Unchecking should remove the id's entry on the server and store 0 locally. Checking
        // again should put "1" back and store 1.
        AppHost.waitFor(() -> !server.consents.containsKey(id));
        assertEquals(0, prefs.getInt("consent_status", -1));

        consentSwitch.setChecked(true);
        AppHost.waitFor(() -> "1".equals(server.consents.get(id)));
        assertEquals(1, prefs.getInt("consent_status", -1));
    }

    @Test
    public void upFinishes() {
        Legal_Activity activity = open("eula");
        // android.R.id.home is the Up button; handling it returns true and finishes the activity.
        assertTrue(activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(activity.isFinishing());
    }
}
