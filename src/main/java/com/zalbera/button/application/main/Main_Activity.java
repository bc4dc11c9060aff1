/*
 * Builds the main screen and wires its helpers. onCreate reads the stored preferences and applies
 * the theme and the language. It then sets the layout and creates the font loader, the sound
 * player, the ad controller and the colour picker. Last it starts the consent request and the
 * rating prompt. Each helper is handed the activity itself, and the public fields are filled in
 * onCreate before the helpers that follow them. The options menu sends each item to its helper or
 * to the legal screen.
 */
package com.zalbera.button.application.main;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.zalbera.button.application.legal.Legal_Activity;
import com.zalbera.button.util.FontLoader;
import com.zalbera.button.util.RateDialog;
import com.mellowlemon.oof.R;

import java.util.Locale;

/**
 * The main screen: the sound button, its menu, and the start of the consent and ad flow.
 */
public class Main_Activity extends AppCompatActivity {
    // The current theme's text colour, for dialog icons.
    private static int iconTint = Color.BLACK;

    /**
     * Set in onCreate and public; they are null until it runs.
     */
    public Resources resources;
    public SharedPreferences prefs;
    public SharedPreferences.Editor prefsEditor;
    public LayoutInflater layoutInflater;
    // Nothing in the app sells premium, so this stays false unless a test sets it before onCreate.
    public boolean premiumUnlocked = false;
    public int consentStatus;
    public String advertisingId;
    public InterstitialAdController adController;
    public FontLoader fontManager;
    public MediaPlayer soundPlayer;

    private ThemeSelector themeSelector;
    private LanguageSelector languageSelector;
    private ButtonColorPicker buttonColorPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        resources = getResources();
        prefs = getSharedPreferences("prefs", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        // -1 when no answer has been stored. The same value is handed to both the ad controller
        // and the consent flow below.
        consentStatus = prefs.getInt("consent_status", -1);

        // The theme is set before the activity creates its window and views.
        themeSelector = new ThemeSelector(this);
        super.onCreate(savedInstanceState);
        layoutInflater = getLayoutInflater();
        // Read after super.onCreate, so the colour comes from the theme already applied. tintIcon
        // falls back to black when the attribute is missing. recycle gives the TypedArray back for
        // reuse.
        TypedArray textColor = obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        iconTint = textColor.getColor(0, Color.BLACK);
        textColor.recycle();

        languageSelector = new LanguageSelector(this);
        // A stored locale wins. Without one, the device's language code, such as "en", is used.
        languageSelector.changeLanguage(prefs.getString("locale", Locale.getDefault().getLanguage()), false);

        setContentView(R.layout.main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        fontManager = new FontLoader(this);
        // MediaPlayer.create returns a prepared player, so playSound can seek and start it at
        // once.
        soundPlayer = MediaPlayer.create(this, R.raw.button_sound);
        adController = new InterstitialAdController(this, consentStatus);
        buttonColorPicker = new ButtonColorPicker(this);
        new ConsentFlow(this, consentStatus).requestConsent();
        RateDialog.showRateDialog(this, this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A known id returns true to mark the item handled. Any other id goes to the base class.
        int id = item.getItemId();
        if (id == R.id.menu_button_color) {
            buttonColorPicker.showColorPicker();
        } else if (id == R.id.menu_language) {
            languageSelector.showLanguageDialog();
        } else if (id == R.id.menu_theme) {
            themeSelector.showThemeDialog();
        } else if (id == R.id.menu_privacy_policy) {
            Intent intent = new Intent(this, Legal_Activity.class);
            // The "pp" extra makes Legal_Activity open on its privacy policy page; "eula" opens
            // the first page.
            intent.putExtra("intent", "pp");
            startActivity(intent);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    // Plays the button's sound from its start.
    public final void playSound() {
        // Rewinding first means a press during playback starts the sound again from its beginning.
        soundPlayer.seekTo(0);
        soundPlayer.start();
    }

    public final void showToast(String text, boolean longDuration) {
        Toast.makeText(this, text, longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    // Themes are for premium users: the theme list closes and this says so.
    public final void showNoPremiumDialog(AlertDialog dialog) {
        // The list passed in is closed first, so only the notice is left showing. Its OK button
        // has no listener and only closes it.
        dialog.dismiss();
        new AlertDialog.Builder(this)
                .setTitle(R.string.select_theme)
                .setMessage(R.string.no_premium)
                .setPositiveButton(R.string.ok, null)
                .show();
    }

    /**
     * SRC_IN keeps the icon's shape but paints every pixel in the tint. Before any onCreate has
     * run, the tint is black.
     */
    public static void tintIcon(Drawable icon) {
        icon.setColorFilter(iconTint, PorterDuff.Mode.SRC_IN);
    }
}
