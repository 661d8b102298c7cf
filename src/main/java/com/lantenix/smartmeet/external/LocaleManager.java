package com.lantenix.smartmeet.external;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies the language chosen in LanguageActivity ("LangPref" / "language_code") to a context.
 */
public class LocaleManager {

    /** Applies the saved language, if any, and returns the context to use. */
    public static Context setLocale(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("LangPref", Context.MODE_PRIVATE);
        String language = prefs.getString("language_code", null);
        // With nothing saved, the context and the default locale are left exactly as they are.
        if (language == null || language.isEmpty()) {
            return context;
        }
        return updateResources(context, language);
    }

    /** Applies a newly chosen language; the caller has already saved it. */
    public static Context setNewLocale(Context context, String language) {
        return updateResources(context, language);
    }

    private static Context updateResources(Context context, String language) {
        Locale locale = new Locale(language);
        // Also changes the process-wide default, so formatting that does not go through this
        // context follows the chosen language too.
        Locale.setDefault(locale);
        Resources res = context.getResources();
        // Copies the current configuration so only the locale changes; density, orientation and
        // the rest are kept.
        Configuration config = new Configuration(res.getConfiguration());
        config.setLocale(locale);
        // Updates the existing Resources in place as well, so code still holding the original
        // context sees the new language.
        res.updateConfiguration(config, res.getDisplayMetrics());
        return context.createConfigurationContext(config);
    }
}
