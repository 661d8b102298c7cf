package com.lantenix.smartmeet.external;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Loads typefaces from the app's assets (e.g. "font_regular.ttf") once and keeps them, since
 * Typeface.createFromAsset is slow and each call leaks a native font.
 * A font that cannot be loaded gives Typeface.DEFAULT, so a missing asset never crashes a screen.
 */
public class FontCache {

    private static final HashMap<String, Typeface> fontCache = new HashMap<>();

    public static Typeface get(String name, Context context) {
        if (name == null || context == null) {
            return Typeface.DEFAULT;
        }
        synchronized (fontCache) {
            Typeface typeface = fontCache.get(name);
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), name);
                } catch (Exception e) {
                    return Typeface.DEFAULT;
                }
                if (typeface == null) {
                    return Typeface.DEFAULT;
                }
                fontCache.put(name, typeface);
            }
            return typeface;
        }
    }
}
