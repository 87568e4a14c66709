package com.zalritor;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class TypefaceCache {
    /**
     * The map is static and shared for the whole process. HashMap is not synchronized, so
     * concurrent callers need to serialise access.
     */
    private static HashMap<String, Typeface> typefaceCache = new HashMap<String, Typeface>();

    /**
     * Loads a font from the "fonts" folder of the assets and keeps it in memory, so later
     * requests for the same name reuse the loaded typeface.
     *
     * @param name The file name of the font inside the assets "fonts" folder, like "fontName.ttf".
     * @return Typeface of the font indicated or, if an exception occurs, null.
     */
    public static Typeface getTypeface(String name, Context context) {
        Typeface tempTypeface = typefaceCache.get(name);

        if (tempTypeface == null) {
            try {
                tempTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + name);
            } catch (Exception e) {
                // Failures are not cached, so every later request for a missing font tries again
                // and returns null.
                return null;
            }
            typefaceCache.put(name, tempTypeface);
        }

        return tempTypeface;
    }
}
