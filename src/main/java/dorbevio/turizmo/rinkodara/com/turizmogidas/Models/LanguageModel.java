package dorbevio.turizmo.rinkodara.com.turizmogidas.Models;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import dorbevio.turizmo.rinkodara.com.turizmogidas.utils.FlavorConfig;

import java.util.List;
import java.util.Locale;

/** A language the app's content comes in, by its code (e.g. "lt"). */
public class LanguageModel {
    private final String langTag;

    public LanguageModel(String langTag) {
        this.langTag = langTag;
    }

    public static List<LanguageModel> getLanguageList(Context context) {
        // The context is not used; the list comes from the flavor config.
        return FlavorConfig.getProjectLangs();
    }

    public String getLangTag() {
        return langTag;
    }

    /** The language's name in that language, e.g. "Lietuvių", "English". */
    public String getLangName(Context context) {
        Locale locale = new Locale(langTag);
        String name = locale.getDisplayLanguage(locale);
        // Falls back to the code when the platform has no name for it. Capitalized using the
        // language's own rules.
        return name.isEmpty() ? langTag : name.substring(0, 1).toUpperCase(locale) + name.substring(1);
    }

    /** The flag drawable "flag_<code>", or null when there is none. */
    public Drawable getFlagDrawable(Context context) {
        // getIdentifier() returns 0 when no such drawable exists, e.g. when there is no "flag_en"
        // resource.
        int id = context.getResources().getIdentifier("flag_" + langTag, "drawable", context.getPackageName());
        return id == 0 ? null : ContextCompat.getDrawable(context, id);
    }
}
