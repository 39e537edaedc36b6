/*
 * Shows in a RecyclerView the firmware list for a device model passed as an intent extra. onCreate
 * shows a non-cancelable progress dialog, builds the adapter over firmwareEnumList, and then
 * fillRecyclerView loads the list through Firmwares on a worker thread. Every change to
 * firmwareEnumList and every adapter notification is posted to the UI thread. First come a null
 * row at position 0 and the dialog's dismissal. Then come either the firmware rows or an alert
 * whose button or dismissal finishes the activity.
 */
package com.zenveza.gmanrainy.huaweifirmwarefinder.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenveza.gmanrainy.huaweifirmwarefinder.Firmwares;
import com.zenveza.gmanrainy.huaweifirmwarefinder.R;
import com.zenveza.gmanrainy.huaweifirmwarefinder.adapter.FirmwaresAdapter;
import com.zenveza.gmanrainy.huaweifirmwarefinder.dialogs.CustomAlertDialog;
import com.zenveza.gmanrainy.huaweifirmwarefinder.enums.FirmwareEnum;
import com.zenveza.gmanrainy.huaweifirmwarefinder.utils.Utils;
import com.zenveza.gmanrainy.huaweifirmwarefinder.consts.SettingsConsts;

import java.util.ArrayList;
import java.util.List;

public class FirmwareViewActivity extends AppCompatActivity {

    /**
     * The key under which callers put the model string. Without it intentModel stays null and
     * nothing is loaded.
     */
    public static final String EXTRA_MODEL = "extra_model_firmware_view";

    private static final String TAG = "FirmwareViewActivity";

    private RecyclerView firmware_view_recyclerview;

    private RecyclerView.Adapter firmwaresAdapter;

    private String intentModel = null;

    /**
     * Passed to FirmwaresAdapter at construction. Items are appended only inside runOnUiThread,
     * each append followed by the matching notify call.
     */
    private List<FirmwareEnum> firmwareEnumList = new ArrayList<>();

    private Firmwares firmwares;

    private ProgressDialog loadingProgressDialog;

    private Context getContext(){
        return this;
    }

    private Activity getActivity(){
        return this;
    }

    private void initRecyclerView(){
        firmware_view_recyclerview.setLayoutManager(new LinearLayoutManager(getContext()));
        // The simple-list preference is read once here, so changing it takes effect only on the
        // next launch.
        firmwaresAdapter = new FirmwaresAdapter(firmwareEnumList, Utils.prefReadBoolean(getContext(), SettingsConsts.PREF_USE_SIMPLE_FIRMWARE_LIST, false)); //create adapter
        firmware_view_recyclerview.setAdapter(firmwaresAdapter); //set adapter for recycler
    }

    private void initViews(){
    	firmware_view_recyclerview = findViewById(R.id.firmware_view_recyclerview);
    }

    private void fillRecyclerView(){
        if(intentModel != null){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Built and loaded on the worker. The status flags checked below are read
                    // after loadFirmwareList returns.
                    firmwares = new Firmwares(intentModel);
                    firmwares.loadFirmwareList();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The null goes in as position 0, before any firmware. It is added
                            // even when loading fails; the list changes on the UI thread only.
                            firmwareEnumList.add(null);
                            firmwaresAdapter.notifyItemInserted(0);
                            loadingProgressDialog.dismiss();
                        }
                    });

                    // The error flag is checked first. A list that is not loaded or has zero
                    // firmwares gets the "no firmwares" alert instead.
                    if(!firmwares.isFirmwaresListLoadingError()){
                        if(firmwares.isFirmwaresListLoaded() && firmwares.getFirmwaresCount() > 0){

                            // The rows are collected on the worker, so the UI-thread runnable only
                            // appends a finished list.
                            final List<FirmwareEnum> shown = new ArrayList<>();
                            // The else binds to the inner if. With the full-OTA preference on, the
                            // full-OTA list is shown unless its count is 0, and then the whole
                            // list is shown; with the preference off, the whole list is shown.
                            if(Utils.prefReadBoolean(getContext(),SettingsConsts.PREF_SHOW_FULLOTA, false))
                                if(firmwares.getFullOTACount() == 0)
                                    shown.addAll(firmwares.getFirmwaresList());
                                else
                                    shown.addAll(firmwares.getFullOTAFirmwareList());
                            else
                                shown.addAll(firmwares.getFirmwaresList());

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    firmwareEnumList.addAll(shown);
                                    // The range starts at 1 because the null row sits at position
                                    // 0. It was posted earlier from this same thread, so it is
                                    // already there.
                                    firmwaresAdapter.notifyItemRangeInserted(1, shown.size());
                                }
                            });
                        } else {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Both the OK button and any other dismissal finish the
                                    // activity, so the screen never stays open without data.
                                    new CustomAlertDialog(getContext(), getString(R.string.alert), getString(R.string.we_dont_have_firmwares))
                                            .addButton(getString(R.string.ok), new View.OnClickListener() { @Override public void onClick(View v) { getActivity().finish(); } })
                                            .setOnDismissListener(new DialogInterface.OnDismissListener() { @Override public void onDismiss(DialogInterface dialog) { getActivity().finish(); } })
                                            .show();
                                }
                            });
                        }
                    }else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Shown when Firmwares reports a loading error; it closes the
                                // activity the same way as the empty-list alert.
                                new CustomAlertDialog(getContext(), getString(R.string.alert), getString(R.string.cant_have_connect))
                                        .addButton(getString(R.string.ok), new View.OnClickListener() { @Override public void onClick(View v) { getActivity().finish(); } })
                                        .setOnDismissListener(new DialogInterface.OnDismissListener() { @Override public void onDismiss(DialogInterface dialog) { getActivity().finish(); } })
                                        .show();
                            }
                        });
                    }
                }
            }).start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firmware_view);

        intentModel = getIntent().getStringExtra(EXTRA_MODEL);

        // With indeterminate set to true, show displays the dialog at once. The worker's first
        // posted runnable is the only place that dismisses it.
        loadingProgressDialog = ProgressDialog.show(getContext(), getResources().getString(R.string.loading),
                getResources().getString(R.string.loading_please_wait), true);
        // The dialog is non-cancelable, so it stays until that dismissal.
        loadingProgressDialog.setCancelable(false);
        loadingProgressDialog.show();

        // Views and adapter must exist before fillRecyclerView, because the worker's posted
        // runnables use firmwaresAdapter and loadingProgressDialog.
        initViews();
        initRecyclerView();
        fillRecyclerView();
    }
}
