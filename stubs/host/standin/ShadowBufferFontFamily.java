// Part of the stand-in for the fonts provider (see FontsProvider): lets Robolectric load a font from a buffer.
package standin;

import android.graphics.FontFamily;
import android.graphics.fonts.FontVariationAxis;
import java.nio.ByteBuffer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowFontFamily;

/**
 * Robolectric's legacy-graphics ShadowFontFamily fakes addFontFromAssetManager but not
 * addFontFromBuffer, whose native half then returns false, so TypefaceCompatApi26/28Impl gives up
 * with FAIL_REASON_FONT_LOAD_ERROR. Accept any non-empty buffer (ShadowLegacyTypeface then builds
 * the Typeface from the family, as it does for asset fonts).
 */
@Implements(value = FontFamily.class, isInAndroidSdk = false)
public class ShadowBufferFontFamily extends ShadowFontFamily {
    static volatile int lastBufferSize = -1;

    @Implementation(minSdk = 26)
    protected boolean addFontFromBuffer(ByteBuffer font, int ttcIndex, FontVariationAxis[] axes, int weight, int italic) {
        lastBufferSize = font == null ? -1 : font.remaining();
        // The bytes are never parsed, so any non-font data passes, unlike the framework's native
        // loader.
        return font != null && font.remaining() > 0;
    }
}
