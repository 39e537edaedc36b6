/*
 * Builds a screen of settings tweaks from a JSON list fetched over the network. A worker thread
 * downloads the list and keeps the entries whose sdk_version covers the running SDK level. It
 * takes each entry's text in the saved language, or English if that language is missing, and posts
 * one button per entry onto the UI thread, where it is added to a scrolling layout. Tapping a
 * button opens a dialog chosen by selector_type: a text field or an installed-app picker. The
 * chosen value is written to a Settings.System key, or in the command variant is appended to a
 * command string and passed to Utils.executer. While this loads, the activity also checks
 * write-settings access.
 */
package com.zenveza.gmanrainy.huaweifirmwarefinder.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zenveza.gmanrainy.huaweifirmwarefinder.R;
import com.zenveza.gmanrainy.huaweifirmwarefinder.utils.LocaleHelper;
import com.zenveza.gmanrainy.huaweifirmwarefinder.utils.NetworkHelper;
import com.zenveza.gmanrainy.huaweifirmwarefinder.utils.Utils;
import com.zenveza.gmanrainy.huaweifirmwarefinder.consts.SettingsConsts;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TweakerActivity extends AppCompatActivity {

    /**
     * Receives one button per matching tweak. It is looked up inside the worker thread, and the
     * UI-thread runnables that add buttons are posted only after that assignment, so they see it
     * set.
     */
    private LinearLayout tweaker_activity_scroll_linearlayout = null;
    /**
     * Created in onCreate before initialize runs; only the command-based dialogs in
     * alert_universal_tweaker call it.
     */
    private Utils utils = null;

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the incoming context with the locale that LocaleHelper chooses before the
        // framework receives it, so getString calls and inflated layouts in this activity resolve
        // against that locale.
        super.attachBaseContext(LocaleHelper.wrap(base, LocaleHelper.getLocaleForSet(base)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before initialize so that any dialog handler calling utils.executer finds it
        // non-null.
        utils = new Utils();
        setContentView(R.layout.activity_tweaker);
        initialize();
    }

    private void initialize() {
        setTitle(getString(R.string.tweaker));
        getSupportActionBar().setElevation(0);
        // Fetching and parsing the tweak list run on a worker thread so the main thread is not
        // held during the download; each finished button is handed back to the UI thread through
        // runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                tweaker_activity_scroll_linearlayout = findViewById(R.id.tweaker_activity_scroll_linearlayout);
                read_tweaker_noroot_json();
            }
        }).start();

        // Runs on the main thread straight after the worker starts, so the system permission
        // screen can open while buttons are still loading; the returned boolean is ignored here.
        checkWriteSettingsAccess();
    }

    /**
     * On API 23 and up, opens the system write-settings screen for this package, but only when
     * both Settings.System.canWrite and checkPermission report no access. Below API 23 it does
     * nothing. It returns true whenever no exception is thrown, so true does not mean access was
     * granted.
     */
    private boolean checkWriteSettingsAccess() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.System.canWrite(getContext())) {
                    if (checkPermission(android.Manifest.permission.WRITE_SETTINGS, android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_DENIED) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                        intent.setData(Uri.parse("package:" + getContext().getPackageName()));
                        // NEW_TASK lets the settings screen be started as its own task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                }
            }
            return true;
        } catch (Exception e) {
            Log.e("checkWriteSettingsAccess", e.getMessage());
            return false;
        }
    }

    /**
     * Returns the stored Settings.System string for db_name, or null when that key has no entry.
     */
    private String getSystemDbValue(Context context, String db_name) {
        ContentResolver cr = context.getContentResolver();
        return Settings.System.getString(cr, db_name);
    }

    /**
     * Writes a name/value row into the system settings table through the content resolver. It
     * returns false if anything throws, for example when write access has not been granted, and
     * callers turn false into Utils.alertSomethingWrong.
     */
    private boolean setSystemDbValue(Context context, String db_name, String db_value) {
        try {
            // Capacity 2 holds exactly the NAME and VALUE columns the settings provider expects
            // for a row.
            final ContentValues values = new ContentValues(2);
            values.put(Settings.System.NAME, db_name);
            values.put(Settings.System.VALUE, db_value);
            final ContentResolver cr = context.getContentResolver();
            cr.insert(Uri.parse("content://settings/system"), values);
            return true;
        } catch (Exception e) {
            Log.e("setSystemDbValue", e.getMessage());
            return false;
        }
    }

    /**
     * Loads the tweak list whose entries name a Settings.System key in db_name, and adds a button
     * for each entry that applies to this device. Any failure jumps to the single catch at the
     * end, which stops the loop; buttons already posted stay on screen.
     */
    private void read_tweaker_noroot_json() {
        try {
            String language = Utils.prefRead(getContext(), SettingsConsts.PREF_LANGUAGE_SYMB);
            // A stored value of "false" is treated like a missing preference, so both fall back to
            // English.
            if (language == null || language.equals("false")) {
                language = "en";
            }
            final JSONObject json_object = new JSONObject(NetworkHelper.getContentFromUrl("https://tweaks.example/projects/hwff/android_json/tweaker_lang_noroot.json"));
            final JSONArray json_array = json_object.getJSONArray("tweaker");

            // Worked example on SDK 28. "+23" passes because 23 <= 28, so it is rewritten to "28".
            // "-29" passes because 29 >= 28. "+30" stays "+30" and is skipped. An empty
            // sdk_version makes charAt(0) throw and ends the loop.
            for (int i = 0; i < json_array.length(); i++) {
                final JSONObject jsonObjectTweak = json_array.getJSONObject(i);
                String sdk_version = jsonObjectTweak.getString("sdk_version");
                // "+N" matches SDK N and newer, "-N" matches SDK N and older
                if (sdk_version.charAt(0) == '+') {
                    if (Integer.parseInt(sdk_version.replace("+", "")) <= Build.VERSION.SDK_INT) {
                        sdk_version = String.valueOf(Build.VERSION.SDK_INT);
                    }
                } else if (sdk_version.charAt(0) == '-') {
                    if (Integer.parseInt(sdk_version.replace("-", "")) >= Build.VERSION.SDK_INT) {
                        sdk_version = String.valueOf(Build.VERSION.SDK_INT);
                    }
                }
                // The test is a substring match. After the rewrite it accepts any value containing
                // the device's SDK digits; for example, on SDK 28 a plain "27,28" matches.
                if (sdk_version.contains(String.valueOf(Build.VERSION.SDK_INT))) {
                    JSONObject jsonObjectLang;
                    try {
                        // If the entry has no object for the chosen language, getJSONObject throws
                        // and the English text is used. If English is missing too, that exception
                        // reaches the outer catch and processing stops.
                        jsonObjectLang = jsonObjectTweak.getJSONObject("language").getJSONObject(language);
                    } catch (Exception e) {
                        jsonObjectLang = jsonObjectTweak.getJSONObject("language").getJSONObject("en");
                    }
                    final String func_name = jsonObjectLang.getString("func_name");
                    final String func_desc = jsonObjectLang.getString("func_desc");
                    final String func_info = jsonObjectLang.getString("func_info");
                    final String db_name = jsonObjectTweak.getString("db_name");
                    final String selector_type = jsonObjectTweak.getString("selector_type");

                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    View hidden_layout = inflater.inflate(R.layout.simple_tweaker_button, null);
                    final Button btn = hidden_layout.findViewById(R.id.simple_tweaker_button);
                    btn.setText(func_name);
                    // Returning true consumes the long press, so the click listener does not also
                    // open the tweak dialog.
                    btn.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            new AlertDialog.Builder(getContext())
                                    .setTitle(func_name)
                                    .setMessage(func_desc)
                                    .setPositiveButton(R.string.ok, null)
                                    .show();
                            return true;
                        }
                    });
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // func_info becomes the dialog message. The final db_name captured
                            // from this entry is the key that the dialog reads and writes.
                            alert_universal_tweaker_noroot(func_name, func_info, selector_type, db_name);
                        }
                    });
                    // addView must run on the UI thread. Buttons appear in the same order as the
                    // JSON array, skipping entries that did not match.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tweaker_activity_scroll_linearlayout.addView(btn);
                        }
                    });
                }
            }
        } catch (Exception e) {
            Log.e("read_tweaker_noroot_json", String.valueOf(e));
        }
    }

    /**
     * Same filtering and language fallback as read_tweaker_noroot_json, but each entry carries
     * command_put and command_get instead of db_name, and a click opens alert_universal_tweaker.
     */
    private void read_tweaker_root_json() {
        try {
            String language = Utils.prefRead(getContext(), SettingsConsts.PREF_LANGUAGE_SYMB);
            if (language == null || language.equals("false")) {
                language = "en";
            }
            JSONObject json_object = new JSONObject(NetworkHelper.getContentFromUrl("https://tweaks.example/projects/hwff/android_json/tweaker_lang.json"));
            JSONArray json_array = json_object.getJSONArray("tweaker");

            for (int i = 0; i < json_array.length(); i++) {
                JSONObject jsonObjectTweak = json_array.getJSONObject(i);
                String sdk_version = jsonObjectTweak.getString("sdk_version");
                // "+N" matches SDK N and newer, "-N" matches SDK N and older
                if (sdk_version.charAt(0) == '+') {
                    if (Integer.parseInt(sdk_version.replace("+", "")) <= Build.VERSION.SDK_INT) {
                        sdk_version = String.valueOf(Build.VERSION.SDK_INT);
                    }
                } else if (sdk_version.charAt(0) == '-') {
                    if (Integer.parseInt(sdk_version.replace("-", "")) >= Build.VERSION.SDK_INT) {
                        sdk_version = String.valueOf(Build.VERSION.SDK_INT);
                    }
                }
                if (sdk_version.contains(String.valueOf(Build.VERSION.SDK_INT))) {
                    JSONObject jsonObjectLang;
                    try {
                        jsonObjectLang = jsonObjectTweak.getJSONObject("language").getJSONObject(language);
                    } catch (Exception e) {
                        jsonObjectLang = jsonObjectTweak.getJSONObject("language").getJSONObject("en");
                    }
                    final String func_name = jsonObjectLang.getString("func_name");
                    final String func_desc = jsonObjectLang.getString("func_desc");
                    final String func_info = jsonObjectLang.getString("func_info");
                    final String command_put = jsonObjectTweak.getString("command_put");
                    final String command_get = jsonObjectTweak.getString("command_get");
                    final String selector_type = jsonObjectTweak.getString("selector_type");

                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    View hidden_layout = inflater.inflate(R.layout.simple_tweaker_button, null);
                    final Button btn = hidden_layout.findViewById(R.id.simple_tweaker_button);
                    btn.setText(func_name);
                    btn.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            new AlertDialog.Builder(getContext())
                                    .setTitle(func_name)
                                    .setMessage(func_desc)
                                    .setPositiveButton(R.string.ok, null)
                                    .show();
                            return true;
                        }
                    });
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alert_universal_tweaker(func_name, func_info, selector_type, command_put, command_get);
                        }
                    });
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tweaker_activity_scroll_linearlayout.addView(btn);
                        }
                    });
                }
            }
        } catch (Exception e) {
            // As in the other loader, the first exception ends processing of the remaining
            // entries.
            Log.e("read_tweaker_json", String.valueOf(e));
        }
    }

    /**
     * Shows the editor for one Settings.System key. "string_selector" gives a text field with OK,
     * Cancel and a current-value button. "app_selector" gives a prompt that leads to a list of
     * installed apps. Both comparisons ignore case, and any other selector_type opens no dialog.
     */
    private void alert_universal_tweaker_noroot(String title, String message, String selector_type, final String db_name) {
        final AlertDialog.Builder alert_dialog_builder = new AlertDialog.Builder(getContext());
        alert_dialog_builder.setTitle(title)
                .setMessage(message);

        if (selector_type.equalsIgnoreCase("string_selector")) {
            View alert_view = LayoutInflater.from(getContext()).inflate(R.layout.alert_select_string, null);
            final EditText edit_text = alert_view.findViewById(R.id.alert_select_string_edittext);
            final TextView text_view = alert_view.findViewById(R.id.alert_select_string_default_value_textview);
            alert_dialog_builder.setView(alert_view);
            alert_dialog_builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The field text is stored as typed, including an empty string; a failed write
                    // shows the generic error alert.
                    if (!setSystemDbValue(getContext(), db_name, edit_text.getText().toString())) {
                        Utils.alertSomethingWrong(getContext());
                    }
                }
            })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        // The empty listener adds nothing; the dialog's default dismiss on button
                        // press closes it.
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    })
                    .setNeutralButton(R.string.Current_value_btn, new DialogInterface.OnClickListener() {
                        // A listener has to be supplied so the builder creates the neutral button
                        // at all; it is replaced below once the dialog exists.
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
            final AlertDialog alert_dialog = alert_dialog_builder.create();
            alert_dialog.show();
            // Replace the neutral button's listener so the dialog stays open
            alert_dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Loads the key's stored value into the edit field, so the user can edit it
                    // before pressing OK.
                    edit_text.setText(getSystemDbValue(getContext(), db_name));
                }
            });
        } else if (selector_type.equalsIgnoreCase("app_selector")) {
            // This first dialog only asks for confirmation; the app list is built when its
            // positive button is pressed.
            new AlertDialog.Builder(getContext())
                    .setTitle(title)
                    .setMessage(message)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.select_application, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            View alert_view = LayoutInflater.from(getContext()).inflate(R.layout.alert_select_application, null);
                            // Reuses the outer builder, which already holds the title and message,
                            // and gives it a fresh list view on each press before creating a new
                            // dialog.
                            alert_dialog_builder.setView(alert_view);
                            final AlertDialog alert_dialog = alert_dialog_builder.create();
                            final List<String> package_lables = new ArrayList<>();
                            final PackageManager pm = getPackageManager();
                            final List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
                            for (ApplicationInfo packageInfo : packages) {
                                // Labels are added in the same order as packages, so a list
                                // position indexes straight into packages when an item is tapped.
                                package_lables.add(packageInfo.loadLabel(pm).toString());
                            }
                            ListView alert_list_view = alert_view.findViewById(R.id.alert_select_application_listview);
                            alert_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                    // Stores the package name rather than the visible label. For
                                    // example, tapping row 3 writes packages.get(3).packageName.
                                    if (!setSystemDbValue(getContext(), db_name, packages.get(position).packageName)) {
                                        Utils.alertSomethingWrong(getContext());
                                    }
                                    // The picker closes after the tap whether or not the write
                                    // succeeded.
                                    alert_dialog.cancel();
                                }
                            });
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, package_lables);
                            alert_list_view.setAdapter(adapter);
                            alert_dialog.show();
                        }
                    })
                    .show();
        }
    }

    /**
     * Command-based counterpart of alert_universal_tweaker_noroot. The selected value is appended
     * after a space to command_put and passed to utils.executer, and the current-value button
     * shows the output of command_get. Unrecognised selector types open no dialog.
     */
    private void alert_universal_tweaker(String title, String message, String selector_type, final String command_put, final String command_get) {
        final AlertDialog.Builder alert_dialog_builder = new AlertDialog.Builder(getContext());
        alert_dialog_builder.setTitle(title)
                .setMessage(message);
        if (selector_type.equalsIgnoreCase("app_selector")) {
            new AlertDialog.Builder(getContext())
                    .setTitle(title)
                    .setMessage(message)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.select_application, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            View alert_view = LayoutInflater.from(getContext()).inflate(R.layout.alert_select_application, null);
                            alert_dialog_builder.setView(alert_view);
                            final AlertDialog alert_dialog = alert_dialog_builder.create();
                            final List<String> package_lables = new ArrayList<>();
                            final PackageManager pm = getPackageManager();
                            final List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
                            for (ApplicationInfo packageInfo : packages) {
                                package_lables.add(packageInfo.loadLabel(pm).toString());
                            }
                            ListView alert_list_view = alert_view.findViewById(R.id.alert_select_application_listview);
                            alert_list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                                    // For command_put "X" and a tapped package "p", utils.executer
                                    // receives "X p".
                                    utils.executer(command_put + " " + packages.get(position).packageName);
                                    alert_dialog.cancel();
                                }
                            });
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, package_lables);
                            alert_list_view.setAdapter(adapter);
                            alert_dialog.show();
                        }
                    })
                    .show();
        } else if (selector_type.equalsIgnoreCase("string_selector")) {
            View alert_view = LayoutInflater.from(getContext()).inflate(R.layout.alert_select_string, null);
            final EditText edit_text = alert_view.findViewById(R.id.alert_select_string_edittext);
            final TextView text_view = alert_view.findViewById(R.id.alert_select_string_default_value_textview);
            alert_dialog_builder.setView(alert_view);
            alert_dialog_builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The EditText's text is appended after a single space. For example,
                    // command_put "X" with input "5" gives "X 5", and empty input gives "X ".
                    utils.executer(command_put + " " + edit_text.getText());
                }
            })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    })
                    .setNeutralButton(R.string.Current_value_btn, new DialogInterface.OnClickListener() {
                        // Present only so the neutral button is created; its real behaviour is
                        // attached after show().
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });
            final AlertDialog alert_dialog = alert_dialog_builder.create();
            alert_dialog.show();
            // Replace the neutral button's listener so the dialog stays open
            alert_dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Appends the output of command_get to the current-value label. The hidden
                    // text view is then made visible, and the dialog stays open because the
                    // default dismissing listener was replaced.
                    text_view.setText(getString(R.string.current_value) + utils.executer(command_get));
                    text_view.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Lets the anonymous listener classes call getContext() instead of writing
     * TweakerActivity.this.
     */
    private Context getContext() {
        return this;
    }

    private Activity getActivity() {
        return this;
    }
}
