/*
 * Robolectric tests drive the language and theme menus of Main_Activity. pick opens a menu's list
 * dialog and clicks one row. Each test then checks the saved preference, whether the activity
 * finished and queued a start of itself, and which toast or dialog appeared. setUp starts a
 * ConsentServer through AppHost and gives the system configuration three locales, so rows for
 * installed and missing languages take different paths; tearDown stops the server. A restart is
 * followed by setting up the activity that AppHost.next returns and reading the language or theme
 * it came up with.
 */
package com.zalbera.button.application.main;

import android.app.Dialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.LocaleList;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import standin.ConsentServer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LanguageThemeTest {
    private static final int DE = 3, FR = 5, ZH_TW = 16; // positions in LanguageSelector.codes
    private ConsentServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
        // Fixes the JVM default so results don't depend on the host's locale; row 0 is expected to
        // be the language already in use.
        Locale.setDefault(Locale.US);
        // The device has English, German and Traditional Chinese installed.
        Resources system = Resources.getSystem();
        // A copy of the current configuration, so only the locale list changes.
        Configuration config = new Configuration(system.getConfiguration());
        config.setLocales(new LocaleList(Locale.US, Locale.GERMANY, Locale.TAIWAN));
        system.updateConfiguration(config, system.getDisplayMetrics());
        // Checks that the update took, so a later failure can't come from this setup.
        assertTrue(system.getConfiguration().getLocales().toString().contains("de"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * premiumUnlocked must be set between launch and setup, since setup runs onCreate, onStart and
     * onResume, and anything reading the flag there would otherwise see the old value.
     */
    private static Main_Activity start(boolean premium) {
        ActivityController<Main_Activity> controller = AppHost.launch();
        controller.get().premiumUnlocked = premium;
        return controller.setup().get();
    }

    /** Opens the menu's list dialog and clicks row pos; returns that dialog. */
    private static Dialog pick(Main_Activity activity, int menuId, int listId, int pos) {
        shadowOf(activity).clickMenuItem(menuId);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(listId);
        // The row view is built from the adapter rather than taken from the list's children, and
        // pos serves as both position and id.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        return dialog;
    }

    private static void assertRestarted(Main_Activity activity) {
        // A restart here means this activity is finishing and its next queued start targets
        // Main_Activity; peek leaves that intent queued.
        assertTrue(activity.isFinishing());
        assertEquals(Main_Activity.class.getName(),
                shadowOf(activity).peekNextStartedActivity().getComponent().getClassName());
    }

    private static String language(Main_Activity activity) {
        // Only the language of the first locale, so zh-TW reads as zh; the Traditional Chinese
        // test compares the whole Locale instead.
        return activity.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }

    private static void assertToast(Main_Activity activity, int text) {
        assertEquals(activity.getString(text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pickingAnotherInstalledLanguageSavesItAndRestartsInIt() {
        Main_Activity activity = start(false);
        pick(activity, R.id.menu_language, R.id.lang_list, DE);
        assertEquals("de", activity.prefs.getString("locale", null));
        assertRestarted(activity);
        assertEquals("de", language(AppHost.next(activity, Main_Activity.class).setup().get()));
    }

    @Test
    public void pickingInstalledTraditionalChineseSavesItAndRestartsInIt() {
        Main_Activity activity = start(false);
        pick(activity, R.id.menu_language, R.id.lang_list, ZH_TW);
        // Unlike the language-only "de", this pick is saved with its region, as a tag.
        assertEquals("zh-TW", activity.prefs.getString("locale", null));
        assertRestarted(activity);
        Main_Activity restarted = AppHost.next(activity, Main_Activity.class).setup().get();
        // Locale.TAIWAN is zh-TW, so this also checks the region that language() would drop.
        assertEquals(Locale.TAIWAN, restarted.getResources().getConfiguration().getLocales().get(0));
    }

    @Test
    public void pickingTheCurrentLanguageOnlyToasts() {
        Main_Activity activity = start(false);
        // Row 0 is the current language, so nothing is saved and no restart follows.
        pick(activity, R.id.menu_language, R.id.lang_list, 0);
        assertToast(activity, R.string.current_language_already_set);
        assertFalse(activity.prefs.contains("locale"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void pickingALanguageTheDeviceLacksOnlyToasts() {
        Main_Activity activity = start(false);
        // FR is not among the three locales set in setUp.
        pick(activity, R.id.menu_language, R.id.lang_list, FR);
        assertToast(activity, R.string.language_not_downloaded);
        assertFalse(activity.prefs.contains("locale"));
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity).peekNextStartedActivity());
    }

    @Test
    public void savedLanguageIsAppliedAtStart() {
        // commit writes synchronously, so the value is in place before start reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("prefs", 0).edit().putString("locale", "de").commit();
        assertEquals("de", language(start(false)));
    }

    @Test
    public void premiumPickOfAnotherThemeSavesItAndRestartsWithIt() {
        Main_Activity activity = start(true);
        pick(activity, R.id.menu_theme, R.id.theme_list, 1);
        // The default -1 tells a missing key apart from row 0.
        assertEquals(1, activity.prefs.getInt("theme", -1));
        assertRestarted(activity);
        Main_Activity restarted = AppHost.next(activity, Main_Activity.class).setup().get();
        assertEquals(1, ThemeSelector.currentTheme);
        assertEquals(R.style.AppThemeNightBlue, (int) shadowOf(restarted).callGetThemeResId());
        // The window background is expected to be a solid ColorDrawable in the night-blue back
        // colour of the theme saved as 1.
        assertEquals(restarted.getColor(R.color.theme_nightblue_back),
                ((ColorDrawable) restarted.getWindow().getDecorView().getBackground()).getColor());
    }

    @Test
    public void premiumPickOfTheCurrentThemeOnlyToasts() {
        Main_Activity activity = start(true);
        pick(activity, R.id.menu_theme, R.id.theme_list, 0);
        assertToast(activity, R.string.select_another_theme);
        assertFalse(activity.prefs.contains("theme"));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void nonPremiumPickClosesTheListAndSaysThemesNeedPremium() {
        Main_Activity activity = start(false);
        Dialog themes = pick(activity, R.id.menu_theme, R.id.theme_list, 1);
        assertFalse(themes.isShowing());
        Dialog noPremium = ShadowDialog.getLatestDialog();
        // Shows that getLatestDialog moved on to a new dialog rather than returning the list
        // again.
        assertNotSame(themes, noPremium);
        assertTrue(noPremium.isShowing());
        assertEquals(activity.getString(R.string.no_premium),
                ((TextView) noPremium.findViewById(android.R.id.message)).getText().toString());
        assertFalse(activity.prefs.contains("theme"));
    }
}
