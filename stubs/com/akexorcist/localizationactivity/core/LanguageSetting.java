// Small working replacement for akexorcist Localization's LanguageSetting (not served here): keeps the chosen locale in SharedPreferences and applies it.
package com.akexorcist.localizationactivity.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

public class LanguageSetting {
    private static final String PREFERENCES = "localization_setting";
    private static final String KEY_LANGUAGE = "language";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** The stored locale, or the device locale when none was chosen. */
    public static Locale getLanguage(Context context) {
        String tag = preferences(context).getString(KEY_LANGUAGE, null);
        return tag == null ? Locale.getDefault() : Locale.forLanguageTag(tag);
    }

    /** Stores the locale and applies it to the default locale and to the context's and application's resources. */
    public static void setLanguage(Context context, Locale locale) {
        preferences(context).edit().putString(KEY_LANGUAGE, locale.toLanguageTag()).apply();
        Locale.setDefault(locale);
        update(context.getResources(), locale);
        update(context.getApplicationContext().getResources(), locale);
    }

    @SuppressWarnings("deprecation")
    private static void update(Resources resources, Locale locale) {
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
