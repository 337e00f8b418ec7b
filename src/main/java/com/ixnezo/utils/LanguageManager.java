package com.ixnezo.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The languages the app supports (set by Config from its resources), the default one, and the
 * language in use: switchLanguage applies one to the resources' configuration.
 */
public class LanguageManager {

    /** A supported language and its ISO 639 code. */
    public enum LanguageId {
        LANG_ZH("zh"), LANG_EN("en"), LANG_FR("fr"), LANG_ES("es");

        private final String code;

        LanguageId(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }
    }

    private static LanguageManager _instance = null;

    private final ArrayList<LanguageId> supportLanguages = new ArrayList<LanguageId>();
    private LanguageId defLanguage = LanguageId.LANG_EN;
    private String curLanguage = null;

    private LanguageManager() {
        supportLanguages.add(LanguageId.LANG_EN);
        supportLanguages.add(LanguageId.LANG_ZH);
    }

    public static synchronized LanguageManager getInstance() {
        if (_instance == null) {
            _instance = new LanguageManager();
        }
        return _instance;
    }

    public void setSupportLanguage(ArrayList<LanguageId> languages) {
        supportLanguages.clear();
        if (languages != null) {
            supportLanguages.addAll(languages);
        }
    }

    public List<LanguageId> getSupportLanguages() {
        return supportLanguages;
    }

    public void setDefLanguage(LanguageId id) {
        if (id != null) {
            defLanguage = id;
        }
    }

    /** The default language's code. */
    public String getDefLanguage() {
        return defLanguage.getCode();
    }

    /** Whether the code (such as "zh") is one of the supported languages. */
    public boolean isSupportLanguage(String language) {
        return findSupport(language) != null;
    }

    /** The code of the language in use: the last one switched to, else the system's if supported, else the default. */
    public String getCurLanguage() {
        if (curLanguage != null) {
            return curLanguage;
        }
        String sys = Locale.getDefault().getLanguage();
        return isSupportLanguage(sys) ? sys : getDefLanguage();
    }

    /** Whether the language in use is id. */
    public boolean isLanguage(LanguageId id) {
        return id != null && id.getCode().equals(getCurLanguage());
    }

    /**
     * Uses language (the default one if it is not supported) for the app's resources, and
     * returns the code of the language now in use.
     */
    public String switchLanguage(Context context, String language) {
        LanguageId id = findSupport(language);
        if (id == null) {
            id = defLanguage;
        }
        curLanguage = id.getCode();
        Locale locale = new Locale(curLanguage);
        if (context != null) {
            applyLocale(context.getResources(), locale);
            Context app = context.getApplicationContext();
            if (app != null && app.getResources() != context.getResources()) {
                applyLocale(app.getResources(), locale);
            }
        }
        return curLanguage;
    }

    private static void applyLocale(Resources resources, Locale locale) {
        Configuration config = new Configuration(resources.getConfiguration());
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    private LanguageId findSupport(String language) {
        if (language == null) {
            return null;
        }
        for (LanguageId id : supportLanguages) {
            if (id.getCode().equalsIgnoreCase(language)) {
                return id;
            }
        }
        return null;
    }
}
