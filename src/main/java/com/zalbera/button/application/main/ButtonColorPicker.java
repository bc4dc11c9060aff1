/*
 * Lets the user pick the main button's color from six choices and animates the button on touch.
 * Three parallel arrays share one position per color. selectedIndex picks which pressed and
 * unpressed images are shown; it is loaded from the saved "button_color" preference in the
 * constructor and changed by a tap in the picker dialog. The touch listener is chosen once at
 * construction: with premium unlocked each press swaps to the pressed image and plays a sound,
 * otherwise the ad controller is asked first. Each release waits 500 ms on a worker thread, then
 * posts the unpressed image back onto the UI thread.
 */
package com.zalbera.button.application.main;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;

import com.zalbera.button.application.grid.DrawableGridAdapter;
import com.mellowlemon.oof.R;

import java.util.ArrayList;

final class ButtonColorPicker {
    /**
     * Position i in this array and in both drawable arrays below must describe the same color; the
     * name, not the index, is what gets stored in preferences.
     */
    private final String[] colorNames = {"blue", "green", "yellow", "pink", "purple", "red"};

    private final int[] unpressedDrawables = {
            R.drawable.button_unpressed_blue,
            R.drawable.button_unpressed_green,
            R.drawable.button_unpressed_yellow,
            R.drawable.button_unpressed_pink,
            R.drawable.button_unpressed_purple,
            R.drawable.button_unpressed_red
    };

    private final int[] pressedDrawables = {
            R.drawable.button_pressed_blue,
            R.drawable.button_pressed_green,
            R.drawable.button_pressed_yellow,
            R.drawable.button_pressed_pink,
            R.drawable.button_pressed_purple,
            R.drawable.button_pressed_red
    };

    private final Main_Activity activity;
    private final Resources resources;
    private final DrawableGridAdapter colorAdapter;
    private final ImageButton mainButton;
    private final SharedPreferences.Editor prefsEditor;
    private int selectedIndex;

    public ButtonColorPicker(Main_Activity activity) {
        this.activity = activity;
        this.resources = activity.resources;
        this.prefsEditor = activity.prefsEditor;

        // If the stored name matches no entry, selectedIndex keeps its default of 0, the first
        // color; for example a stored "pink" gives index 3.
        String currentColor = activity.prefs.getString("button_color", activity.resources.getString(R.string.button_color));
        ArrayList<Drawable> colorDrawables = new ArrayList<>();
        int numColors = this.colorNames.length;

        for(int i = 0; i < numColors; ++i) {
            if (colorNames[i].equals(currentColor)) {
                this.selectedIndex = i;
            }

            // The grid gets unpressed images in the same order as colorNames, so a tapped grid
            // position is directly a color index.
            Drawable colorDrawable = AppCompatResources.getDrawable(activity, unpressedDrawables[i]);
            colorDrawables.add(colorDrawable);
        }

        colorAdapter = new DrawableGridAdapter(activity, colorDrawables);

        mainButton = this.activity.findViewById(R.id.mainButton);
        // Both the visible button and invisibleButton start out with the saved color's unpressed
        // image.
        mainButton.setImageDrawable(AppCompatResources.getDrawable(activity, unpressedDrawables[selectedIndex]));
        ImageButton invisibleButton = this.activity.findViewById(R.id.invisibleButton);
        invisibleButton.setImageDrawable(AppCompatResources.getDrawable(activity, unpressedDrawables[selectedIndex]));

        // Listen for the button to be pushed.
        if (activity.premiumUnlocked) {
            mainButton.setOnTouchListener((view, event) -> onTouchWithoutAds(view, event));
        } else {
            mainButton.setOnTouchListener((view, event) -> onTouchWithAds(view, event));
        }
    }

    private static void dismissDialog(DialogInterface alertDialog, int i) {
        alertDialog.dismiss();
    }

    /**
     * Saves the chosen color's name so the stored value matches the lookup in the constructor;
     * only mainButton's image is changed here.
     */
    private void onColorSelected(final AlertDialog colorDialog, AdapterView<?> adapterView, View view, int index, long l) {
        selectedIndex = index;
        mainButton.setImageDrawable(AppCompatResources.getDrawable(activity, unpressedDrawables[selectedIndex]));
        prefsEditor.putString("button_color", colorNames[selectedIndex]);
        prefsEditor.apply();
        colorDialog.dismiss();
    }

    private boolean onTouchWithAds(View view, MotionEvent event) {
        // maybeShowInterstitial returns true when no interstitial is being shown; only then does
        // the press animate and play a sound, so a press that opens an ad gives no feedback.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Show interstitial ads if necessary.
            if (activity.adController.maybeShowInterstitial()) {
                showPressedImage();
                activity.playSound();
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // The 500 ms wait runs on its own thread so it does not block the UI thread.
            new Thread(this::restoreAfterAdDelay).start();
        }

        // Returning true consumes ACTION_DOWN, which is what makes the view deliver the matching
        // ACTION_UP to this same listener.
        return true;
    }

    private void showPressedImage() {
        mainButton.setImageDrawable(AppCompatResources.getDrawable(activity, pressedDrawables[selectedIndex]));
    }

    private boolean onTouchWithoutAds(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            showPressedImage();
            activity.playSound();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            new Thread(this::restoreAfterDelay).start();
        }

        return true;
    }

    private void showUnpressedImage() {
        mainButton.setImageDrawable(AppCompatResources.getDrawable(activity, unpressedDrawables[selectedIndex]));
    }

    // Keep the pressed image for 500 more ms.
    private void restoreAfterAdDelay() {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        // The sleep happens on a worker thread, so the image change is posted to run on the UI
        // thread that owns the view.
        mainButton.post(this::showUnpressedImage);
    }

    private void restoreAfterDelay() {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        mainButton.post(this::showUnpressedImage);
    }

    public final void showColorPicker() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        Drawable resolvedDrawable = AppCompatResources.getDrawable(this.activity, unpressedDrawables[selectedIndex]);
        builder.setIcon(resolvedDrawable);
        builder.setTitle(resources.getString(R.string.change_button_color));

        View v = this.activity.layoutInflater.inflate(R.layout.listgridview, (ViewGroup) activity.getCurrentFocus(), false);
        builder.setView(v);
        GridView selectorView = v.findViewById(R.id.gridListView);
        // colorAdapter is built once in the constructor and reused by every dialog this method
        // opens.
        selectorView.setAdapter(colorAdapter);

        builder.setNegativeButton(this.resources.getString(R.string.cancel), ButtonColorPicker::dismissDialog);
        final AlertDialog colorDialog = builder.create();

        // The listener is attached after create() so the lambda can capture the dialog and dismiss
        // it once a color is tapped.
        selectorView.setOnItemClickListener((adapterView, view, index, l) -> onColorSelected(colorDialog, adapterView, view, index, l));
        colorDialog.show();
    }
}
