/*
 * Static helpers for preferences, height animations and dialogs, size and link formatting, network
 * probes, model matching and device access. Each network helper catches its own failures and
 * returns false, 0, null or an empty list, so callers check results rather than catch exceptions.
 * The model helpers sit on top of these: get_model and getModelFromServer download the models list
 * through get_list_from_link and match Build.MODEL against it with get_device_model. expand and
 * collapse both drive the view's layout height from an Animation that animateHeight starts.
 */
package com.zenveza.gmanrainy.huaweifirmwarefinder.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.zenveza.gmanrainy.huaweifirmwarefinder.R;
import com.zenveza.gmanrainy.huaweifirmwarefinder.consts.Consts;
import com.zenveza.gmanrainy.huaweifirmwarefinder.consts.SettingsConsts;
import com.zenveza.gmanrainy.huaweifirmwarefinder.dialogs.CustomAlertDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Helpers shared by the screens. Settings live as strings in the "FFSettings" preferences; a key
 * that was never written reads as "false".
 */
public class Utils {

    private static final String TAG = "Utils";
    private static final int TIMEOUT = 15000;
    private static final int ANIMATION_DURATION = 300;

    //---------------------------- preferences ----------------------------//

    public static String prefRead(Context context, String key) {
        // With "false" as the default, unset flags read as false, and LocaleHelper's check for "1"
        // falls back to English.
        return prefRead(context, key, "false");
    }

    public static String prefRead(Context context, String key, String defaultValue) {
        return context.getSharedPreferences(SettingsConsts.APP_PREFERENCES, Context.MODE_PRIVATE)
                .getString(key, defaultValue);
    }

    /**
     * parseBoolean is true only for "true" in any case, so a stored "1" or "yes" reads as false.
     * An unset key yields the given default.
     */
    public static boolean prefReadBoolean(Context context, String key, boolean defaultValue) {
        return Boolean.parseBoolean(prefRead(context, key, String.valueOf(defaultValue)));
    }

    public static void prefWrite(Context context, String key, String value) {
        // apply() updates the in-memory preferences at once and writes to disk later, so a
        // prefRead right after sees the new value.
        context.getSharedPreferences(SettingsConsts.APP_PREFERENCES, Context.MODE_PRIVATE)
                .edit().putString(key, value).apply();
    }

    public static void prefWrite(Context context, String key, boolean value) {
        prefWrite(context, key, String.valueOf(value));
    }

    /**
     * Numbers are stored as text, e.g. 8 as "8", and must be parsed after prefRead.
     */
    public static void prefWrite(Context context, String key, int value) {
        prefWrite(context, key, String.valueOf(value));
    }

    //------------------------------- views -------------------------------//

    public static int dpToPx(Context context, int dp) {
        // E.g. 16 dp at density 2.75 is 44 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Shows a GONE view, growing it from no height to its own.
     */
    public static void expand(final View view) {
        // Measures at the parent's exact width with unbounded height to get the full wrapped
        // height. The parent must already be laid out, or its width is 0.
        int width = ((View) view.getParent()).getWidth();
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        final int targetHeight = view.getMeasuredHeight();
        // The height is set to 1 before the view turns VISIBLE, so it doesn't show at full size
        // ahead of the first frame.
        view.getLayoutParams().height = 1;
        view.setVisibility(View.VISIBLE);
        animateHeight(view, new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Midway, the height is a fraction of the target (200 px at 0.5 gives 100). At the
                // end, WRAP_CONTENT lets the view resize with later content.
                view.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime);
                view.requestLayout();
            }
        });
    }

    /**
     * Shrinks a view to no height, then hides it (GONE).
     */
    public static void collapse(final View view) {
        // Starts from the last measured height, so the view should have been laid out; with a
        // height of 0 it only disappears at the end.
        final int initialHeight = view.getMeasuredHeight();
        animateHeight(view, new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // After hiding, the height goes back to WRAP_CONTENT, so a later expand measures
                // the content instead of a stale pixel height.
                if (interpolatedTime == 1) {
                    view.setVisibility(View.GONE);
                    view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    // E.g. 200 px at 0.25 gives 200 - 50 = 150.
                    view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                }
                view.requestLayout();
            }
        });
    }

    private static void animateHeight(View view, Animation animation) {
        animation.setDuration(ANIMATION_DURATION);
        view.startAnimation(animation);
    }

    public static void view_alert(Context context, String title, String message) {
        new CustomAlertDialog(context, title, message).addButton(context.getString(R.string.ok), null).show();
    }

    public static void alertSomethingWrong(Context context) {
        view_alert(context, context.getString(R.string.error), context.getString(R.string.something_wrong));
    }

    public static void snackbar_view(View view, String text) {
        Snackbar.make(view, text, Snackbar.LENGTH_LONG).show();
    }

    public static void toast_view(Activity activity, String text) {
        Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
    }

    public static void openPageInBrowser(Context context, String link) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    //------------------------------ formats ------------------------------//

    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        // E.g. 1536 with si false: unit 1024, exp 1, prefix "Ki", 1536 / 1024 gives "1.5 KiB";
        // with si, 1500 gives "1.5 kB". Values below the unit, negatives included, print as plain
        // bytes, and Locale.US keeps the decimal point a dot.
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), prefix);
    }

    public static String convertToMegabytes(long bytes) {
        // Binary megabytes: 5242880 bytes gives "5.00 MB".
        return String.format(Locale.US, "%.2f MB", bytes / (1024.0 * 1024.0));
    }

    public static String listToString(List<String> list, String separator) {
        return TextUtils.join(separator, list);
    }

    public static String get_string_in_base64(byte[] data) {
        // Base64.DEFAULT wraps lines at 76 characters and ends with a newline, so the result holds
        // line breaks.
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    /**
     * The last part of a file's link, e.g. "update.zip".
     */
    public static String get_update_filename(String link) {
        // A link without any "/" comes back whole; a link ending in "/" gives "".
        return link.substring(link.lastIndexOf('/') + 1);
    }

    /**
     * The download folder of a firmware: the version part of its changelog link ("v123456"), or
     * the folder that holds the changelog when the link has none.
     */
    public static String get_update_folder_name(String changelogLink) {
        // E.g. ".../g104/v123456/f1/full/changelog.xml" gives "v123456", and
        // ".../notes/changelog.xml" gives "notes". Only a whole segment of "v" followed by digits
        // counts, and a link with no "/" gives "".
        String[] segments = changelogLink.split("/");
        for (String segment : segments) {
            if (segment.matches("v\\d+")) return segment;
        }
        return segments.length > 1 ? segments[segments.length - 2] : "";
    }

    //---------------------------- the network ----------------------------//

    private static HttpURLConnection open(String link, String method) throws Exception {
        // openConnection makes no request; the request goes out on the first getResponseCode.
        HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
        connection.setConnectTimeout(TIMEOUT);
        connection.setReadTimeout(TIMEOUT);
        connection.setRequestMethod(method);
        return connection;
    }

    /**
     * True when the link answers without an HTTP error.
     */
    public static boolean check_connection(String link) {
        try {
            HttpURLConnection connection = open(link, "GET");
            int code = connection.getResponseCode();
            connection.disconnect();
            // Any status below 400 counts as reachable, redirects included.
            return code < HttpURLConnection.HTTP_BAD_REQUEST;
        } catch (Exception e) {
            Log.e(TAG, "check_connection: " + e);
            return false;
        }
    }

    /**
     * The remote file's size in bytes, 0 when it can't be had.
     */
    public static long get_file_size(String link) {
        try {
            HttpURLConnection connection = open(link, "HEAD");
            // HEAD fetches headers only. getContentLengthLong is -1 without a Content-Length
            // header, and max turns that into 0.
            long size = connection.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST
                    ? connection.getContentLengthLong() : 0;
            connection.disconnect();
            return Math.max(size, 0);
        } catch (Exception e) {
            Log.e(TAG, "get_file_size: " + e);
            return 0;
        }
    }

    /**
     * The link's non-empty lines; empty when it can't be had.
     */
    public static List<String> get_list_from_link(String link) {
        List<String> list = new ArrayList<>();
        String content = NetworkHelper.getContentFromUrl(link);
        if (content != null) {
            // Trimming each line also drops the "\r" that CRLF line endings leave after splitting
            // on "\n".
            for (String line : content.split("\n")) {
                if (!line.trim().isEmpty()) list.add(line.trim());
            }
        }
        return list;
    }

    //------------------------------ models ------------------------------//

    public static String get_full_device_model() {
        return Build.MODEL;
    }

    /**
     * The entry of the list that the model belongs to: the model itself, or the longest entry
     * that it starts with followed by "-" ("ANE" for "ANE-LX1"); null when there is none.
     */
    public static String get_device_model(List<String> models, String input) {
        String found = null;
        for (String model : models) {
            // A model matches when it equals the input or is the part before a "-". The longer
            // match wins, and a tie keeps the first. With ["ANE", "ANE-LX1"], input "ANE-LX1"
            // gives "ANE-LX1" and "ANE-L21" gives "ANE".
            if ((input.equals(model) || input.startsWith(model + "-"))
                    && (found == null || model.length() > found.length())) {
                found = model;
            }
        }
        return found;
    }

    /**
     * The server's models list entry of the device model, "" when the list has none.
     */
    public static String getModelFromServer(String deviceModel) {
        // Downloads the list on every call, so this does network I/O and belongs off the main
        // thread.
        String model = get_device_model(get_list_from_link(Consts.MODELSLIST_LINK), deviceModel);
        return model == null ? "" : model;
    }

    /**
     * As getModelFromServer for this device, but null while the models list can't be had.
     */
    public static String get_model() {
        // Downloads the list twice, once to test it and once inside getModelFromServer. An
        // unreachable list gives null; a reachable list without the model gives "".
        return get_list_from_link(Consts.MODELSLIST_LINK).isEmpty() ? null : getModelFromServer(get_full_device_model());
    }

    //------------------------------ device ------------------------------//

    public static boolean is_donate(Context context) {
        return context.getPackageName().contains("donate");
    }

    public static boolean is_app_available(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean check_permission(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    @SuppressWarnings("deprecation")
    public static String getIMEI(Activity activity) {
        TelephonyManager telephonyManager = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // API 26 and up use getImei, older releases getDeviceId; both need the phone state
        // permission.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? telephonyManager.getImei() : telephonyManager.getDeviceId();
    }

    /**
     * killBackgroundProcesses needs the KILL_BACKGROUND_PROCESSES permission and ends only
     * processes in the background.
     */
    public static void kill_app(Activity activity, String packageName) {
        ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).killBackgroundProcesses(packageName);
    }

    public static long get_available_internal_memory_size() {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        // Free blocks times block size, both long, so large storage doesn't overflow.
        return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
    }

    /**
     * Deletes a file, or a folder with all it holds; true when all is gone.
     */
    public static boolean deleteFiles(String path) {
        File file = new File(path);
        // listFiles is null for a plain file or an unreadable folder, which ends the recursion.
        // Children go first because a folder must be empty to delete, and the first failure stops
        // the walk with the rest left in place.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                if (!deleteFiles(child.getPath())) return false;
            }
        }
        return file.delete();
    }

    /**
     * Runs a shell command: its output, or null when it can't be run.
     */
    public static String executer(String command) {
        try {
            // exec splits the command on spaces and runs it without a shell, so pipes and quotes
            // aren't interpreted. Only standard output is read, and it is read before waitFor.
            Process process = Runtime.getRuntime().exec(command);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            StringBuilder output = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line).append("\n");
            }
            reader.close();
            process.waitFor();
            return output.toString();
        } catch (Exception e) {
            Log.e(TAG, "executer: " + e);
            return null;
        }
    }

    /**
     * A system property, null when it can't be read or is not set.
     */
    public static String getPropValue(String key) {
        // For an unset key, getprop prints an empty line, which the trim check turns into null.
        String value = executer("getprop " + key);
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }
}
