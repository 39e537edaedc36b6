/*
 * Requests runtime permissions, either the app's full list or a given set, always under the
 * request code REQUEST_PERMISSION_PHONE_STATE, so the result callback gets that code either way.
 */
package com.zenveza.gmanrainy.huaweifirmwarefinder.utils;

import android.app.Activity;

import androidx.core.app.ActivityCompat;

import com.zenveza.gmanrainy.huaweifirmwarefinder.Consts;

public class PermissionHelper {

    /**
     * Asks for the permissions that the app declares.
     */
    public static void requestPermissions(Activity activity) {
        requestPermissions(activity, Consts.PERMISSION_STRING_ARRAY);
    }

    public static void requestPermissions(Activity activity, String[] permissions) {
        ActivityCompat.requestPermissions(activity, permissions, Consts.REQUEST_PERMISSION_PHONE_STATE);
    }
}
