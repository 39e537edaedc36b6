/*
 * Drives SettingsActivity's switches and dialogs and checks the preferences, downloads and intents
 * they leave behind. The proxy test walks the add-on offer: declining or cancelling unchecks the
 * switch, accepting queues one download and turns the setting on, an installed version "1.0"
 * brings the update prompt, and with the web service unreachable a fresh screen still ends with
 * the setting on. The threads test shows that threaded download falls back and opens the donate
 * page, and that the chosen thread count lands in "threads_count".
 */
package com.zenveza.gmanrainy.huaweifirmwarefinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.widget.SeekBar;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;

import com.zenveza.gmanrainy.huaweifirmwarefinder.consts.Consts;
import com.zenveza.gmanrainy.huaweifirmwarefinder.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The settings screen that manages the proxy add-on. */
public class SettingsActivityTest extends AppTestCase {

    @Test
    public void theProxySwitchOffersTheAddOnsDownloadOrUpdate() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Switch proxy = activity.findViewById(R.id.settings_view_use_proxy_method);
        proxy.setChecked(true);
        assertTrue(dialogText().contains("Proxy add-on\n" + activity.getString(R.string.download_addon_info)));
        clickInDialog(activity.getString(R.string.download_later_button));
        assertFalse(proxy.isChecked());
        assertEquals("false", Utils.prefRead(app, "use_proxy_for_install"));
        proxy.setChecked(true);
        // Cancelling the dialog reverts the switch too; idle runs the queued cancel handling.
        ShadowDialog.getLatestDialog().cancel();
        idle();
        assertFalse(proxy.isChecked());

        proxy.setChecked(true);
        clickInDialog(activity.getString(R.string.download_addon_button));
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals("true", Utils.prefRead(app, "use_proxy_for_install"));

        PackageInfo addOn = new PackageInfo();
        addOn.packageName = Consts.PROXY_ADDON_PACKAGE;
        addOn.versionName = "1.0";
        // Installing the add-on as version "1.0" and toggling the switch off and on makes the
        // screen check the installed version again.
        shadowOf(app.getPackageManager()).installPackage(addOn);
        proxy.setChecked(false);
        proxy.setChecked(true);
        assertTrue(dialogText().contains(activity.getString(R.string.need_update_addon)));

        proxy.setChecked(false);
        withoutWebService(() -> {
            // A new screen is built inside the block, so its checks run while every link points at
            // port 1, where nothing answers.
            Switch offline = Robolectric.buildActivity(SettingsActivity.class).setup().get().findViewById(R.id.settings_view_use_proxy_method);
            offline.setChecked(true);
            assertEquals("true", Utils.prefRead(app, "use_proxy_for_install"));
        });
    }

    @Test
    public void threadedDownloadIsForDonateBuildsAndTheThreadCountIsStored() {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Switch threaded = activity.findViewById(R.id.settings_use_threaded_download_switch);
        threaded.setChecked(true);
        // The switch doesn't stay on, and the donate page opens instead.
        assertFalse(threaded.isChecked());
        assertEquals(activity.getString(R.string.firmware_finder_donate_link), nextStartedActivity().getDataString());

        click(activity.getWindow().getDecorView(), activity.getString(R.string.change_threads));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        SeekBar threads = dialog.findViewById(R.id.alert_select_threads_seekbar);
        // With progress 7 the dialog shows and stores 8, so the stored count is one more than the
        // seekbar position.
        assertEquals(63, threads.getProgress());
        threads.setProgress(7);
        assertTrue(text(dialog.getWindow().getDecorView()).contains("8"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("8", Utils.prefRead(app, "threads_count"));
    }
}
