/*
 * Holds app-wide constants: root shell commands that read or write system settings and display
 * density, firmware portal endpoint URLs, package names of related apps, social and store links,
 * format patterns for firmware labels, and the app folder on external storage. The class is final
 * and declares only static fields, so callers read the values directly.
 */
package com.zenveza.gmanrainy.huaweifirmwarefinder.consts;

import android.os.Environment;

public final class Consts {

    /**
     * The command ends after the subcommand with no value, so any density argument is appended by
     * the caller after a space.
     */
    public static final String DENSITY_CHANGE_COMMAND = "su shell wm density";

    public static final String HIDE_VIRTUAL_KEY_GET_COMMAND = "su shell settings get system hide_virtual_key";
    /**
     * The put commands stop after the setting name, so the caller appends the value to write. The
     * matching get commands are complete as they stand.
     */
    public static final String HIDE_VIRTUAL_KEY_PUT_COMMAND = "su shell settings put system hide_virtual_key";

    public static final String WHITE_MUSIC_FOR_KEYGUARD_GET_COMMAND = "su shell settings get system white_music_for_keyguard";
    public static final String WHITE_MUSIC_FOR_KEYGUARD_PUT_COMMAND = "su shell settings put system white_music_for_keyguard";

    public static final String HWOUC_PACKAGE_NAME = "com.huawei.android.hwouc";
    public static final String TWEAKER_JSON = "https://fwportal.example/projects/hwff/android_json/tweaker_lang.json";
    public static final String TWEAKER_JSON_NOROOT = "https://fwportal.example/projects/hwff/android_json/tweaker_lang_noroot.json";

    public static final String QAA_JSON = "https://fwportal.example/projects/hwff/android_json/q_a_lang.json";

    public static final String INSTRUCTION_JSON = "https://fwportal.example/projects/hwff/android_json/instruction_lang.json";

    /**
     * These URLs end with an empty query parameter, so the model name, version id or IP is
     * concatenated directly after the equals sign.
     */
    public static final String FIRMWARE_LIST_JSON_LINK = "https://fwportal.example/projects/hwff/info/ff_get_data_android.php?model_json=";

    public static final String FIRMWARE_LIST_LINK = "https://fwportal.example/projects/hwff/info/ff_get_data_android.php?model=";
    public static final String CHECK_FIRMWARE_ACCESS = "https://fwportal.example/projects/hwff/info/ff_check_firmware_access.php?versionId=";
    public static final String GET_PUBLIC_IP_LINK = "https://fwportal.example/projects/hwff/info/ff_get_user_ip.php";
    public static final String REGISTER_UPDATE_BY_IP_LINK = "https://fwportal.example/projects/hwff/info/ff_register_update.php?public_ip=";

    public static final String MODELSLIST_LINK = "https://fwportal.example/projects/hwff/models.list";

    public static final String PROXY_ADDON_PACKAGE = "com.zenveza.gmanrainy.huaweifirmwarefinderproxy";

    /**
     * Two placeholders joined by a space: formatting "A" and "B" gives "A B".
     */
    public static final String FIRMWARE_INFO_TITLE_FORMAT = "%s %s";

    /**
     * Four placeholders, with the first on its own line and the other three on the next line
     * separated by spaces: formatting a, b, c, d gives "a\nb c d".
     */
    public static final String FIRMWARE_LIST_ITEM_FORMAT = "%s\n%s %s %s";

    public static final String TEAM_MT_DNS_ADDRESS = "203.0.113.10";

    public static final String TELEGRAM_PACKAGE_NAME = "org.telegram.messenger";

    public static final String TELEGRAM_X_PACKAGE_NAME = "org.thunderdog.challegram";

    public static final int THREAD_SLEEP = 200;

    public static final String SOCIAL_VK_LINK = "https://vk.com/acmelabsdev";
    public static final String SOCIAL_YT_LINK = "https://www.youtube.com/channel/UCacmelabsdev";
    public static final String SOCIAL_IG_LINK = "https://www.instagram.com/acmelabsdev";
    public static final String SOCIAL_FB_LINK = "https://www.facebook.com/acmelabsdev/";

    public static final String GOOGLE_PLAY_DONATE_LINK = "https://play.google.com/store/apps/details?id=com.zenveza.gmanrainy.huaweifirmwarefinder.donate&hl=en";

    public static final String GOOGLE_PLAY_GMANRAINY_LINK = "https://play.google.com/store/apps/developer?id=AcmeLabs";

    public static final String HWMT_SITE_LINK = "http://fwportal.example";

    public static final String FIRMWARE_FINDER_PROVIDER_LINK = "https://fwportal.example/projects/hwff/info/v2/provider.php";

    /**
     * Computed once, when the class is initialized, by appending the subpath to the path of the
     * external storage root. A later change of that root is not reflected here.
     */
    public static final String HWFF_FOLDER = Environment.getExternalStorageDirectory() + "/AcmeLabs/FirmwareFinder";
}
