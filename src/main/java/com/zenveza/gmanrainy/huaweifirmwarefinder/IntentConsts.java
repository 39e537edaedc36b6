/*
 * String keys under which one firmware entry's fields, its list position and a model-change flag
 * travel as Intent extras; each key's value is the same text as its constant name.
 */
package com.zenveza.gmanrainy.huaweifirmwarefinder;

public final class IntentConsts {
    //FirmwareEnum
    public static final String FIRMWARE_NAME = "FIRMWARE_NAME";
    public static final String FIRMWARE_TYPE = "FIRMWARE_TYPE";
    public static final String FIRMWARE_CHANGELOG_LINK = "FIRMWARE_CHANGELOG_LINK";
    public static final String FIRMWARE_FILELIST_LINK = "FIRMWARE_FILELIST_LINK";
    public static final String FIRMWARE_FULL_SIZE = "FIRMWARE_FULL_SIZE";
    public static final String FIRMWARE_DATE = "FIRMWARE_DATE";

    public static final String FIRMWARE_INDEX = "FIRMWARE_INDEX";

    public static final String CURRENT_MODEL_CHANGE_MODEL = "CURRENT_MODEL_CHANGE_MODEL";
}
