/*
 * Lets the user pick the app language from a dialog list, and applies a chosen or saved locale
 * code to the activity's resources. The Main_Activity constructor takes resources and preferences
 * from the activity, adds the localized labels to the display names and builds the list adapter.
 * showLanguageDialog shows that adapter and sends taps to onLanguageClicked, which calls
 * changeLanguage only for a code that differs from the saved "locale" preference. changeLanguage
 * checks the code against the system locale list and updates the configuration; when asked to, it
 * also saves the code and restarts the activity.
 */
package com.zalbera.button.application.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalbera.button.application.adapter.LanguageAdapter;
import com.mellowlemon.oof.R;

import java.util.Locale;

@SuppressWarnings ({"WeakerAccess", "SameParameterValue", "ConstantConditions", "unused"})
public final class LanguageSelector {
    private Main_Activity activity;
    private SharedPreferences prefs;
    private SharedPreferences.Editor prefsEditor;
    private final Resources resources;

    // The five arrays languageNames, codes, flagIcons, languageLabelIds and translators each hold
    // 17 entries and are read by the same index, which is also the row position in the dialog
    // list, so a new language must go into all five at the same place.
    private final String[] languageNames = {
            "English", "Azerbaijan", "Bosnian", "Deutsch", "Espa\u00f1ol", "Fran\u00e7ais", "Italiano",
            "Magyar", "Nederlands", "Portugu\u00eas", "Rom\u00e2n\u0103", "Sloven\u0161\u010dina",
            "Turkish", "Suomalainen", "\u0420\u0443\u0441\u0441\u043a\u0438\u0439", "\u7e41\u4f53\u4e2d\u6587", "\u7e41\u9ad4\u4e2d\u6587"
    };
    public static final String[] codes = {
            "en","az","bs","de","es","fr","it","hu","nl","pt","ro","sl","tr","fi","ru","zh",
            "zh-TW"
    };
    public static final int[] flagIcons = {R.drawable.en, R.drawable.az, R.drawable.bs, R.drawable.de, R.drawable.es, R.drawable.fr, R.drawable.it, R.drawable.hu, R.drawable.nl, R.drawable.pt, R.drawable.ro, R.drawable.sl, R.drawable.tr, R.drawable.fi, R.drawable.ru, R.drawable.cn, R.drawable.tw};
    private static final int[] languageLabelIds = {
            R.string.en, R.string.az, R.string.bs, R.string.de, R.string.es, R.string.fr,
            R.string.it, R.string.hu, R.string.nl, R.string.pt, R.string.ro, R.string.sl,
            R.string.tr, R.string.fi, R.string.ru, R.string.zh, R.string.zh_TW
    };
    private static final String[] translators = {
            null, "Jordan Avery", "Casey Morgan", "Taylor Quinn", "Riley Parker", "Morgan Blake",
            "Jamie Rivers", "Alex Stone", "Sam Harper", "Drew Ellis", "Robin Lane",
            "Kim Foster", "Lee Carter", "Chris Hale", "Pat Reed",
            "\u7b80\u4f53\u4e2d\u6587", "\u5f20\u4e09"
    };
    private LanguageAdapter adapter;


    // Sets only resources; activity, prefs, prefsEditor and adapter stay null, so
    // showLanguageDialog and changeLanguage rely on the Main_Activity constructor.
    public LanguageSelector(Resources resources) {
        this.resources = resources;
    }

    public LanguageSelector(Main_Activity instance) {
        activity = instance;
        resources = activity.resources;
        prefs = activity.prefs;
        prefsEditor = activity.prefsEditor;
        // append the localized name of each language where one is defined
        for (int i = 0; i < languageNames.length; i++) {
            if (!resources.getString(languageLabelIds[i]).equals("")) {
                // languageNames is an instance field, so each selector adds the suffix once to its
                // own copy, e.g. "Deutsch" becomes "Deutsch (label)", where the label comes from
                // the current resources.
                languageNames[i] = languageNames[i] + " (" + resources.getString(languageLabelIds[i]) + ")";
            }
        }
        adapter = new LanguageAdapter(activity, languageNames, translators, flagIcons, resources.getString(R.string.translated_by));
    }


    //language list
    public final void showLanguageDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        @SuppressWarnings("ConstantConditions") Drawable icon = androidx.appcompat.content.res.AppCompatResources.getDrawable(activity, R.drawable.flag);
        builder.setIcon(icon);
        Main_Activity.tintIcon(icon);
        builder.setTitle(resources.getString(R.string.change_language));
        builder.setNegativeButton(resources.getString(R.string.cancel), LanguageSelector::dismissDialog);
        @SuppressWarnings("ConstantConditions") View view = activity.layoutInflater.inflate(R.layout.change_language, (ViewGroup) activity.getCurrentFocus(), false);
        builder.setView(view);
        ListView listView = view.findViewById(R.id.lang_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this::onLanguageClicked);
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();
    }
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
    private void onLanguageClicked(AdapterView<?> parent, View view, int position, long id) {
        // The saved "locale" falls back to the device language, so before anything is stored,
        // tapping the row for the device language shows the "already set" toast instead of
        // reloading.
        if (!prefs.getString("locale", Locale.getDefault().getLanguage()).equals(codes[position])) {
            changeLanguage(codes[position], true);
        } else {
            activity.showToast(resources.getString(R.string.current_language_already_set), true);
        }
    }
    public final void changeLanguage(String code, boolean updateLanguage) {
        // when the language is not available and nothing is to be saved, retry once with the device language
        while (true) {
            boolean valid = false;
            for (String c : codes) {
                if (c.equals(code)) valid = true;
            }

            // Any code missing from codes, such as a device language with no entry, is replaced by
            // "en" before the installed check.
            if (!valid) code = "en";

            Locale locale;

            // "zh-TW" needs an explicit language and country pair; every other code is a bare
            // language tag.
            if (code.equals("zh-TW")) locale = new Locale("zh", "TW");
            else locale = new Locale(code);

            // This is only a substring test on the system locale list's text, which writes a
            // region after an underscore. For example, "de" passes when the list reads
            // "[de_DE,en_US]", and "zh-TW" is looked for as "zh_TW".
            String languages = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? Resources.getSystem().getConfiguration().getLocales().toString() :  Resources.getSystem().getConfiguration().locale.toString();
            boolean installed = languages.contains(code.replace('-', '_'));
            // Example: changeLanguage("fr", false) with the list "[de_DE,en_US]" fails here,
            // retries as "de" with storing on, passes, saves "de" and restarts the activity.
            if (installed) {
                Locale.setDefault(locale);
                Configuration config = new Configuration();
                config.locale = locale;
                resources.updateConfiguration(config, resources.getDisplayMetrics());
                // Storing and restarting makes the activity rebuild with the new locale; without
                // updateLanguage only the resources change and nothing is written.
                if (updateLanguage) {
                    prefsEditor.putString("locale", code);
                    prefsEditor.apply();
                    Intent intent = activity.getIntent();
                    activity.finish();
                    activity.startActivity(intent);
                }
                return;
            }
            // The retry always runs with updateLanguage true, so it either succeeds or ends here
            // with the toast; the loop runs at most two passes.
            if (updateLanguage) {
                activity.showToast(resources.getString(R.string.language_not_downloaded), false);
                return;
            }
            //fallback to the device language and store it
            code = Locale.getDefault().getLanguage();
            updateLanguage = true;
        }
    }
}
