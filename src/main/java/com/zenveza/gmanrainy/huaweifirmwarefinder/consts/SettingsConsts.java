/*
 * Holds the names of the settings and voting stores and the keys of the individual preferences.
 * The string values are what get matched, so renaming a field is harmless, but editing a string
 * stops it matching anything saved under the old text.
 */
package com.zenveza.gmanrainy.huaweifirmwarefinder.consts;

public final class SettingsConsts {

    public static final String APP_PREFERENCES = "FFSettings"; //настройки
    public static final String APP_VOTE = "FFVote"; //голосование

    /**
     * The stored key here does not match the field name. Search by the string value when tracing a
     * saved setting.
     */
    public static final String PREF_MODEL = "firmware_model";

    /**
     * Keys mix a "pref_" prefix with bare names, so no naming convention can be relied on when
     * adding or looking up a key.
     */
    public static final String PREF_SHOW_FULLOTA = "pref_show_fullota";

    public static final String PREF_FIRST_RUN = "pref_first_run";

     public static final String PREF_ATTENTION_IS_READ = "pref_attention_is_read";

     public static final String PREF_INAPP_PORT = "pref_inapp_port";

    public static final String PREF_LANGUAGE = "language";

    public static final String PREF_LANGUAGE_SYMB = "language_symb";

    public static final String PREF_USE_PROXY_FOR_INSTALL = "use_proxy_for_install";

    /**
     * Stored as "use_new_firmware_base", which differs from the field name.
     */
    public static final String PREF_USE_NEW_DATABASE = "use_new_firmware_base";

    public static final String PREF_VIEW_OTA_UPDATES = "view_ota";

    public static final String PREF_VIEW_NOTIFICATIONS = "view_notifications";

    public static final String PREF_USE_THREADED_DOWNLOAD = "use_threaded_download";

    public static final String PREF_SOUND_NOTIFICATION = "sound_notification";

    public static final String PREF_DONT_SHOW_MODEL_ATTENTION = "pref_dont_show_model_attention";

    public static final String PREF_DONT_SHOW_UNSUPPORT_ATTENTION = "pref_dont_show_unsupport_attention";

    public static final String PREF_DONT_SHOW_UNSUPPORT_NEW_FIRMWARES_ATTENTION = "pref_dont_show_unsupport_new_firmwares_attention";

    public static final String PREF_USE_SYSTEM_DM = "use_system_dm";

    public static final String PREF_USE_SD_CARD = "use_sd_card";

    public static final String PREF_DEFAULT_MODELS = "pref_default_models";

    public static final String PREF_SHOW_PACAKGES_CURRENT_REGION = "show_packages_current_region";

    public static final String PREF_USE_SIMPLE_FIRMWARE_LIST = "pref_use_simple_firmware_list";

    public static final String PREF_VIEW_LAST_FIRMWARE = "view_last_firmware";

    public static final String PREF_SEARCH_BASED_ON_LOCALE = "search_based_on_locale";

    public static final String PREF_THREADS_COUNT = "threads_count";
}
