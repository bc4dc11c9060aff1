/*
 * Robolectric tests of the main button. It starts in the colour saved under button_color, and it
 * shows a pressed image and plays the sound on touch-down. It returns to the unpressed image at
 * least 500 ms after release. A colour picked from the grid dialog is saved, shown, and shown
 * again after a new launch. Each test runs with a ConsentServer started by AppHost and stopped
 * afterwards.
 */
package com.zalbera.button.application.main;

import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ImageButton;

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

import standin.ConsentServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ConsentServer server;
    private final SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("prefs", 0);

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static int shown(ImageButton button) {
        // Images are compared by the resource id their drawable was created from.
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startShowsTheButtonInTheSavedColour() {
        // apply updates the in-memory preferences at once, so the launch below sees green even
        // though the disk write is deferred.
        prefs.edit().putString("button_color", "green").apply();
        Main_Activity activity = AppHost.launch().setup().get();
        assertEquals(R.drawable.button_unpressed_green, shown(activity.findViewById(R.id.mainButton)));
    }

    @Test
    public void pressPlaysTheSoundAndReleaseRestoresTheImageLater() throws Exception {
        // The same flow runs without and with premium, expecting no difference.
        for (boolean premium : new boolean[]{false, true}) {
            ActivityController<Main_Activity> controller = AppHost.launch();
            controller.get().premiumUnlocked = premium;
            Main_Activity activity = controller.setup().get();
            ImageButton button = activity.findViewById(R.id.mainButton);

            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            // No colour is saved in this test, so the blue images are expected.
            assertEquals(R.drawable.button_pressed_blue, shown(button));
            assertTrue(activity.soundPlayer.isPlaying());

            // Taken before ACTION_UP so the measured gap covers the whole delay before the image
            // returns.
            long released = System.currentTimeMillis();
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
            AppHost.waitFor(() -> shown(button) == R.drawable.button_unpressed_blue);
            assertTrue(System.currentTimeMillis() - released >= 500);
        }
    }

    @Test
    public void pickedColourIsSavedShownAndKept() {
        Main_Activity activity = AppHost.launch().setup().get();
        shadowOf(activity).clickMenuItem(R.id.menu_button_color);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        GridView grid = dialog.findViewById(R.id.gridListView);
        // Position 2 is expected to be yellow.
        grid.performItemClick(grid.getChildAt(2), 2, 2);

        assertFalse(dialog.isShowing());
        assertEquals("yellow", prefs.getString("button_color", null));
        assertEquals(R.drawable.button_unpressed_yellow, shown(activity.findViewById(R.id.mainButton)));
        // A fresh launch shows yellow too, so the choice is read back from preferences rather than
        // kept by the first activity.
        Main_Activity again = AppHost.launch().setup().get();
        assertEquals(R.drawable.button_unpressed_yellow, shown(again.findViewById(R.id.mainButton)));
    }
}
