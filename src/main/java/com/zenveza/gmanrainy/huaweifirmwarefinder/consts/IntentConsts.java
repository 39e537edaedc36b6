/*
 * Holds string keys for firmware details (index, changelog link, date, size, name, type, file-list
 * link, version id) and one for a model change, each equal to its field name. FIRMWARE_INDEX has
 * the same text as ServiceConsts.FIRMWARE_INDEX, so the two are interchangeable wherever a key is
 * matched by its string.
 */
package com.zenveza.gmanrainy.huaweifirmwarefinder.consts;

public final class IntentConsts {
    public static final String FIRMWARE_INDEX = "FIRMWARE_INDEX";
    public static final String FIRMWARE_CHANGELOG_LINK = "FIRMWARE_CHANGELOG_LINK";
    public static final String FIRMWARE_DATE = "FIRMWARE_DATE";
    public static final String FIRMWARE_FULL_SIZE = "FIRMWARE_FULL_SIZE";
    public static final String FIRMWARE_NAME = "FIRMWARE_NAME";
    public static final String FIRMWARE_TYPE = "FIRMWARE_TYPE";
    public static final String FIRMWARE_FILELIST_LINK = "FIRMWARE_FILELIST_LINK";
    public static final String FIRMWARE_VERSION_ID ="FIRMWARE_VERSION_ID";

    public static final String CURRENT_MODEL_CHANGE_MODEL ="CURRENT_MODEL_CHANGE_MODEL";
}
