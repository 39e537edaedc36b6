package com.zenveza.gmanrainy.huaweifirmwarefinder.utils;

import android.content.Context;
import android.content.res.Configuration;

import com.zenveza.gmanrainy.huaweifirmwarefinder.consts.SettingsConsts;

import java.util.Locale;

public class LocaleHelper {

    /**
     * The language code of the interface language chosen in Settings, whose spinner stores its
     * position: "1" is Russian, anything else English.
     */
    public static String getLocaleForSet(Context context) {
        // A setting that was never written reads "false", which gives English.
        return Utils.prefRead(context, SettingsConsts.PREF_LANGUAGE).equals("1") ? "ru" : "en";
    }

    /**
     * The context in the given language, whose code is kept under "language_symb" for the screens
     * that load content in it.
     */
    public static Context wrap(Context context, String language) {
        // This is written on every call, so the stored code always follows the last wrap.
        Utils.prefWrite(context, SettingsConsts.PREF_LANGUAGE_SYMB, language);
        Locale locale = new Locale(language);
        // This changes the default locale for the whole process, not only the returned context.
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        return context.createConfigurationContext(configuration);
    }
}
