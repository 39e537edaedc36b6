/*
 * Drives the settings screen under Robolectric. Each switch and the language spinner store their
 * preference as soon as they change, and the proxy port is taken when its editor reports
 * IME_ACTION_DONE. A freshly built activity must then show the stored values again. It also checks
 * the long-press explanations, the removal of Consts.HWFF_FOLDER, and that the chosen language
 * reaches MainActivity.
 */
package com.zenveza.gmanrainy.huaweifirmwarefinder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import com.zenveza.gmanrainy.huaweifirmwarefinder.AppTestCase;
import com.zenveza.gmanrainy.huaweifirmwarefinder.R;
import com.zenveza.gmanrainy.huaweifirmwarefinder.consts.Consts;
import com.zenveza.gmanrainy.huaweifirmwarefinder.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class SettingsActivityTest extends AppTestCase {

    /**
     * SWITCHES and KEYS are parallel arrays: the switch at index i stores its state under KEYS[i],
     * so both must keep the same order and length.
     */
    private static final int[] SWITCHES = {R.id.settings_view_notifications_checkbox, R.id.settings_view_sound_notification,
            R.id.settings_view_view_packages_for_current_region, R.id.settings_view_use_simple_firmware_list_switch,
            R.id.settings_show_fullota_switch, R.id.settings_use_threaded_download_switch};
    private static final String[] KEYS = {"view_notifications", "sound_notification", "show_packages_current_region",
            "pref_use_simple_firmware_list", "pref_show_fullota", "use_threaded_download"};

    private static SettingsActivity start() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @Test
    public void storesAndRestoresEachSetting() {
        SettingsActivity activity = start();
        EditText port = activity.findViewById(R.id.settings_inapp_proxy_port_edittext);
        // 8080 is the port shown before any port has been stored.
        assertEquals("8080", port.getText().toString());
        for (int i = 0; i < SWITCHES.length; i++) {
            ((Switch) activity.findViewById(SWITCHES[i])).setChecked(true);
            assertEquals("true", Utils.prefRead(app, KEYS[i]));
        }
        ((Spinner) activity.findViewById(R.id.settings_select_language_spinner)).setSelection(1);
        // Android hands a spinner's selection to its listener after setSelection returns, so
        // idle() runs before the stored "1" is read.
        idle();
        assertEquals("1", Utils.prefRead(app, "language"));
        port.setText("80");
        port.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // After port 80 is submitted, pref_inapp_port reads "false"; 8118 is submitted next, and
        // that is the port the restarted screen must show.
        assertEquals("false", Utils.prefRead(app, "pref_inapp_port"));
        port.setText("8118");
        port.onEditorAction(EditorInfo.IME_ACTION_DONE);

        SettingsActivity restarted = start();
        for (int id : SWITCHES) assertTrue(((Switch) restarted.findViewById(id)).isChecked());
        assertEquals(1, ((Spinner) restarted.findViewById(R.id.settings_select_language_spinner)).getSelectedItemPosition());
        assertEquals("8118", ((EditText) restarted.findViewById(R.id.settings_inapp_proxy_port_edittext)).getText().toString());
        // The title is Russian because language position 1 was stored above and the restarted
        // screen applies it.
        assertEquals("Настройки", restarted.getTitle().toString());
    }

    @Test
    public void deletesTheDownloadsFolderAndExplainsASettingOnALongPress() {
        // A nested folder makes the tree non-empty, so the later exists() check shows that its
        // contents went with it.
        assertTrue(new File(Consts.HWFF_FOLDER, "v301001").mkdirs());
        SettingsActivity activity = start();
        // A long press only explains the button; the deletion itself runs from the dialog's
        // clear_hwff_folder button.
        activity.findViewById(R.id.settings_delete_hwff_folder_button).performLongClick();
        assertTrue(dialogText().contains(activity.getString(R.string.info_delete_folder_located_on) + " " + Consts.HWFF_FOLDER));
        click(activity.getWindow().getDecorView(), activity.getString(R.string.clear_hwff_folder));
        assertFalse(new File(Consts.HWFF_FOLDER).exists());
        assertEquals(activity.getString(R.string.delete_folder_complete), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.findViewById(R.id.settings_delete_hwff_folder_button).isEnabled());

        activity.findViewById(R.id.settings_select_language_spinner).performLongClick();
        assertTrue(dialogText().contains(activity.getString(R.string.info_language_changes)));
    }

    @Test
    public void theChosenInterfaceLanguageReachesTheOtherScreens() {
        // Each start() builds a new SettingsActivity. MainActivity picks up the stored language
        // when it is created, so each half stores a language first and then builds a new
        // MainActivity.
        Spinner language = start().findViewById(R.id.settings_select_language_spinner);
        language.setSelection(1);
        idle();
        MainActivity russian = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(text(russian.getWindow().getDecorView()).contains("+ Добавить модель"));
        // MainActivity opens a warning dialog at start, and its title follows the chosen language
        // too.
        assertTrue(dialogText().startsWith("Внимание\n"));

        language = start().findViewById(R.id.settings_select_language_spinner);
        language.setSelection(0);
        idle();
        MainActivity english = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(text(english.getWindow().getDecorView()).contains("+ Add model"));
    }
}
