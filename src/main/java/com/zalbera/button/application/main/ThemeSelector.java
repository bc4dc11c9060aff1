/*
 * Applies the saved theme style to the activity and offers a dialog for picking another theme. The
 * constructor reads the "theme" preference into the static currentTheme and calls setTheme.
 * showThemeDialog lists the names with their fore and back colors through the adapter. A tap
 * either saves the new index and restarts the activity, or opens the premium prompt for users
 * without premium.
 */
package com.zalbera.button.application.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalbera.button.application.adapter.ThemeAdapter;
import com.mellowlemon.oof.R;

@SuppressWarnings ({"WeakerAccess", "SameParameterValue", "ConstantConditions", "unused"})
public final class ThemeSelector {
    private final Resources resources;
    private final Main_Activity activity;
    // Index into the four parallel theme arrays, kept statically and set from preferences each
    // time a selector is built.
    public static int currentTheme;

    // themeNames, themeStyles, themeForeColors and themeBackColors hold six entries each and are
    // read by one index; both the stored "theme" value and the list position use it, so the value
    // must lie in 0 to 5.
    private static final String[] themeNames = {
            "Light",
            "Night Blue",
            "Blue Grey",
            "Light Grey",
            "Dark Grey",
            "AMOLED"
    };
    private static final int[] themeStyles = {
            R.style.AppThemeLight,
            R.style.AppThemeNightBlue,
            R.style.AppThemeBlueGrey,
            R.style.AppThemeDark,
            R.style.AppThemeDarkDark,
            R.style.AppThemeBlack,
    };

    private static final int[] themeForeColors = {
            R.color.theme_light_fore,
            R.color.theme_nightblue_fore,
            R.color.theme_bluegrey_fore,
            R.color.theme_dark_fore,
            R.color.theme_darkdark_fore,
            R.color.theme_black_fore
    };

    private static final int[] themeBackColors = {
            R.color.theme_light_placeholder,
            R.color.theme_nightblue_back,
            R.color.theme_bluegrey_back,
            R.color.theme_dark_back,
            R.color.theme_darkdark_back,
            R.color.theme_black_back
    };

    private final ThemeAdapter adapter;

    ThemeSelector(Main_Activity instance) {
        activity = instance;
        resources = activity.resources;
        currentTheme = activity.prefs.getInt("theme", 0);
        // setTheme affects only views inflated after it, so the selector must be built before the
        // activity inflates its layout.
        activity.setTheme(themeStyles[currentTheme]);
        adapter = new ThemeAdapter(activity, themeNames, themeForeColors, themeBackColors);
    }


    //theme list
    public final void showThemeDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        @SuppressWarnings("ConstantConditions") Drawable icon = androidx.appcompat.content.res.AppCompatResources.getDrawable(activity, R.drawable.select_theme);
        builder.setIcon(icon);
        Main_Activity.tintIcon(icon);
        builder.setTitle(resources.getString(R.string.select_theme));
        @SuppressWarnings("ConstantConditions") View view = activity.layoutInflater.inflate(R.layout.select_theme, (ViewGroup) activity.getCurrentFocus(), false);
        builder.setView(view);
        ListView listView = view.findViewById(R.id.theme_list);
        listView.setAdapter(adapter);
        builder.setNegativeButton(resources.getString(R.string.cancel), ThemeSelector::dismissDialog);
        final androidx.appcompat.app.AlertDialog dialog = builder.create();
        // The listener is attached after create() because it needs the dialog reference for
        // showNoPremiumDialog.
        listView.setOnItemClickListener((parent, view1, position, id) -> onThemeClicked(dialog, parent, view1, position, id));
        dialog.show();
    }
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
    private void onThemeClicked(androidx.appcompat.app.AlertDialog dialog, AdapterView<?> parent, View view, int position, long id) {
        // Without premium, no theme is saved; the open theme dialog is handed to the premium
        // prompt instead.
        if (activity.premiumUnlocked) {
            // Tapping the active row, e.g. row 2 while currentTheme is 2, only shows a toast.
            if (position != currentTheme) {
                activity.prefsEditor.putInt("theme", position);
                activity.prefsEditor.apply();
                Intent intent = activity.getIntent();
                activity.finish();
                // The restart lets the saved index take effect, because setTheme is applied only
                // in the constructor.
                activity.startActivity(intent);
            } else {
                activity.showToast(resources.getString(R.string.select_another_theme), true);
            }
        } else {
            activity.showNoPremiumDialog(dialog);
        }
    }
}
