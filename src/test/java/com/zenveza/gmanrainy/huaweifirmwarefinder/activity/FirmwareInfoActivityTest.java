/*
 * Checks the firmware details screen end to end: opening it from the list, sharing its links,
 * picking packages and handing them to DownloadService, checking access, registering for updates
 * and sending the firmware to the proxy add-on. The open helper is reused by the changelog test
 * and itself builds on the list test's helpers, so each test starts from a loaded firmware screen.
 * Dialog flows are followed by reading the latest dialog's text. Failure paths run inside
 * withoutWebService, or inside withProxyPort pointed at a local HTTP server.
 */
package com.zenveza.gmanrainy.huaweifirmwarefinder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.zenveza.gmanrainy.huaweifirmwarefinder.AppTestCase;
import com.zenveza.gmanrainy.huaweifirmwarefinder.DownloadService;
import com.zenveza.gmanrainy.huaweifirmwarefinder.R;
import com.zenveza.gmanrainy.huaweifirmwarefinder.consts.Consts;
import com.zenveza.gmanrainy.huaweifirmwarefinder.utils.Utils;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class FirmwareInfoActivityTest extends AppTestCase {

    /** Opens the firmware of the model's list row as the list does. */
    static FirmwareInfoActivity open(String model, int row) {
        FirmwareViewActivity list = FirmwareViewActivityTest.open(model);
        // The return value is ignored: the call is made so the rows are loaded before one is
        // clicked. Row indices count the logo row as 0, so row 1 is the first firmware.
        FirmwareViewActivityTest.firmwareRows(list);
        ((RecyclerView) list.findViewById(R.id.firmware_view_recyclerview)).getChildAt(row).performClick();
        // The row click starts the screen through an intent, which is replayed here so the
        // activity gets the same extras.
        FirmwareInfoActivity activity = Robolectric.buildActivity(FirmwareInfoActivity.class, nextStartedActivity()).setup().get();
        Button download = activity.findViewById(R.id.firmware_info_download_button);
        // Callers get the screen only once the download button is enabled.
        waitFor(() -> download.isEnabled());
        return activity;
    }

    /**
     * Runs one access check and returns the text of its answer dialog. The text is read before OK
     * is clicked, and the OK click closes the answer so the next check starts from its own dialog.
     */
    private static String checkAccess(FirmwareInfoActivity activity, String how) {
        click(activity.getWindow().getDecorView(), activity.getString(R.string.check_access_title));
        clickInDialog(how);
        // Either outcome ends the wait, so a server failure returns its message too.
        waitFor(() -> dialogText().contains(activity.getString(R.string.availability_of_fw))
                || dialogText().contains(activity.getString(R.string.server_error)));
        String answer = dialogText();
        clickInDialog("OK");
        return answer;
    }

    @Test
    public void showsTheFirmwareAndSharesItsLinks() {
        FirmwareInfoActivity activity = open("ANE-LX1", 1);
        String screen = text(activity.getWindow().getDecorView());
        // The header and the detail lines show the same date and size, the size in MB with two
        // decimals.
        assertTrue(screen.contains("ANE-LX1 9.1.0.252(C432E4R1P9) FullOTA-MF\n2019-09-12 3414.15 MB\n"));
        assertTrue(screen.contains("Date: 2019-09-12\nSize: 3414.15 MB\n"));
        shadowOf(activity).clickMenuItem(R.id.action_share_filelist);
        Intent share = nextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // Both shared links point into the same firmware folder: the filelist here and the
        // changelog below.
        assertEquals("http://update.example/TDS/data/files/v301001/f1/full/filelist.xml", share.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(activity).clickMenuItem(R.id.action_share_changeloog);
        assertTrue(nextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).endsWith("/v301001/f1/full/changelog.xml"));
    }

    @Test
    public void aFirmwareWhoseChangelogIsGoneIsReported() {
        // Row 3 is the third firmware; open still waits for the download button, and the deleted
        // report then comes as a dialog.
        open("ANE-LX1", 3);
        waitFor(() -> dialogText().contains(app.getString(R.string.fw_deleted)));
    }

    /**
     * Lists the dialog's items one per line, in list order. An item reads as its folder, a space
     * and the file name, for example "hw/eu/ update_data_full_hw_eu.zip", and a package at the
     * firmware root starts with the space.
     */
    private static String packages(AlertDialog dialog) {
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < dialog.getListView().getCount(); i++) {
            items.append(dialog.getListView().getItemAtPosition(i)).append('\n');
        }
        return items.toString();
    }

    @Test
    public void downloadsThePickedPackagesOfTheDevicesRegionIntoTheFirmwaresFolder() {
        // With this preference on, the package dialog also lists the hw/eu region package.
        Utils.prefWrite(app, "show_packages_current_region", true);
        FirmwareInfoActivity activity = open("ANE-LX1", 1);
        activity.findViewById(R.id.firmware_info_download_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(" update.zip\nhw/eu/ update_data_full_hw_eu.zip\n", packages(dialog));
        // Both items are ticked before the positive button, and the service command carries their
        // full links in list order.
        shadowOf(dialog.getListView()).performItemClick(0);
        shadowOf(dialog.getListView()).performItemClick(1);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent command = shadowOf(app).getNextStartedService();
        assertEquals(Arrays.asList("http://update.example/TDS/data/files/v301001/f1/full/update.zip",
                "http://update.example/TDS/data/files/v301001/f1/full/hw/eu/update_data_full_hw_eu.zip"),
                Arrays.asList(command.getStringArrayExtra("SERVICE_EXTRA_LINKS_ARRAY")));

        // A million free and available blocks give the service room for the packages.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 1000000, 1000000);
        // Pausing and resuming must leave exactly one receiver for the system-download action, as
        // counted below.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        assertEquals(1, shadowOf(app).getRegisteredReceivers().stream()
                .filter(receiver -> receiver.intentFilter.hasAction(DownloadService.class.getName() + ".SYSTEM_DOWNLOAD")).count());
        // One service instance takes two commands. The first repeats the activity's two links; the
        // second, for another firmware index and changelog, adds one link, so three requests are
        // expected.
        Robolectric.buildService(DownloadService.class, command).create().startCommand(0, 1)
                .withIntent(new Intent(command).putExtra("FIRMWARE_INDEX", 7)
                        .putExtra("FIRMWARE_CHANGELOG", "http://update.example/TDS/data/files/v302001/f1/full/changelog.xml")
                        .putExtra("SERVICE_EXTRA_LINKS_ARRAY", new String[]{"http://update.example/TDS/data/files/v302001/f1/full/update.zip"}))
                .startCommand(0, 2);
        ProgressBar progress = activity.findViewById(R.id.firmware_info_download_progressbar);
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        waitFor(() -> shadowOf(downloads).getRequestCount() == 3);
        assertTrue(text(activity.getWindow().getDecorView()).contains(app.getString(R.string.download_started)));
        DownloadManager.Request last = null;
        // Scans ids upward and stops at the first one that holds a request. That request's file
        // lands under the firmware's version folder.
        for (long id = 0; id < 100 && last == null; id++) last = shadowOf(downloads).getRequest(id);
        assertEquals(Consts.HWFF_FOLDER + "/v301001/update.zip", shadowOf(last).getDestination().getPath());
        // Starting the downloads leaves the progress bar at zero.
        assertEquals(0, progress.getProgress());
    }

    @Test
    public void packagesThatDontFitAreRefusedAndAllCanBeShared() {
        // The second row, the OTA-MF firmware, offers a single package.
        FirmwareInfoActivity activity = open("ANE-LX1", 2);
        activity.findViewById(R.id.firmware_info_download_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(" update.zip\n", packages(dialog));
        shadowOf(dialog.getListView()).performItemClick(0);
        // The neutral button shares the picked links as plain text, one link per line with a
        // trailing newline.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertEquals("http://update.example/TDS/data/files/v301002/f1/full/update.zip\n",
                nextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));

        // Ten available blocks are too few for the package, which leads to the no-memory branch
        // below.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 10, 10);
        // The service is started directly with the system-download command, and its refusal still
        // shows up as a dialog.
        Robolectric.buildService(DownloadService.class, new Intent()
                .putExtra("SERVICE_COMMAND", "SYSTEM_DOWNLOAD_COMMAND").putExtra("FIRMWARE_INDEX", 2)
                .putExtra("SERVICE_EXTRA_LINKS_ARRAY", new String[]{"http://update.example/TDS/data/files/v301002/f1/full/update.zip"}))
                .create().startCommand(0, 1);
        waitFor(() -> dialogText().contains(app.getString(R.string.no_memory)));
    }

    @Test
    public void accessIsCheckedWithOrWithoutTheImei() {
        FirmwareInfoActivity activity = open("ANE-LX1", 2);
        assertTrue(checkAccess(activity, "Without IMEI").contains(app.getString(R.string.not_approved)));

        // Reading the IMEI needs the phone-state permission, and the shadow telephony supplies the
        // value.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setImei("356938035643809");
        // An approved answer names the firmware it applies to.
        assertTrue(checkAccess(activity, "With IMEI").contains(app.getString(R.string.approved) + "ANE-LX1 9.1.0.250(C432E4R1P9)"));
        shadowOf(telephony).setImei("356938035643000");
        // A different IMEI turns the answer back to not approved, so the verdict depends on the
        // IMEI sent.
        assertTrue(checkAccess(activity, "With IMEI").contains(app.getString(R.string.not_approved)));

        // With the web service down, the check reports a server error instead of either verdict.
        withoutWebService(() -> assertTrue(checkAccess(activity, "Without IMEI").contains(app.getString(R.string.server_error))));
    }

    @Test
    public void registersForUpdateWithThePublicIp() throws Exception {
        FirmwareInfoActivity activity = open("CLT-L29", 1);
        click(activity.getWindow().getDecorView(), activity.getString(R.string.register_for_update_title));
        // The copy button puts the public address into the clipboard and confirms it with a toast.
        clickInDialog(activity.getString(R.string.copy_dns_address_button));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("203.0.113.39", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.dns_address_copied), ShadowToast.getTextOfLatestToast());

        clickInDialog(activity.getString(R.string.register_update_button));
        // The registration message names the firmware's changelog link and the address the web
        // service saw.
        waitFor(() -> dialogText().contains("Firmware http://update.example/TDS/data/files/v302001/f1/full/changelog.xml is registered for IP 127.0.0.1"));
        withoutWebService(() -> {
            click(activity.getWindow().getDecorView(), activity.getString(R.string.register_for_update_title));
            clickInDialog(activity.getString(R.string.register_update_button));
            // Without the web service the address lookup fails, and the dialog says so.
            waitFor(() -> dialogText().contains(app.getString(R.string.failed_to_get_ip_message)));
        });

        // Port 0 lets the system pick a free loopback port, which is read back for withProxyPort.
        HttpServer unexpected = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        unexpected.createContext("/", exchange -> {
            // The declared length of 9 matches the nine ASCII bytes written, so the reply is
            // complete. Registration through this server still ends in the something-wrong
            // message.
            exchange.sendResponseHeaders(200, 9);
            exchange.getResponseBody().write("127.0.0.1".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        unexpected.start();
        withProxyPort(unexpected.getAddress().getPort(), () -> {
            click(activity.getWindow().getDecorView(), activity.getString(R.string.register_for_update_title));
            clickInDialog(activity.getString(R.string.register_update_button));
            waitFor(() -> dialogText().contains(app.getString(R.string.something_wrong)));
        });
        // A delay of 0 stops the server at once.
        unexpected.stop(0);
    }

    @Test
    public void sendsTheFirmwareToTheProxyAddOnOrOpensTheSettingsThatGetIt() {
        // With this preference on and no add-on installed, the send action opens the root-package
        // settings screen.
        Utils.prefWrite(app, "use_proxy_for_install", true);
        FirmwareInfoActivity activity = open("ANE-LX1", 1);
        click(activity.getWindow().getDecorView(), activity.getString(R.string.send_to_updater));
        assertEquals(com.zenveza.gmanrainy.huaweifirmwarefinder.SettingsActivity.class.getName(),
                nextStartedActivity().getComponent().getClassName());

        // Registering a launcher activity under the add-on package makes the package manager
        // report the add-on as present.
        ComponentName addOn = new ComponentName(Consts.PROXY_ADDON_PACKAGE, Consts.PROXY_ADDON_PACKAGE + ".MainActivity");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(addOn);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(addOn, launcher);
        click(activity.getWindow().getDecorView(), activity.getString(R.string.send_to_updater));
        Intent sent = nextStartedActivity();
        assertEquals(Consts.PROXY_ADDON_PACKAGE, sent.getComponent().getPackageName());
        // Four comma-separated fields: changelog link, firmware name, language code and firmware
        // type.
        assertEquals("http://update.example/TDS/data/files/v301001/f1/full/changelog.xml,ANE-LX1 9.1.0.252(C432E4R1P9),en,FullOTA-MF",
                sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
