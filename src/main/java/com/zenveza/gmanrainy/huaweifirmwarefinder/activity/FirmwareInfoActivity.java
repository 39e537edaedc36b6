/*
 * Shows one firmware build whose fields arrive as Intent extras, and offers actions on it: sharing
 * its links, opening its changelog, choosing update files for a download service, asking a web
 * service whether the version is approved, registering for an update and passing it to a proxy
 * add-on. onCreate rebuilds a FirmwareEnum from the extras. A worker thread then fetches the
 * update-file list and probes the changelog link while a progress dialog shows. The download
 * receiver made in initialize is registered in onResume and unregistered in onPause, and it reacts
 * only to broadcasts carrying this screen's firmware_index. Network calls run on worker threads,
 * and most results are posted back with runOnUiThread.
 */
package com.zenveza.gmanrainy.huaweifirmwarefinder.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ShareActionProvider;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.zenveza.gmanrainy.huaweifirmwarefinder.DownloadService;
import com.zenveza.gmanrainy.huaweifirmwarefinder.JNIUtil;
import com.zenveza.gmanrainy.huaweifirmwarefinder.PhoneInfo;
import com.zenveza.gmanrainy.huaweifirmwarefinder.ProxyAddon;
import com.zenveza.gmanrainy.huaweifirmwarefinder.R;
import com.zenveza.gmanrainy.huaweifirmwarefinder.RSACryptUtils;
import com.zenveza.gmanrainy.huaweifirmwarefinder.dialogs.CustomAlertDialog;
import com.zenveza.gmanrainy.huaweifirmwarefinder.enums.FirmwareEnum;
import com.zenveza.gmanrainy.huaweifirmwarefinder.utils.AdMobHelper;
import com.zenveza.gmanrainy.huaweifirmwarefinder.utils.LocaleHelper;
import com.zenveza.gmanrainy.huaweifirmwarefinder.utils.NetworkHelper;
import com.zenveza.gmanrainy.huaweifirmwarefinder.utils.PermissionHelper;
import com.zenveza.gmanrainy.huaweifirmwarefinder.utils.Utils;
import com.zenveza.gmanrainy.huaweifirmwarefinder.consts.Consts;
import com.zenveza.gmanrainy.huaweifirmwarefinder.consts.IntentConsts;
import com.zenveza.gmanrainy.huaweifirmwarefinder.consts.ServiceConsts;
import com.zenveza.gmanrainy.huaweifirmwarefinder.consts.SettingsConsts;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FirmwareInfoActivity extends AppCompatActivity{
    private ShareActionProvider share_action_provider;
    /**
     * Built in initialize from the launching Intent and null before that, so the menu and button
     * handlers rely on onCreate having run first.
     */
    private FirmwareEnum firmware_enum = null;
    private Utils utils = null;
    /**
     * List position sent by the caller, or -1 when the extra is absent; it is compared with the
     * index in download broadcasts and sent along with download requests.
     */
    private int firmware_index = -1;
    /**
     * Filled by the worker thread in initialize and null until get_update_files_list returns,
     * which is why the download button is disabled while it loads.
     */
    private List<FirmwareEnum.FirmwareLinksEnum> update_files_list = null;
    private boolean requestWithImei = false;
    /**
     * Gate that the worker in check_firmware_access spins on. It is set when a permission result
     * arrives or at once when the permission is already held, and no line sets it back to false.
     */
    private boolean userPermissionDo = false;

    private TextView firmware_info_lastmod_textview = null;
    private TextView firmware_info_size_textview = null;
    private ProgressBar firmware_info_download_progressbar = null;
    private Button firmware_info_changelog_button = null;
    private Button firmware_info_download_button = null;
    private Button send_firmware_to_updater_button = null;

    /**
     * Shared by initialize and check_firmware_access: each shows it on the UI thread and dismisses
     * it when its work ends, so the latest show replaces the reference.
     */
    private ProgressDialog progressDialog = null;

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context in the locale chosen in settings before any resource is read, so
        // later getString calls use that language.
        super.attachBaseContext(LocaleHelper.wrap(base, LocaleHelper.getLocaleForSet(base)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // utils must exist before initialize, because the receiver and the worker thread created
        // there call it.
        utils = new Utils();
        setContentView(R.layout.activity_firmware_info);
        initialize();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.share_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();

        switch (id)
        {
            case R.id.action_share_filelist:
                // firmware_enum is set in onCreate, which runs before any menu item can be chosen,
                // so these links are available here.
                share_action(firmware_enum.filelist_link);
                break;
            case R.id.action_share_changeloog:
                share_action(firmware_enum.changelog_link);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the given text as a plain-text ACTION_SEND; startActivity is called directly, with no
     * chooser built around it.
     */
    private void share_action(String text)
    {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setType("text/plain");
        startActivity(sendIntent);
    }

    /**
     * Binds views, rebuilds the firmware from extras, fills the header texts, creates the download
     * receiver and starts the background load. It must run after setContentView, because
     * findViewById finds nothing before the layout is set.
     */
    private void initialize() {
        firmware_info_lastmod_textview = findViewById(R.id.firmware_info_lastmod_textview);
        firmware_info_size_textview = findViewById(R.id.firmware_info_size_textview);
        firmware_info_download_progressbar = findViewById(R.id.firmware_info_download_progressbar);
        firmware_info_changelog_button = findViewById(R.id.firmware_info_changelog_button);
        firmware_info_download_button = findViewById(R.id.firmware_info_download_button);
        send_firmware_to_updater_button = findViewById(R.id.send_firmware_to_updater_button);

        Intent intent = getIntent();
        // A missing string extra arrives as null and a missing size as 0, so the texts below can
        // read "null" or show a zero size.
        firmware_enum = new FirmwareEnum(
                intent.getStringExtra(IntentConsts.FIRMWARE_NAME),
                intent.getStringExtra(IntentConsts.FIRMWARE_TYPE),
                intent.getStringExtra(IntentConsts.FIRMWARE_CHANGELOG_LINK),
                intent.getStringExtra(IntentConsts.FIRMWARE_FILELIST_LINK),
                intent.getLongExtra(IntentConsts.FIRMWARE_FULL_SIZE, 0),
                intent.getStringExtra(IntentConsts.FIRMWARE_DATE));
        // The default of -1 marks a caller that sent no index.
        firmware_index = intent.getIntExtra(IntentConsts.FIRMWARE_INDEX, -1);

        // Drops the bar's shadow and clears the title, so the header text comes only from the
        // layout.
        getSupportActionBar().setElevation(0);
        setTitle("");

        firmware_info_lastmod_textview.setText(getString(R.string.date) + firmware_enum.date);
        firmware_info_size_textview.setText(getString(R.string.size) + Utils.convertToMegabytes(firmware_enum.full_size));
        // Button text is the formatted name/type title, then on a new line the date, a space and
        // the size string from convertToMegabytes.
        firmware_info_changelog_button.setText(String.format(Consts.FIRMWARE_INFO_TITLE_FORMAT, firmware_enum.firmware, firmware_enum.type) + "\n" + firmware_enum.date + " " + Utils.convertToMegabytes(firmware_enum.full_size));

        // Created here, not in onResume, because onResume registers this same instance, so
        // onCreate must complete first.
        service_system_download_reciever = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // One string extra carries either a status keyword or a progress number, and a
                // separate extra carries the firmware index of the download.
                String recieve = intent.getExtras().getString(ServiceConsts.SYSTEM_DOWNLOAD_KEY);
                int service_firmware_index = intent.getExtras().getInt(ServiceConsts.FIRMWARE_INDEX);

                if (recieve != null)
                {
                    // Downloads of other firmware entries use the same broadcast action; only
                    // broadcasts whose index equals firmware_index update this screen.
                    if (firmware_index == service_firmware_index)
                    {
                        if (recieve.equals(ServiceConsts.SYSTEM_DOWNLOAD_STARTED))
                        {
                            utils.snackbar_view(findViewById(R.id.activity_firmware_info), getString(R.string.download_started));
                        }
                        else if (recieve.equals(ServiceConsts.SYSTEM_DOWNLOAD_ENDED))
                        {
                            // nothing to do when the download has ended
                        }
                        else if (recieve.equals(ServiceConsts.SYSTEM_DOWNLOAD_NO_MEMORY))
                        {
                            // The OK listener is empty, so pressing it only closes the dialog.
                            new AlertDialog.Builder(getContext()).setTitle(R.string.error).setMessage(R.string.no_memory).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            }).show();
                        }
                        else
                        {
                            // Any other value is read as a progress number; text that is not
                            // numeric throws NumberFormatException inside onReceive.
                            firmware_info_download_progressbar.setProgress(Integer.parseInt(recieve));
                        }
                    }
                }
            }
        };

        // The updater button is hidden only when the proxy-for-install setting reads exactly
        // "false"; any other stored text shows it.
        if (Utils.prefRead(getContext(), SettingsConsts.PREF_USE_PROXY_FOR_INSTALL).equals("false"))
        {
            send_firmware_to_updater_button.setVisibility(View.GONE);
        }
        else
        {
            send_firmware_to_updater_button.setVisibility(View.VISIBLE);
        }

        // initialize runs on the UI thread, so runOnUiThread shows the dialog at once, and
        // progressDialog is set before the worker below starts.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressDialog = ProgressDialog.show(getContext(), "", getString(R.string.loading_please_wait), false, true);
            }
        });
        // Worker thread that fetches the update-file list and checks the changelog link away from
        // the UI thread, then closes the progress dialog.
        new Thread(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Keeps the download button off while the list loads, because its handler
                        // passes update_files_list straight on.
                        firmware_info_download_button.setEnabled(false);
                    }
                });
                // Blocking fetch; firmware_info_download_button_OnClick later reads its result.
                update_files_list = firmware_enum.get_update_files_list();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        firmware_info_download_button.setEnabled(true);
                    }
                });
                // A failed connection check on the changelog link is shown as the firmware having
                // been removed.
                if (!utils.check_connection(firmware_enum.changelog_link)) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                            new AlertDialog.Builder(getContext()).setTitle(R.string.error).
                                    setMessage(R.string.fw_deleted).
                                    setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {

                                        }
                                    }).show();
                        }
                    });
                }
                // Reached on both branches, so the dialog closes whether or not the link check
                // passed; in the failure branch the posted task dismisses it too.
                progressDialog.dismiss();
            }
        }).start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // Walks every returned permission, and only a granted READ_PHONE_STATE sets
        // requestWithImei.
        for (int i = 0; i < permissions.length; i++) {
            String permission = permissions[i];
            if (permission.equalsIgnoreCase(android.Manifest.permission.READ_PHONE_STATE) && grantResults[i] == PackageManager.PERMISSION_GRANTED)
                requestWithImei = true;
        }
        // Set for any result, granted or denied, so the worker waiting in check_firmware_access
        // resumes either way; it checks the grant again itself.
        userPermissionDo = true;
    }

    /**
     * Assigned in initialize during onCreate, then registered in onResume and unregistered in
     * onPause in matching pairs.
     */
    BroadcastReceiver service_system_download_reciever;
    @Override
    protected void onResume()
    {
        // Matches the action the download service broadcasts on; the receiver itself still filters
        // by firmware index.
        IntentFilter intentFilterSystemDownload = new IntentFilter("com.zenveza.gmanrainy.huaweifirmwarefinder.DownloadService.SYSTEM_DOWNLOAD");
        registerReceiver(service_system_download_reciever, intentFilterSystemDownload);
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        // Pairs with the registration in onResume, so the receiver does not stay registered after
        // the screen leaves the foreground.
        unregisterReceiver(service_system_download_reciever);
        super.onPause();
    }

    public void firmware_info_download_button_OnClick(View view){
        try{
            // If the list is still null, the loop in view_select_download_file throws, and the
            // catch below shows the generic error alert.
            view_select_download_file(update_files_list);
        }
        catch (Exception e){
            Log.e("download_button", e.getMessage());
            Utils.alertSomethingWrong(getContext());
        }
    }

    public void firmware_info_changelog_button_OnClick(View view){
        // Only the changelog link is passed to FirmwareChangelogActivity.
        Intent intent = new Intent(getActivity(), FirmwareChangelogActivity.class);
        intent.putExtra(IntentConsts.FIRMWARE_CHANGELOG_LINK, firmware_enum.changelog_link);
        startActivity(intent);
    }

    public void firmware_info_check_firmware_access_button_OnClick(View view)
    {
        // Three choices: check with the IMEI, check without it, or cancel; only cancel dismisses
        // this dialog here.
        final CustomAlertDialog customAlertDialog = new CustomAlertDialog(getContext(), getString(R.string.check_access_title), getString(R.string.check_access_message));
        customAlertDialog.addButton(getString(R.string.with_imei), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                check_firmware_access(true);
            }
        })
        .addButton(getString(R.string.without_imei), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                check_firmware_access(false);
            }
        }).addButton(getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customAlertDialog.dismiss();
            }
        }).show();
    }
    /**
     * Derives a version id from the changelog link, may ask for phone-state permission, then on a
     * worker thread queries the access-check service and shows whether the version is approved.
     */
    public void check_firmware_access(final boolean requestWithImei)
    {
        String temp = null;
        // The id comes from the last path segment starting with "v", with every "v" in it removed;
        // for example, segments "", "v123", "f1", "full" give "123".
        for (String s : firmware_enum.changelog_link.split("/")) {
            if (s.startsWith("v"))
            {
                temp = s.replace("v", "");
            }
        }
        // When no segment starts with "v", the method returns without any message.
        if (temp != null) {
            if (requestWithImei)
            {
                Log.i("check_firmware_access", "check permission");
                // Without the permission, a request dialog starts and the worker below waits for
                // onRequestPermissionsResult; with it, the flag is set now so the wait is skipped.
                if (!utils.check_permission(getContext(), android.Manifest.permission.READ_PHONE_STATE)) {
                    PermissionHelper.requestPermissions(getActivity(), new String[]{android.Manifest.permission.READ_PHONE_STATE});
                }
                else
                {
                    userPermissionDo = true;
                }
            }
            Log.i("check_firmware_access", "check permission end");
            // Copied to a final local so the anonymous worker class can read it.
            final String versionId = temp;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog = ProgressDialog.show(getContext(), "", getString(R.string.loading_please_wait), false, true);
                        }
                    });
                    if (requestWithImei)
                    {
                        Log.i("check_firmware_access", "requestWithImei");
                        // The worker spins here with an empty body until a permission result, or
                        // the branch above, sets userPermissionDo to true.
                        while (!userPermissionDo)
                        {

                        }
                        Log.i("check_firmware_access", "requestWithImei end");
                    }
                    // One result dialog serves the approved and not-approved outcomes, and
                    // dismissing it shows an ad through AdMobHelper.
                    final CustomAlertDialog customAlertDialog = new CustomAlertDialog(getContext());
                    customAlertDialog.setTitle(getString(R.string.availability_of_fw)).addButton(getString(R.string.ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            customAlertDialog.dismiss();
                        }
                    }).
                            setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialogInterface) {
                                    AdMobHelper.show();
                                }
                            });
                    String out = null;
                    // The permission is checked again because the user may have denied it; a
                    // denial falls back to the request that sends only versionId.
                    if (requestWithImei && utils.check_permission(getContext(), android.Manifest.permission.READ_PHONE_STATE)) {
                        String deviceId = null;
                        String updateToken = null;
                        try {
                            try {
                                // Any failure here only leaves deviceId and updateToken null, and
                                // the request is still sent without them.
                                String authParams = JNIUtil.getUpdateAuthParams();//getting deviceId and updateToken
                                if (authParams != null) {
                                    JSONObject jsonObject = new JSONObject(authParams);
                                    deviceId = jsonObject.getString("deviceId");
                                    updateToken = jsonObject.getString("updateToken");
                                }
                            } catch (Exception e) {
                                Log.e("check_firmware_access", e.getMessage());
                            }
                            // The IMEI is RSA-encrypted, Base64-encoded and stripped of control
                            // characters such as line breaks before it is appended.
                            String requestString = "https://hwff.example/projects/hwff/info/ff_check_firmware_access.php?versionId=" + versionId +
                                    "&imei=RSA:" + utils.get_string_in_base64(new RSACryptUtils().rsaEncrypt(utils.getIMEI(getActivity()).getBytes("UTF-8"))).replaceAll("\\p{Cntrl}", "");
                            if (deviceId != null)
                            {
                                requestString += "&deviceId=" + deviceId;
                            }
                            if (updateToken != null)
                            {
                                requestString += "&updateToken=" + updateToken;
                            }
                            Log.i("requestString=", "versionId=" + versionId);
                            out = NetworkHelper.getContentFromUrl(requestString);
                            Log.i("check_firmware_access", String.valueOf(out));
                        } catch (Exception ex) {
                            out = NetworkHelper.getContentFromUrl("https://hwff.example/projects/hwff/info/ff_check_firmware_access.php?versionId=" + versionId);
                            Log.e("check_firmware_access", ex.getMessage());
                        }
                    } else {
                        out = NetworkHelper.getContentFromUrl("https://hwff.example/projects/hwff/info/ff_check_firmware_access.php?versionId=" + versionId);
                    }
                    // A null body from the fetch is shown as a server error.
                    if (out != null) {
                        try {
                            JSONObject jsonObject = new JSONObject(out);
                            // Only the first entry of approvedVersionList is read: status "1"
                            // shows the not-approved message, and any other status shows the
                            // approved message followed by versionNumber.
                            JSONObject approved_version_list = jsonObject.getJSONArray("approvedVersionList").getJSONObject(0);
                            if (approved_version_list.getString("status").equals("1")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                        customAlertDialog.setMessage(getString(R.string.not_approved)).show();
                                    }
                                });
                            } else {
                                final String versionNumber = approved_version_list.getString("versionNumber");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                        customAlertDialog.setMessage(getString(R.string.approved) + versionNumber).show();
                                    }
                                });
                            }
                        } catch (Exception e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    new AlertDialog.Builder(getContext()).setTitle(R.string.error).
                                            setMessage(R.string.server_error).
                                            setPositiveButton(R.string.ok, null).
                                            show();
                                }
                            });
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                                new AlertDialog.Builder(getContext()).setTitle(R.string.error).
                                        setMessage(R.string.server_error).
                                        setPositiveButton(R.string.ok, null).
                                        show();
                            }
                        });
                    }
                }
            }).start();
        }
    }

    /**
     * Dialog with two actions: copy a fixed address string to the clipboard, or register this
     * firmware with the service from a worker thread.
     */
    public void firmware_info_register_for_update_button_OnClick(View view)
    {
        final CustomAlertDialog customAlertDialog = new CustomAlertDialog(getContext(), getString(R.string.register_for_update_title), getString(R.string.register_for_update_message));
        customAlertDialog.addButton(getString(R.string.copy_dns_address_button), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Plain-text clip with an empty label.
                ClipData clip = ClipData.newPlainText("", "203.0.113.39");
                clipboard.setPrimaryClip(clip);
                utils.toast_view(getActivity(), getString(R.string.dns_address_copied));
            }
        })
        .addButton(getString(R.string.register_update_button), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // the service is asked off the UI thread, and its answer shown on it
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The service first returns the caller's public IP; a null or empty
                            // reply skips registration and shows the failure message.
                            String public_ip = NetworkHelper.getContentFromUrl("https://hwff.example/projects/hwff/info/ff_get_user_ip.php");
                            if (public_ip != null && !public_ip.isEmpty()) {
                                // Sends that IP and the changelog link as query values.
                                String result = NetworkHelper.getContentFromUrl("https://hwff.example/projects/hwff/info/ff_register_update.php?public_ip=" + public_ip + "&firmware=" + firmware_enum.changelog_link);
                                String fw = "";
                                String ip = "";
                                if (result != null) {
                                    // The reply is read as "firmware,ip"; a reply without a comma
                                    // throws ArrayIndexOutOfBoundsException, which the catch below
                                    // turns into the generic error alert, and a null reply leaves
                                    // both parts empty.
                                    String[] tmp = result.split(",");
                                    fw = tmp[0];
                                    ip = tmp[1];
                                }
                                final String message = String.format(getString(R.string.you_register_fw), fw, ip);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new AlertDialog.Builder(getContext()).setMessage(message).setPositiveButton(R.string.ok, null).show();
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        new AlertDialog.Builder(getContext()).setMessage(R.string.failed_to_get_ip_message).setNeutralButton(R.string.cancel, null).show();
                                    }
                                });
                            }
                        }
                        catch (Exception e)
                        {
                            Log.e("Result", String.valueOf(e));
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Utils.alertSomethingWrong(getContext());
                                }
                            });
                        }
                    }
                }).start();
            }
        });
        customAlertDialog.show();
    }

    /**
     * Builds a multi-choice dialog of update files, optionally narrowed to the phone's vendor
     * country, and collects the ticked links for download or sharing.
     */
    private void view_select_download_file(List<FirmwareEnum.FirmwareLinksEnum> download_filelist){
        final List<String> seleted_download_files = new ArrayList<>();
        final List<String> trim_download_filelist = new ArrayList<>();
        // links in the same order as the entries shown in the dialog
        final List<FirmwareEnum.FirmwareLinksEnum> trim_download_links = new ArrayList<>();

        // parseBoolean gives false for null and for any text other than "true" in any letter case,
        // so the region filter is off unless the setting says true.
        boolean view_only_current_region = Boolean.parseBoolean(Utils.prefRead(getContext(), SettingsConsts.PREF_SHOW_PACAKGES_CURRENT_REGION));
        String vendor_country = PhoneInfo.getVendorCountry();
        for (FirmwareEnum.FirmwareLinksEnum d_link : download_filelist)
        {
            // The filter also needs a known vendor country; when it is null, every file is listed.
            if (view_only_current_region && vendor_country != null)
            {
                // FirmwareEnum ends a subpath with "/"
                if (d_link.subpath.equals(vendor_country + "/") || d_link.subpath.equals("")) {
                    // The label is the subpath and the update file name joined by a space; the
                    // matching link goes to the same position in trim_download_links.
                    trim_download_filelist.add(d_link.subpath + " " + utils.get_update_filename(d_link.update_link));
                    trim_download_links.add(d_link);
                }
            }
            else
            {
                trim_download_filelist.add(d_link.subpath + " " + utils.get_update_filename(d_link.update_link));
                trim_download_links.add(d_link);
            }
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());

        // Starts DownloadService with the ticked links in tick order, this screen's index and the
        // changelog link; it also starts when nothing is ticked.
        alertDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i)
            {
                for (String s: seleted_download_files)
                {
                    Log.i("select_download_file", s);
                }
                Intent intent = new Intent(getContext(), DownloadService.class);
                intent.putExtra(ServiceConsts.SERVICE_COMMAND, ServiceConsts.SYSTEM_DOWNLOAD_COMMAND)
                        .putExtra(ServiceConsts.SERVICE_EXTRA_LINKS_ARRAY, seleted_download_files.toArray(new String[0]))
                        .putExtra(ServiceConsts.FIRMWARE_INDEX, firmware_index)
                        .putExtra(ServiceConsts.FIRMWARE_CHANGELOG, firmware_enum.changelog_link);
                startService(intent);
            }
        });
        // Shares the ticked links one per line; with none ticked, the text stays empty and nothing
        // is sent.
        alertDialogBuilder.setNeutralButton(R.string.share_fw, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                String result = "";
                for (String s: seleted_download_files)
                {
                    result += s + "\n";
                }
                if (!result.isEmpty())
                {
                    share_action(result);
                }
            }
        });

        // The null array means no item starts ticked; each tick maps by index into
        // trim_download_links, so both trimmed lists must be built in the same order.
        alertDialogBuilder.setMultiChoiceItems(trim_download_filelist.toArray(new String[0]), null, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int index, boolean isChecked)
            {
                if (isChecked)
                {
                    seleted_download_files.add(trim_download_links.get(index).update_link);
                    Log.i("select_download_file", trim_download_links.get(index).update_link);
                }
                else
                {
                    // remove(Object) drops the first equal link, so if two entries share a link,
                    // unticking one removes one copy.
                    seleted_download_files.remove(trim_download_links.get(index).update_link);
                }
            }
        });

        alertDialogBuilder.show();
    }
    /**
     * Stops the proxy add-on, then reopens it with this firmware's data; when the add-on is not
     * installed, the settings screen opens instead.
     */
    public void firmware_info_send_to_updater_button_OnClick(View v)
    {
        try
        {
            // A failure to stop the add-on is only logged, so the launch below still goes ahead.
            utils.kill_app(getActivity(), Consts.PROXY_ADDON_PACKAGE);
        }
        catch (Exception e)
        {
            Log.e("send_to_updater", e.getMessage());
        }
        ProxyAddon proxy_addon = new ProxyAddon(getContext(), Consts.PROXY_ADDON_PACKAGE);
        if (proxy_addon.checkAddonExist())
        {
            String language_symb = Utils.prefRead(getContext(), SettingsConsts.PREF_LANGUAGE_SYMB);
            // Payload order is changelog link, firmware name, language setting, type, joined by
            // commas, for example "L,F,en,T".
            proxy_addon.openApp(getActivity(), firmware_enum.changelog_link + "," + firmware_enum.firmware + "," + language_symb + "," + firmware_enum.type);
        }
        else
        {
            Intent intent = new Intent(getContext(), com.zenveza.gmanrainy.huaweifirmwarefinder.SettingsActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Inside anonymous classes, this refers to the inner object, so these helpers return the
     * activity itself as a Context or an Activity.
     */
    private Context getContext(){
        return this;
    }

    private Activity getActivity() {
        return this;
    }
}
