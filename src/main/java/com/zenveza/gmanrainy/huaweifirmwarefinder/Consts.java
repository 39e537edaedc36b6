/*
 * Shared constants: a folder name, a delay value, and a permission request code with the
 * permissions to ask for. It also holds su shell commands for system settings and screen density,
 * other apps' package names, web addresses for data queries and JSON files, and format strings for
 * list text. Query links ending in "=" and the put and density commands need a value appended
 * before use.
 */
package com.zenveza.gmanrainy.huaweifirmwarefinder;

import android.Manifest;

public final class Consts {
    public static final String HWFF_FOLDER = "HWFF";
    public static final int THREAD_SLEEP = 200;

    public static final int REQUEST_PERMISSION_PHONE_STATE = 1;
    /**
     * Eight plain strings in one array: seven permission names and one permission group name,
     * permission_group.STORAGE.
     */
    public static final String[] PERMISSION_STRING_ARRAY = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.INTERNET,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission_group.STORAGE,
            Manifest.permission.KILL_BACKGROUND_PROCESSES,
            Manifest.permission.WRITE_SETTINGS,
            Manifest.permission.WRITE_SECURE_SETTINGS
    };

    /**
     * Each command runs through su. The put strings stop at the setting key, so the value to write
     * must be appended after a space, while the get strings are complete as they stand.
     */
    public static final String HIDE_VIRTUAL_KEY_PUT_COMMAND = "su shell settings put system hide_virtual_key";
    public static final String HIDE_VIRTUAL_KEY_GET_COMMAND = "su shell settings get system hide_virtual_key";
    public static final String WHITE_MUSIC_FOR_KEYGUARD_PUT_COMMAND = "su shell settings put system white_music_for_keyguard";
    public static final String WHITE_MUSIC_FOR_KEYGUARD_GET_COMMAND = "su shell settings get system white_music_for_keyguard";
    /**
     * Ends at "wm density", so a number appended after a space becomes the new density.
     */
    public static final String DENSITY_CHANGE_COMMAND = "su shell wm density";

    public static final String HWOUC_PACKAGE_NAME = "com.huawei.android.hwouc";
    public static final String TELEGRAM_PACKAGE_NAME = "org.telegram.messenger";

    public static final String PROXY_ADDON_PACKAGE = "com.zenveza.gmanrainy.huaweifirmwarefinderproxy";
    public static final String HWMT_SITE_LINK = "http://community-site.example";
    public static final String GOOGLE_PLAY_GMANRAINY_LINK = "https://play.google.com/store/apps/developer?id=example+developer";

    /**
     * These query links end with "name=", so the caller appends the value, e.g. a model name after
     * "model=" for the list links.
     */
    public static final String REGISTER_UPDATE_BY_IP_LINK = "https://firmware-host.example/projects/hwff/info/ff_register_update.php?public_ip=";
    public static final String CHECK_FIRMWARE_ACCESS = "https://firmware-host.example/projects/hwff/info/ff_check_firmware_access.php?versionId=";
    public static final String FIRMWARE_LIST_LINK = "https://firmware-host.example/projects/hwff/info/ff_get_data_android.php?model=";
    public static final String FIRMWARE_LIST_JSON_LINK = "https://firmware-host.example/projects/hwff/info/ff_get_data_android.php?model_json=";
    public static final String GET_PUBLIC_IP_LINK = "https://firmware-host.example/projects/hwff/info/ff_get_user_ip.php";
    public static final String TEAM_MT_DNS_ADDRESS = "203.0.113.39";
    public static final String MODELSLIST_LINK = "https://firmware-host.example/projects/hwff/models.list";

    public static final String TWEAKER_JSON = "https://firmware-host.example/projects/hwff/android_json/tweaker_lang.json";
    public static final String TWEAKER_JSON_NOROOT = "https://firmware-host.example/projects/hwff/android_json/tweaker_lang_noroot.json";
    public static final String QAA_JSON = "https://firmware-host.example/projects/hwff/android_json/q_a_lang.json";

    /**
     * Takes four %s values: the first on its own line, the other three after it separated by
     * spaces, so a, b, c, d gives "a\nb c d".
     */
    public static final String FIRMWARE_LIST_ITEM_FORMAT = "%s\n%s %s %s";
    public static final String FIRMWARE_INFO_TITLE_FORMAT = "%s %s";

    public static final String SOCIAL_VK_LINK = "https://vk.com/exampleteam";
    public static final String SOCIAL_FB_LINK = "https://www.facebook.com/examplepage/";
    public static final String SOCIAL_YT_LINK = "https://www.youtube.com/channel/EXAMPLE_CHANNEL_ID";
    public static final String SOCIAL_IG_LINK = "https://www.instagram.com/exampleteam";

}
