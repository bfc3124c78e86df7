/*
 * Loads the icon typeface from the assets once and applies it to text views; init must run before
 * applyFontAwesome, otherwise the view is given null as its typeface.
 */
package org.fenvotra.shabbattimes.util;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * The Font Awesome typeface of the tab glyphs, loaded once from the assets.
 */
public class FontUtil {
    private static Typeface fontAwesome;

    public static void init(Context context) {
        // Later calls keep the typeface loaded first.
        if (fontAwesome == null) {
            fontAwesome = Typeface.createFromAsset(context.getAssets(), "fontawesome-webfont.ttf");
        }
    }

    public static void applyFontAwesome(TextView textView) {
        textView.setTypeface(fontAwesome);
    }
}
