package com.zalbera.button.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.zalbera.button.application.main.Main_Activity;
import com.mellowlemon.oof.R;

public final class RateDialog {
    /**
     * Set only when the user opens the store page. Nothing in this class reads it.
     */
    public static boolean shown = false;

    public static void showRateDialog(final Context context, Main_Activity activity) {
        final SharedPreferences prefs = activity.prefs;
        // Without consentStatus 1, launches are not counted at all.
        if (activity.consentStatus != 1) return;
        // Once opted out, launches stop being counted. Non-premium users also get the ad
        // controller's accommodated ad count and interstitial timer on each call.
        if (prefs.getBoolean("dontshowagain", false)) {
            if (!activity.premiumUnlocked) {
                activity.adController.maxAdCount = activity.adController.maxAdCountAccommodated;
                activity.adController.interstitialTimer = activity.adController.interstitialTimerAccommodated;
            }
            return;
        }
        // This single editor is shared with every button callback, so their writes go through it
        // after the launch count below has already been applied.
        final SharedPreferences.Editor editor = prefs.edit();
        long launch_count = prefs.getLong("launch_count", 0) + 1;
        editor.putLong("launch_count", launch_count);

        // Get date of first launch
        long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("date_firstlaunch", date_firstLaunch);
        }

        // The dialog shows when the count reaches 3. Counts 1 and 2 stay silent, and every later
        // launch shows it again until something resets the count to 0 or sets "dontshowagain".
        if (launch_count >= 3) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
            Drawable drawable = context.getResources().getDrawable(R.drawable.rate);
            Main_Activity.tintIcon(drawable);

            builder.setMessage(context.getResources().getString(R.string.rate_0))
            .setPositiveButton(context.getResources().getString(R.string.rate_4), (dialog, which) -> openStorePage(editor, context, dialog, which));
            // the "later" button is the neutral one
            builder.setNeutralButton(context.getResources().getString(R.string.rate_2), (dialog, which) -> onLaterClicked(editor, dialog, which));
            builder.setNegativeButton(context.getResources().getString(R.string.rate_3), (dialog, which) -> onNeverAskClicked(editor, dialog, which));
            // Buttons dismiss the dialog, so this also runs after "rate" and "never". The zeroed
            // count then goes unused, since "dontshowagain" returns before counting.
            builder.setOnDismissListener(dialog -> onRateDismissed(editor, dialog));
            // Show the rate dialog
            builder.setIcon(drawable)
            .setTitle(context.getResources().getString(R.string.rate_1)).show();
        }
        // This commits the incremented count and, on the first call, the first-launch date. This
        // class writes "date_firstlaunch" but never reads it.
        editor.apply();


    }

    private static void openStorePage(SharedPreferences.Editor editor, Context context, DialogInterface dialog, int which) {
        // Remember that the user chose to rate, so the rate dialog is not shown again
        shown = true;
        if (editor != null) {
            editor.putBoolean("dontshowagain", true);
            editor.apply();
        }
        // Open the Google Play page for the application
        try {

            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getApplicationContext().getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            Log.e("Error", anfe.toString());
            Toast.makeText(context, context.getResources().getString(R.string.no_gplay), Toast.LENGTH_LONG).show();
        }

        // Dialog should be dismissed
        dialog.dismiss();
    }

    private static void onRateDismissed(SharedPreferences.Editor editor, DialogInterface dialog) {
        // Reset the launch counter, so the dialog is shown again after 3 more launches
        editor.putLong("launch_count", 0);
        editor.apply();
    }

    private static void onNeverAskClicked(SharedPreferences.Editor editor, DialogInterface dialog, int which) {
        // Store a value in preferences so the rate dialog is never displayed again
        if (editor != null) {
            editor.putBoolean("dontshowagain", true);
            editor.apply();
        }
        dialog.dismiss();
    }

    private static void onLaterClicked(SharedPreferences.Editor editor, DialogInterface dialog, int which) {
        // Hide the dialog, user said they want to rate later, don't prompt for another 3 launches, then prompt
        dialog.dismiss();
        editor.putLong("launch_count", 0);
        editor.apply();
    }
}
