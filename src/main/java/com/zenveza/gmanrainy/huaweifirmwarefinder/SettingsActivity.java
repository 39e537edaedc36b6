/*
 * Builds the settings screen and keeps it in step with stored preferences. onCreate inflates the
 * layout, finds each switch, button and spinner, and attaches listeners that write every change
 * straight away through the static Utils.prefWrite, while long presses open an info dialog through
 * alert_view_info. onStart then reads each stored value back as a string and checks the matching
 * switch, so the listeners set in onCreate can run during that restore. Two switches gate their
 * value: the threaded-download one only persists when the package name contains "donate", and the
 * proxy one asks ProxyAddon and may open a download or update dialog whose cancel paths uncheck
 * it. The thread count is picked on a seek bar dialog and stored as position plus one.
 */
package com.zenveza.gmanrainy.huaweifirmwarefinder;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zenveza.gmanrainy.huaweifirmwarefinder.consts.Consts;
import com.zenveza.gmanrainy.huaweifirmwarefinder.consts.SettingsConsts;
import com.zenveza.gmanrainy.huaweifirmwarefinder.dialogs.CustomAlertDialog;
import com.zenveza.gmanrainy.huaweifirmwarefinder.utils.LocaleHelper;
import com.zenveza.gmanrainy.huaweifirmwarefinder.utils.Utils;

public class SettingsActivity extends AppCompatActivity {

    private Button delete_hwff_folder_button;
    private Button change_threads_button;

    private Switch use_threaded_download_switch;
    private Switch view_notifications_checkbox;
    private Switch sound_notification_switch;
    private Switch settings_view_use_proxy_switch;
    private Switch settings_view_view_packages_for_current_region;

    private Spinner select_language_spinner;

    /**
     * Used only for snackbar_view after a folder delete; every other Utils call in this class is
     * static.
     */
    private Utils utils = null;
    private ProxyAddon proxy_addon = null;

    @Override
    protected void attachBaseContext(Context base) {
        // The language is applied before the layout inflates, so it shows in the chosen locale.
        super.attachBaseContext(LocaleHelper.wrap(base, LocaleHelper.getLocaleForSet(base)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        utils = new Utils();
        // the program's settings with the add-on's switch and the thread count
        setContentView(R.layout.activity_settings_addon);

        this.setTitle(R.string.settings);
        // Created with this activity as context and Consts.PROXY_ADDON_PACKAGE; the proxy switch
        // listener and both addon dialogs work on this one instance.
        proxy_addon = new ProxyAddon(getContext(), Consts.PROXY_ADDON_PACKAGE);

        delete_hwff_folder_button = findViewById(R.id.settings_delete_hwff_folder_button);
        use_threaded_download_switch = findViewById(R.id.settings_use_threaded_download_switch);
        view_notifications_checkbox = findViewById(R.id.settings_view_notifications_checkbox);
        select_language_spinner = findViewById(R.id.settings_select_language_spinner);
        change_threads_button = findViewById(R.id.settings_change_threads_button);
        sound_notification_switch = findViewById(R.id.settings_view_sound_notification);
        settings_view_use_proxy_switch = findViewById(R.id.settings_view_use_proxy_method);
        settings_view_view_packages_for_current_region = findViewById(R.id.settings_view_view_packages_for_current_region);

        getSupportActionBar().setElevation(0);

        try {
            use_threaded_download_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // With "donate" in the package name the choice is stored, and if no thread
                    // count has been stored yet (prefRead gives the string "false"), the thread
                    // dialog opens at once so a count gets set.
                    if (getPackageName().contains("donate")) {
                        Utils.prefWrite(getContext(), SettingsConsts.PREF_USE_THREADED_DOWNLOAD, isChecked);
                        if (Utils.prefRead(getContext(), SettingsConsts.PREF_THREADS_COUNT).equals("false")) {
                            alert_change_threads_count();
                        }
                    }else {
                        // CompoundButton doesn't call the listener again from inside it, so this
                        // setChecked only turns the switch off and the link opens once.
                        use_threaded_download_switch.setChecked(false);
                        startActivity(new Intent("android.intent.action.VIEW",
                                Uri.parse(getString(R.string.firmware_finder_donate_link))));
                    }
                }
            });

            view_notifications_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Utils.prefWrite(getContext(), SettingsConsts.PREF_VIEW_NOTIFICATIONS, isChecked);
                }
            });

            // The language preference holds a spinner position; "false" means nothing is stored,
            // so the layout's default selection stays. Any other non-numeric text makes parseInt
            // throw, and the catch below then skips every listener not yet attached.
            String lang = Utils.prefRead(getContext(), SettingsConsts.PREF_LANGUAGE);
            if (!lang.equals("false")) {
                int current_lang_position = Integer.parseInt(lang);
                select_language_spinner.setSelection(current_lang_position);
            }

            select_language_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    System.out.println(position);
                    // Only the item position is saved, so reordering the spinner's entries changes
                    // which language a saved value picks.
                    Utils.prefWrite(getContext(), SettingsConsts.PREF_LANGUAGE, position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            sound_notification_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    Utils.prefWrite(getContext(), SettingsConsts.PREF_SOUND_NOTIFICATION, isChecked);
                }
            });

            settings_view_use_proxy_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    // The preference is written before the addon checks, so it stays true while
                    // the download or update dialog is open; the "later" button or leaving the
                    // dialog clears it, by unchecking the switch.
                    Utils.prefWrite(getContext(), SettingsConsts.PREF_USE_PROXY_FOR_INSTALL, isChecked);
                    // Only switching on involves the addon: a missing addon opens the download
                    // dialog, an installed one with an update opens the update dialog, and
                    // otherwise the true already written stays.
                    if(isChecked){
                        if (!proxy_addon.checkAddonExist()){
                            alert_view_download_dialog(proxy_addon);
                        }else {
                            if(proxy_addon.checkUpdateExist()){
                                alert_view_update_dialog(proxy_addon);
                            }else{
                                Utils.prefWrite(getContext(), SettingsConsts.PREF_USE_PROXY_FOR_INSTALL, isChecked);
                            }
                        }
                    }else {
                        Utils.prefWrite(getContext(), SettingsConsts.PREF_USE_PROXY_FOR_INSTALL, isChecked);
                    }
                }
            });

            settings_view_view_packages_for_current_region.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    Utils.prefWrite(getContext(), SettingsConsts.PREF_SHOW_PACAKGES_CURRENT_REGION, isChecked);
                }
            });


            delete_hwff_folder_button.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The path shown must match the one deleted in
                    // delete_hwff_folder_button_OnClick: the folder DownloadService saves in.
                    alert_view_info(getContext(), getString(R.string.clear_hwff_folder), getString(R.string.info_delete_folder_located_on) + " " + Consts.HWFF_FOLDER);
                    // Returning true consumes the long press, so it opens only the info dialog and
                    // no click follows; the other long-press listeners below do the same.
                    return true;
                }
            });

            select_language_spinner.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    alert_view_info(getContext(), getString(R.string.change_interface_language), getString(R.string.info_language_changes));
                    return true;
                }
            });

            view_notifications_checkbox.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    Log.i("click", "long click");
                    alert_view_info(getContext(), getString(R.string.view_notifications), getString(R.string.info_view_notification));
                    return true;
                }
            });

            change_threads_button.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    alert_view_info(getContext(), getString(R.string.threaded_download), getString(R.string.info_threaded_download));
                    return true;
                }
            });

            sound_notification_switch.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    alert_view_info(getContext(), getString(R.string.sound_notification), getString(R.string.info_sound_notification));
                    return true;
                }
            });

            settings_view_use_proxy_switch.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    alert_view_info(getContext(), getString(R.string.use_proxy_for_install), getString(R.string.proxy_alert));
                    return true;
                }
            });

            settings_view_view_packages_for_current_region.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    alert_view_info(getContext(), getString(R.string.show_packages_for_current_region), getString(R.string.info_show_packages_for_current_region));
                    return true;
                }
            });

        } catch (Exception e) {
            // Reached if any step above throws; listeners after the failing one stay unattached
            // while the screen still shows.
            Log.e("settings activity", e.getMessage());
        }

    }

    /**
     * Offers to download a missing proxy addon. Declining, or leaving the dialog, unchecks the
     * switch, and that listener then stores false.
     */
    public void alert_view_download_dialog(final ProxyAddon ffAddons) {
        // The positive button starts ffAddons.downloadAddon and leaves both the switch and the
        // stored true as they are; only the negative button and cancelling turn them off.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder
                .setTitle(ffAddons.getAddonNameFromServer())
                .setMessage(R.string.download_addon_info)
                .setPositiveButton(R.string.download_addon_button,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int id) {
                        ffAddons.downloadAddon();
                    }
                }).setNegativeButton(R.string.download_later_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                settings_view_use_proxy_switch.setChecked(false);
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                settings_view_use_proxy_switch.setChecked(false);
            }
        })
                .show();
    }

    /**
     * Same shape as alert_view_download_dialog, differing only in its message; declining or
     * cancelling unchecks the switch, and its listener then stores false.
     */
    public void alert_view_update_dialog(final ProxyAddon ffAddons) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder
                .setTitle(ffAddons.getAddonNameFromServer())
                .setMessage(R.string.need_update_addon)
                .setPositiveButton(R.string.download_addon_button,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int id) {
                        ffAddons.downloadAddon();
                    }
                }).setNegativeButton(R.string.download_later_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                settings_view_use_proxy_switch.setChecked(false);
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                settings_view_use_proxy_switch.setChecked(false);
            }
        })
                .show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        getDelegate().onStart();

        try{
            // Boolean.parseBoolean gives true only for "true" in any case, so an unset key
            // ("false") leaves a switch off. A setChecked that changes the state runs the listener
            // from onCreate: it writes the same value back, a stored true on the proxy switch
            // reruns the addon check and may open its dialog, and on a package without "donate" a
            // stored true on the threaded switch turns it off and opens the donate link.
            use_threaded_download_switch.setChecked(Boolean.parseBoolean(Utils.prefRead(getContext(), SettingsConsts.PREF_USE_THREADED_DOWNLOAD)));
            view_notifications_checkbox.setChecked(Boolean.parseBoolean(Utils.prefRead(getContext(), SettingsConsts.PREF_VIEW_NOTIFICATIONS)));
            sound_notification_switch.setChecked(Boolean.parseBoolean(Utils.prefRead(getContext(), SettingsConsts.PREF_SOUND_NOTIFICATION)));
            settings_view_use_proxy_switch.setChecked(Boolean.parseBoolean(Utils.prefRead(getContext(), SettingsConsts.PREF_USE_PROXY_FOR_INSTALL)));
            settings_view_view_packages_for_current_region.setChecked(Boolean.parseBoolean(Utils.prefRead(getContext(), SettingsConsts.PREF_SHOW_PACAKGES_CURRENT_REGION)));

        }catch (Exception ex){
            Log.e("error", ex.getMessage());
        }
    }

    /**
     * Returns this activity, which serves as the context for preferences, dialogs and ProxyAddon.
     */
    public Context getContext(){
        return this;
    }
    public Activity getActivity(){return this;}
    /**
     * Opens the system folder picker; the chosen tree comes back through onActivityResult under
     * request code 42, not through a return value.
     */
    public void getUriForSDCard(){
        Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        startActivityForResult(i, 42);
    }

    public void delete_hwff_folder_button_OnClick(View v) {

        try {
            // Only a true result shows the snackbar; false shows nothing, and a thrown exception
            // shows the generic error dialog and is logged.
            boolean result = Utils.deleteFiles(Consts.HWFF_FOLDER);
            if (result){
                utils.snackbar_view(v, getString(R.string.delete_folder_complete));
            }
        }catch(Exception Ex){
            Utils.alertSomethingWrong(getContext());
            Log.e("delete_hwff", Ex.getMessage());
        }
    }

    public void change_threads_OnClick(View v){
        alert_change_threads_count();
    }

    public void alert_change_threads_count(){

        // Inflated with no parent because the dialog attaches the view itself through setView.
        View alertView = LayoutInflater.from(this).inflate(R.layout.alert_select_threads, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setView(alertView);

        final SeekBar threads_counter_seekbar = alertView.findViewById(R.id.alert_select_threads_seekbar);
        final TextView threads_counter_textview = alertView.findViewById(R.id.alert_select_threads_count_textview);
        if (!Utils.prefRead(getContext(), SettingsConsts.PREF_THREADS_COUNT).equals("false")) {
            // The bar position is the count minus one: a stored 8 sets progress 7, and the label
            // reads 7 + 1 = 8. SeekBar clamps a position outside its range, so the label shows the
            // clamped value plus one.
            threads_counter_seekbar.setProgress(Integer.parseInt(Utils.prefRead(getContext(), SettingsConsts.PREF_THREADS_COUNT)) - 1);
            threads_counter_textview.setText("" + (threads_counter_seekbar.getProgress() + 1));
        }else{
            threads_counter_seekbar.setProgress(64);
            threads_counter_textview.setText("64");
        }

        threads_counter_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Runs for every change, whether from the user or from setProgress, showing
                // position plus one; nothing is saved until OK.
                threads_counter_textview.setText(""+(seekBar.getProgress()+1));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        alertDialogBuilder
                .setTitle(R.string.select_threads)
                .setMessage("")
                .setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,int id) {
                        // Position 0 stores 1 thread; closing the dialog any way other than OK
                        // keeps the earlier count, or none.
                        Utils.prefWrite(getContext(), SettingsConsts.PREF_THREADS_COUNT, threads_counter_seekbar.getProgress()+1);
                        threads_counter_textview.setText(""+(threads_counter_seekbar.getProgress()+1));
                    }
                }).show();
    }

    public void alert_view_info(Context context, String title, String message){
        // Held in a final local so the button's listener can dismiss this same instance; the only
        // button just closes the dialog.
        final CustomAlertDialog customAlertDialog = new CustomAlertDialog(context, title, message);
        customAlertDialog.addButton(getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customAlertDialog.dismiss();
            }
        }).show();
    }

}
