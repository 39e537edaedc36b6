/*
 * Stand-in for the device's native library that gives the firmware updater's auth parameters;
 * that library is not here, so there are none: getUpdateAuthParams() answers null.
 */
package com.zenveza.gmanrainy.huaweifirmwarefinder;

public class JNIUtil {
    public static String getUpdateAuthParams() {
        return null;
    }
}
