/*
 * Test support that sets up the app's surroundings and drives Robolectric's main looper. start
 * resets the static ad record and returns a new consent server, which each test must stop. launch
 * goes through the splash screen and returns the main activity's controller before creation.
 * waitFor repeatedly idles the looper until a condition holds.
 */
package com.zalbera.button;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.ads.MobileAds;
import com.mellowlemon.oof.R;
import com.zalbera.button.application.main.Main_Activity;
import com.zalbera.button.application.main.Main_Activity_Splash;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import standin.ConsentServer;
import standin.FontsProvider;

import static org.robolectric.Shadows.shadowOf;

/** The host's part, for the tests and the start example: what Android and the outside world give the app. */
public final class AppHost {
    /** Starts the stand-ins the app needs: the consent server, the fonts provider, the sound's media info. */
    public static ConsentServer start() throws IOException {
        FontsProvider.install();
        // Tells ShadowMediaPlayer that the button sound's resource URI lasts 300 ms and prepares
        // with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.mellowlemon.oof/" + R.raw.button_sound),
                new ShadowMediaPlayer.MediaInfo(300, 0));
        // These are static, so without clearing them one test's app id and requests would carry
        // over into the next.
        MobileAds.appId = null;
        MobileAds.requests.clear();
        return new ConsentServer();
    }

    /** The activity that the given one started, not yet created. */
    public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        // getNextStartedActivity also removes the intent from Robolectric's queue, so each started
        // activity can be taken only once.
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity());
    }

    /** Starts the app as the launcher does: the splash screen, then Main_Activity, which it starts. */
    public static ActivityController<Main_Activity> launch() {
        // The splash is fully set up so that it starts Main_Activity. The returned controller is
        // not created yet, so callers can change fields before calling setup.
        return next(Robolectric.buildActivity(Main_Activity_Splash.class).setup().get(), Main_Activity.class);
    }

    /** Runs the main looper until the condition holds, while the app's background threads work. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Gives up after ten seconds of wall-clock time.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling runs every task posted to the main thread, including results posted by
            // background threads, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The short sleep lets the background threads move on between checks.
            Thread.sleep(20);
        }
    }
}
