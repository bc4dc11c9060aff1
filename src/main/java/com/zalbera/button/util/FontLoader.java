/*
 * Downloads two typefaces through the downloadable-fonts provider and applies them to buttons and
 * text views by a short key. The constructor sends one FontRequest for each non-empty font name on
 * a background "fonts" handler thread. Each retrieved typeface is added to typefaces and counted.
 * When the count reaches the number of names, fontsLoaded is set and any text views queued by
 * applyFontToTextView before then get their fonts. Buttons are styled only once loading has
 * finished.
 */
package com.zalbera.button.util;

import android.graphics.Typeface;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;

import com.zalbera.button.application.main.Main_Activity;
import com.mellowlemon.oof.R;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings ({"WeakerAccess", "SameParameterValue", "ConstantConditions", "unused"})
public final class FontLoader {
    private final Main_Activity activity;
    private Handler handler = null;

    // The "fonts" handler thread only fetches. The callbacks below are posted back to the thread
    // that made the requests, the UI thread, and change these fields there.
    boolean fontsLoaded = false;
    ArrayList<TextView> pendingViews = null;
    ArrayList<String> pendingFontNames = null;
    int loadedCount = 0;
    // fontNames and fontFileKeys line up by index: the request uses the display name, while
    // callers pass the key, e.g. "indie" matches index 1 and reads typefaces.get(1).
    final String[] fontNames = {"Luckiest Guy", "Indie Flower"};
    private final String[] fontFileKeys = {"luckiest_guy", "indie"};
    // Filled in the order in which the retrieval callbacks arrive.
    final List<Typeface> typefaces = new ArrayList<>();

    public FontLoader(Main_Activity mainActivity) {
        activity = mainActivity;
        for (String fontName : fontNames) {
            if (!TextUtils.isEmpty(fontName)) {
                androidx.core.provider.FontRequest request = new androidx.core.provider.FontRequest("com.google.android.gms.fonts", "com.google.android.gms", "name=" + fontName, R.array.com_google_android_gms_fonts_certs);
                androidx.core.provider.FontsContractCompat.FontRequestCallback fontCallback = new androidx.core.provider.FontsContractCompat.FontRequestCallback() {
                    @Override
                    public void onTypefaceRequestFailed(int reason) {
                        Log.e("TypeFace Error", "ERROR: " + reason);
                    }

                    @Override
                    public void onTypefaceRetrieved(Typeface typeface) {
                        if (typeface != null) {
                            typefaces.add(typeface);
                            loadedCount++;
                            // The !fontsLoaded guard makes the flush of queued views run once.
                            if (!fontsLoaded && loadedCount == fontNames.length) {
                                fontsLoaded = true;

                                // pendingViews and pendingFontNames are always created and filled
                                // together, so one null check covers both and index i pairs a view
                                // with its key.
                                if (pendingFontNames != null) {
                                    int l = pendingViews.size();
                                    for (int i = 0; i < l; i++) {
                                        applyFontToTextView(pendingViews.get(i), pendingFontNames.get(i));
                                    }
                                    pendingViews = null;
                                    pendingFontNames = null;
                                }
                            }
                        }
                    }
                };
                // The thread is created on the first request and shared by all the requests; if
                // every name were empty, no thread would start and handler would stay null.
                if (handler == null) {
                    HandlerThread handlerThread = new HandlerThread("fonts");
                    handlerThread.start();
                    handler = new Handler(handlerThread.getLooper());
                }
                androidx.core.provider.FontsContractCompat.requestFont(activity, request, fontCallback, handler);
            }
        }
        // The requests are queued on the thread now, so it ends once they have run.
        if (handler != null) {
            handler.getLooper().quitSafely();
        }
    }

    public final void applyFontToButton(Button button, String name) {
        // Before loading finishes, the call does nothing and is not queued, so a button styled
        // early keeps its current font.
        if (fontsLoaded) {
            Typeface tf = null;
            for (int i = 0; i < fontNames.length; i++) {
                if (fontFileKeys[i].equals(name)){
                    tf = typefaces.get(i);
                }
            }
            // A name that matches no key leaves tf null; the reference comparison skips
            // setTypeface when that typeface is already set.
            if (button.getTypeface() != tf) {
                button.setTypeface(tf);
            }
        }
    }

    public final void applyFontToTextView(TextView textView, String name) {
        // if fonts are not loaded yet, add these TextView and fontName to pending list
        if (fontsLoaded) {
            Typeface tf = null;
            for (int i = 0; i < fontNames.length; i++) {
                if (fontFileKeys[i].equals(name)){
                    tf = typefaces.get(i);
                }
            }
            if (textView.getTypeface() != tf) {
                textView.setTypeface(tf);
            }
        } else {
            if (pendingViews == null) {
                pendingViews = new ArrayList<>();
                pendingFontNames = new ArrayList<>();
            }
            pendingViews.add(textView);
            pendingFontNames.add(name);
        }
    }
}
