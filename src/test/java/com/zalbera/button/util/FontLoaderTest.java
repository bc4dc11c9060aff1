/*
 * Robolectric tests of FontLoader on a launched Main_Activity. A view asked for the indie font
 * before loading ends receives the second of two loaded typefaces. The consent dialog's title and
 * button get that same typeface. A fonts provider with another signature leaves fontsLoaded false
 * and the view's typeface unchanged. Each test starts a ConsentServer through AppHost and stops it
 * afterwards.
 */
package com.zalbera.button.util;

import android.graphics.Typeface;
import android.widget.Button;
import android.widget.TextView;

import com.mellowlemon.oof.R;
import com.zalbera.button.AppHost;
import com.zalbera.button.application.legal.ConsentDialog;
import com.zalbera.button.application.main.Main_Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import standin.ConsentServer;
import standin.FontsProvider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class FontLoaderTest {
    private ConsentServer server;
    private Main_Activity activity;

    @Before
    public void setUp() throws Exception {
        server = AppHost.start();
        activity = AppHost.launch().setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aViewAskedForBeforeLoadingEndsGetsIndieFlowerOnceItEnds() throws Exception {
        // The callbacks come on the main looper, which runs only in waitFor: the view is queued.
        FontLoader fonts = new FontLoader(activity);
        TextView view = new TextView(activity);
        fonts.applyFontToTextView(view, "indie");
        AppHost.waitFor(() -> fonts.fontsLoaded);

        // Two distinct typefaces, with the indie one at index 1.
        assertEquals(2, fonts.typefaces.size());
        assertNotSame(fonts.typefaces.get(0), fonts.typefaces.get(1));
        assertSame(fonts.typefaces.get(1), view.getTypeface());
    }

    @Test
    public void theConsentDialogsTitleAndButtonGetIndieFlower() throws Exception {
        // Waits for the activity's own loader so index 1 is present before the dialog is shown.
        AppHost.waitFor(() -> activity.fontManager.fontsLoaded);
        new ConsentDialog().show(activity, null);
        Typeface indie = activity.fontManager.typefaces.get(1);
        assertSame(indie, ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.consent_title)).getTypeface());
        assertSame(indie, ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.consent_i_agree)).getTypeface());
    }

    @Test
    public void aProviderSignedOtherwiseLeavesTheViewsAsTheyWere() throws Exception {
        // Installs the provider again with three bytes as its signature, which can't match the
        // certificate the app names.
        FontsProvider.install(new byte[]{1, 2, 3});
        FontLoader fonts = new FontLoader(activity);
        TextView view = new TextView(activity);
        Typeface before = view.getTypeface();
        fonts.applyFontToTextView(view, "indie");
        // Errors already logged, for instance by the activity's own loader, are counted first; the
        // wait is for two more.
        int failures = ShadowLog.getLogsForTag("TypeFace Error").size();
        AppHost.waitFor(() -> ShadowLog.getLogsForTag("TypeFace Error").size() == failures + 2);

        assertFalse(fonts.fontsLoaded);
        assertSame(before, view.getTypeface());
    }
}
