/*
 * Shows the settings screen, where each switch, the language spinner and the proxy port field
 * write their value to preferences through Utils.prefWrite as soon as it changes. onCreate finds
 * the views, restores the full-OTA switch and the language selection, then attaches the change and
 * long-press listeners. onStart runs after onCreate and on every return to the screen, and it
 * restores the other switches and the port from preferences. Long presses open an explanatory
 * dialog through alertViewInfo, and a button deletes the app's folder on storage. onCreate and
 * onStart each wrap their work in a try/catch that only logs.
 */
package com.zenveza.gmanrainy.huaweifirmwarefinder.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.zenveza.gmanrainy.huaweifirmwarefinder.R;
import com.zenveza.gmanrainy.huaweifirmwarefinder.consts.Consts;
import com.zenveza.gmanrainy.huaweifirmwarefinder.dialogs.CustomAlertDialog;
import com.zenveza.gmanrainy.huaweifirmwarefinder.utils.LocaleHelper;
import com.zenveza.gmanrainy.huaweifirmwarefinder.utils.Utils;
import com.zenveza.gmanrainy.huaweifirmwarefinder.consts.SettingsConsts;

import java.io.File;

public class SettingsActivity extends AppCompatActivity {

    private Switch use_threaded_download_switch;
    private Switch view_notifications_checkbox;
    private Spinner select_language_spinner;
    private Button delete_hwff_folder_button;
    private Switch sound_notification_switch;

    private Switch settings_show_fullota_switch;
    private Switch settings_view_use_simple_firmware_list_switch;
    private Switch settings_view_view_packages_for_current_region;
    /**
     * Holds the in-app proxy port; only a value exactly four characters long is ever saved from
     * it.
     */
    private EditText settings_inapp_proxy_port_edittext;
    public Context getContext()
    {
        return this;
    }

    public Activity getActivity()
    {
        return this;
    }

    // Метод для вызова SAF и выбора папки из любого хранилища
    public void getUriForSDCard()
    {
        // The platform returns the picked folder to onActivityResult under this request code.
        int PICK_FOLDER = 42;
        startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), PICK_FOLDER);

    }

    @Override
    protected void attachBaseContext(Context context) {
        // Applies the saved locale to the base context so this screen's strings use it.
        super.attachBaseContext(LocaleHelper.wrap(context, LocaleHelper.getLocaleForSet(context)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        setTitle(R.string.settings);

        delete_hwff_folder_button = findViewById(R.id.settings_delete_hwff_folder_button);
        use_threaded_download_switch = findViewById(R.id.settings_use_threaded_download_switch);
        view_notifications_checkbox = findViewById(R.id.settings_view_notifications_checkbox);
        select_language_spinner = findViewById(R.id.settings_select_language_spinner);
        sound_notification_switch = findViewById(R.id.settings_view_sound_notification);
        settings_view_view_packages_for_current_region = findViewById(R.id.settings_view_view_packages_for_current_region);
        settings_inapp_proxy_port_edittext = findViewById(R.id.settings_inapp_proxy_port_edittext);
        settings_view_use_simple_firmware_list_switch = findViewById(R.id.settings_view_use_simple_firmware_list_switch);
        settings_show_fullota_switch = findViewById(R.id.settings_show_fullota_switch);

        // With no folder on storage there is nothing to delete, so the button starts disabled.
        if (!new File(Consts.HWFF_FOLDER).exists())
            delete_hwff_folder_button.setEnabled(false);

        getSupportActionBar().setElevation(0);

        // Restored before its listener is attached, so this call writes nothing back; with no
        // stored value the switch starts off.
        settings_show_fullota_switch.setChecked(Utils.prefReadBoolean(getContext(),SettingsConsts.PREF_SHOW_FULLOTA, false));
        try {

            // setChecked in onStart calls these listeners whenever it changes a switch, which
            // writes the value just read straight back to the same preference.
            use_threaded_download_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        Utils.prefWrite(getContext(),SettingsConsts.PREF_USE_THREADED_DOWNLOAD, isChecked);
                }
            });

            view_notifications_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        Utils.prefWrite(getContext(),SettingsConsts.PREF_VIEW_NOTIFICATIONS, isChecked);
                }
            });
            // выставление выбранного языка
            String language_position = Utils.prefRead(getContext(), SettingsConsts.PREF_LANGUAGE, null);
            // The position is stored as text. A non-numeric value makes parseInt throw into the
            // catch at the end, and every listener below this point is then left unattached.
            if (language_position != null)
                select_language_spinner.setSelection(Integer.parseInt(language_position));

            select_language_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Stores the list index, which is what the restore above parses back with
                    // parseInt.
                    Utils.prefWrite(getContext(), SettingsConsts.PREF_LANGUAGE, position);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

            sound_notification_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Utils.prefWrite(getContext(),SettingsConsts.PREF_SOUND_NOTIFICATION, isChecked);
                }
            });

            settings_view_view_packages_for_current_region.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Utils.prefWrite(getContext(),SettingsConsts.PREF_SHOW_PACAKGES_CURRENT_REGION, isChecked);
                }
            });

            settings_inapp_proxy_port_edittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // DONE hides the keyboard and returns true to consume the action; other
                    // actions save the same way but return false so default handling still runs. A
                    // port is saved only with exactly four characters: "8080" is stored, while
                    // "80" or "65535" are ignored and the previous value is kept.
                    if (actionId == EditorInfo.IME_ACTION_DONE)
                    {
                        InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        if (v.getText().toString().length() == 4)
                            Utils.prefWrite(getContext(),SettingsConsts.PREF_INAPP_PORT, v.getText().toString());

                        return true;
                    }
                    else
                    {
                        if (v.getText().toString().length() == 4)
                            Utils.prefWrite(getContext(),SettingsConsts.PREF_INAPP_PORT, v.getText().toString());

                        return false;
                    }
                }
            });

            settings_view_use_simple_firmware_list_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    Utils.prefWrite(getContext(),SettingsConsts.PREF_USE_SIMPLE_FIRMWARE_LIST, isChecked);
                }
            });

            settings_show_fullota_switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Utils.prefWrite(getContext(),SettingsConsts.PREF_SHOW_FULLOTA, isChecked);
                }
            });

            delete_hwff_folder_button.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The message ends with the folder's path, so the dialog names the exact
                    // folder the button removes.
                    alertViewInfo(getContext(), getString(R.string.clear_hwff_folder), getString(R.string.info_delete_folder_located_on) + " " + Consts.HWFF_FOLDER);
                    return true;
                }
            });

            select_language_spinner.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    alertViewInfo(getContext(), getString(R.string.change_interface_language), getString(R.string.info_language_changes));
                    return true;
                }
            });

            settings_view_view_packages_for_current_region.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    alertViewInfo(getContext(), getString(R.string.show_packages_for_current_region), getString(R.string.info_show_packages_for_current_region));
                    return true;
                }
            });

            // Returns true so the long press is consumed, but unlike the other settings it shows
            // no dialog.
            settings_view_use_simple_firmware_list_switch.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            settings_show_fullota_switch.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    alertViewInfo(getContext(), getString(R.string.show_only_fullota), getString(R.string.show_only_fullota_info));
                    return true;
                }
            });

        }
        catch (Exception ex)
        {
            // Reached when a step above throws; listeners after the failing step stay unattached
            // while the screen still shows.
            Log.e("settings activity", ex.getMessage());
        }

    }

    /**
     * Public with one View parameter, the form Android requires for a handler named in a layout's
     * onClick attribute. Only a true result from deleteFiles shows the confirmation and disables
     * the button. A false result leaves the screen unchanged, and an exception shows the generic
     * error dialog.
     */
    public void delete_hwff_folder_button_OnClick(View view)
    {
        try {
            if (Utils.deleteFiles(Consts.HWFF_FOLDER)) {
                Toast.makeText(getContext(), getString(R.string.delete_folder_complete), Toast.LENGTH_LONG).show();
                delete_hwff_folder_button.setEnabled(false);
            }
        }
        catch (Exception ex)
        {
            Utils.alertSomethingWrong(getContext());
            Log.e("delete_hwff",ex.getMessage());
        }
    }



    @Override
    protected void onStart() {
        super.onStart();
        getDelegate().onStart();

        // Runs on every start, so values changed elsewhere are shown again. prefRead returns text,
        // and Boolean.parseBoolean gives true only for "true" in any letter case, so null or any
        // other text shows the switch off.
        try {

            use_threaded_download_switch.setChecked(Boolean.parseBoolean(Utils.prefRead(getContext(), SettingsConsts.PREF_USE_THREADED_DOWNLOAD)));
            view_notifications_checkbox.setChecked(Boolean.parseBoolean(Utils.prefRead(getContext(), SettingsConsts.PREF_VIEW_NOTIFICATIONS)));
            sound_notification_switch.setChecked(Boolean.parseBoolean(Utils.prefRead(getContext(), SettingsConsts.PREF_SOUND_NOTIFICATION)));
            settings_view_view_packages_for_current_region.setChecked(Utils.prefReadBoolean(getContext(), SettingsConsts.PREF_SHOW_PACAKGES_CURRENT_REGION, false));
            // With no stored port the field shows 8080; this default is not written to preferences
            // here.
            settings_inapp_proxy_port_edittext.setText(Utils.prefRead(getContext(),SettingsConsts.PREF_INAPP_PORT, "8080"));
            settings_view_use_simple_firmware_list_switch.setChecked(Utils.prefReadBoolean(getContext(),SettingsConsts.PREF_USE_SIMPLE_FIRMWARE_LIST, false));
        }
        catch (Exception ex)
        {
            Log.e("error", ex.getMessage());
        }
    }


    /**
     * Builds a dialog with the given title and message and a single OK button that dismisses it.
     * The dialog is held in a final local so the button's listener can reach it. The long-press
     * listeners pass each setting's title and help text.
     */
    public void alertViewInfo(Context context, String title, String message){
        final com.zenveza.gmanrainy.huaweifirmwarefinder.dialogs.CustomAlertDialog customAlertDialog = new com.zenveza.gmanrainy.huaweifirmwarefinder.dialogs.CustomAlertDialog(context, title, message);
        customAlertDialog.addButton(getString(R.string.ok), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customAlertDialog.dismiss();
            }
        }).show();

    }
}
