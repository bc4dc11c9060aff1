/*
 * Runs the app once in Robolectric and prints what is visible. It launches through the splash
 * screen and idles for a fixed time. It then prints the main window's view tree and the tree of
 * each dialog still showing. Each child is indented two spaces more than its parent.
 */
package com.zalbera.button;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalbera.button.application.main.Main_Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.ConsentServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start example (mvn -q test -Dtest=StartApp): starts the app as a launcher does and prints
 * what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        ConsentServer server = AppHost.start();
        Main_Activity activity = AppHost.launch().setup().get();
        // Lets the consent check, the ads and the fonts come in.
        long end = System.currentTimeMillis() + 1500;
        // The condition depends only on the clock, so this idles the main looper for 1.5 seconds
        // whatever the app is doing.
        AppHost.waitFor(() -> System.currentTimeMillis() > end);

        System.out.println("== " + activity.getClass().getSimpleName() + " (" + activity.getTitle() + ")");
        print(activity.getWindow().getDecorView(), "  ");
        // getShownDialogs also lists dialogs that were shown and have since been dismissed, so
        // each one is checked with isShowing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("== dialog on top");
                print(dialog.getWindow().getDecorView(), "  ");
            }
        }
        server.stop();
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // getResourceEntryName turns an id into its name in the resources, such as mainButton.
        // Views with no id print no name.
        String id = view.getId() == View.NO_ID ? null : view.getResources().getResourceEntryName(view.getId());
        String shows = null;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            shows = "\"" + ((TextView) view).getText() + "\"";
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            // Robolectric records the resource a drawable was made from. A value of 0 or less
            // means none is known, and the line then ends after "image ".
            int res = shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
            shows = "image " + (res > 0 ? view.getResources().getResourceEntryName(res) : "");
        }
        // A view is printed only if it has an id or shows something. Its children are visited
        // either way.
        if (id != null || shows != null) {
            System.out.println(indent + view.getClass().getSimpleName() + (id != null ? " #" + id : "") + (shows != null ? ": " + shows : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
