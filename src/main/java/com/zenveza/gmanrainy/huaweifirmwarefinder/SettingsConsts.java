/*
 * Holds only public static final strings: two APP_ values followed by the PREF_ keys under which
 * individual settings are stored and read.
 */
package com.zenveza.gmanrainy.huaweifirmwarefinder;

public final class SettingsConsts {

    public static final String APP_PREFERENCES = "FFSettings";
    public static final String APP_VOTE = "FFVote";

    /**
     * Each key string below differs from every other, so no two settings share a stored entry; the
     * string value, not the field name, is what ends up as the key, so editing a value changes
     * which stored entry code using it will reach.
     */
    public final static String PREF_THREADS_COUNT = "threads_count";
    public final static String PREF_MODEL = "firmware_model";
    public final static String PREF_LANGUAGE = "language";
    public final static String PREF_LANGUAGE_SYMB = "language_symb";


    public final static String PREF_USE_THREADED_DOWNLOAD = "use_threaded_download";
    public final static String PREF_VIEW_NOTIFICATIONS = "view_notifications";
    public final static String PREF_FIRST_RUN = "pref_first_run";
    public final static String PREF_VIEW_LAST_FIRMWARE = "view_last_firmware";
    public static final String PREF_USE_SYSTEM_DM = "use_system_dm";
    public static final String PREF_VIEW_OTA_UPDATES = "view_ota";
    public static final String PREF_SEARCH_BASED_ON_LOCALE = "search_based_on_locale";
    public static final String PREF_ATTENTION_IS_READ = "pref_attention_is_read";
    public static final String PREF_USE_NEW_DATABASE = "use_new_firmware_base";
    public static final String PREF_SOUND_NOTIFICATION = "sound_notification";
    public static final String PREF_USE_PROXY_FOR_INSTALL = "use_proxy_for_install";
    public static final String PREF_USE_SD_CARD = "use_sd_card";
    public static final String PREF_SHOW_PACAKGES_CURRENT_REGION = "show_packages_current_region";
}
