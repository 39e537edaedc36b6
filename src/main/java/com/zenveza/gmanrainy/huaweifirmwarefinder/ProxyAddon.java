/*
 * Manages a separate companion app identified by a package name. The constructor fetches the
 * server's add-on list and keeps the one line naming that package in addon_info, a comma-separated
 * record read as name, package and version. Other methods compare that record with the installed
 * package, download the APK through DownloadManager, or launch the app with a firmware string.
 */
package com.zenveza.gmanrainy.huaweifirmwarefinder;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.zenveza.gmanrainy.huaweifirmwarefinder.utils.NetworkHelper;
import com.zenveza.gmanrainy.huaweifirmwarefinder.utils.PermissionHelper;

public class ProxyAddon {
    private static final String TAG = "FFAddons";
    private static final String DOWNLOAD_ADDON_URL = "https://firmware-finder.example/projects/hwff/android_addons/";
    private static final String ADDON_LIST = "addons_list";
    private static final String APK_NAME = "app-release.apk";


    private String addon_info =null;
    Context context = null;
    private String addon_package = null;
    private long downloadReference;
    private DownloadManager downloadManager;

    public ProxyAddon (Context c, String addon_package){
        context = c;
        this.addon_package = addon_package;
        this.addon_info = getAddonInfoFromServer();
    }

    /**
     * getPackageInfo throws when the package is not installed, so the catch reports false.
     */
    public boolean checkAddonExist(){
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(addon_package, 0);
            if (packageInfo != null)
                return true;
            else
                return false;
        } catch (Exception ex){
            return false;
        }
    }

    /**
     * Versions are compared only for equality, so any difference counts as an update, including
     * the case where the add-on is not installed and the local version is null.
     */
    public boolean checkUpdateExist(){
        // without the add-on list no newer version is known
        if(addon_info == null || getAddonVersionNameFromServer().equals(getAddonVersionName()))
            return false;
        return true;
    }

    /**
     * context must be an Activity for the permission request cast. The APK is fetched from the
     * base URL plus the package and "/app-release.apk", and saved to the public Downloads folder
     * under that fixed name.
     */
    public void downloadAddon(){
        PermissionHelper.requestPermissions((Activity) context);

        Uri uri = Uri.parse(DOWNLOAD_ADDON_URL + addon_package + "/" + APK_NAME);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, APK_NAME);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setTitle(getAddonNameFromServer());

        downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        downloadReference = downloadManager.enqueue(request);
    }

    public String getAddonInfoFromServer(){
        try {
            String s = NetworkHelper.getContentFromUrl(DOWNLOAD_ADDON_URL + ADDON_LIST);
            if (s == null)
                return null;
            // The first line that contains the package name anywhere in it is taken, so a line
            // whose package merely contains this one also matches.
            String[] sLines = s.split("\n");
            for (String t : sLines) {
                if (t.contains(addon_package)) {
                    return t;
                }
            }

        } catch (Exception ex){
            Log.e(TAG, ex.getMessage());
        }

        return null;
    }

    public String getAddonNameFromServer(){
        if (addon_info == null)
            return null;
        String[] s = addon_info.split(",");
        return s[0];
    }

    /**
     * Expects addon_info to be loaded; field 1 is the package and field 2, read below, is the
     * version.
     */
    public String getAddonPackageFormServer(){
        String[] s = addon_info.split(",");
        return s[1];
    }

    public String getAddonVersionName(){
        String version = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(addon_package, 0);
            version = packageInfo.versionName;
        } catch (Exception ex){
        }

        return version;
    }

    public String getAddonVersionNameFromServer(){
        String[] s = addon_info.split(",");
        return s[2];
    }

    public boolean openApp(Activity activity, String firmware){
        PackageManager manager = activity.getPackageManager();
        Intent i;
        try {
            // Returns null when the package is missing or has no launcher activity, which this
            // method maps to false.
            i = manager.getLaunchIntentForPackage(addon_package);
            if (i == null) {
                return false;
            }

            i.addCategory(Intent.CATEGORY_LAUNCHER);
            // The firmware string is passed as EXTRA_TEXT for the add-on to read.
            i.putExtra(Intent.EXTRA_TEXT, firmware);
            activity.startActivity(i);
            return true;
        } catch (Exception ex){
            Log.e("openApp", ex.getMessage());
        }

        return false;
    }
}
