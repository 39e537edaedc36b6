/*
 * Reads the device values from PhoneInfo once in onCreate, turns each into a "Label: value" line
 * with a localized label, and shows the whole block in one TextView. The labels follow the
 * interface language because attachBaseContext swaps the context before any resource is read.
 */
package com.zenveza.gmanrainy.huaweifirmwarefinder.activity;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenveza.gmanrainy.huaweifirmwarefinder.PhoneInfo;
import com.zenveza.gmanrainy.huaweifirmwarefinder.R;
import com.zenveza.gmanrainy.huaweifirmwarefinder.utils.LocaleHelper;
import com.zenveza.gmanrainy.huaweifirmwarefinder.utils.Utils;

import java.util.List;

/**
 * Shows the device's values that PhoneInfo reads.
 */
public class PhoneInfoActivity extends AppCompatActivity {

    /**
     * Runs before onCreate, so every getString in appendValue already resolves against the
     * language chosen in Settings; wrap also stores that language's code.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.wrap(base, LocaleHelper.getLocaleForSet(base)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_info);
        setTitle(R.string.phone_info);

        List<String> cpuInfo = PhoneInfo.getCpuInfo();
        StringBuilder info = new StringBuilder();
        appendValue(info, R.string.board, PhoneInfo.getBoard());
        appendValue(info, R.string.brand, PhoneInfo.getBrand());
        appendValue(info, R.string.build, PhoneInfo.getBuild());
        appendValue(info, R.string.cpu_abi, PhoneInfo.getCpuAbi());
        appendValue(info, R.string.emui_version, PhoneInfo.getEmuiVersion());
        appendValue(info, R.string.kernel, PhoneInfo.getLinuxVersionInfo());
        appendValue(info, R.string.manufacturer, PhoneInfo.getManufacturer());
        appendValue(info, R.string.model, PhoneInfo.getModel());
        appendValue(info, R.string.serial, PhoneInfo.getSerial());
        appendValue(info, R.string.treble, PhoneInfo.getTrebleSupport());
        appendValue(info, R.string.vendor_country, PhoneInfo.getVendorCountry());
        // The CPU lines get a leading newline so they start below their label; a null list shows
        // as "-" like any other missing value.
        appendValue(info, R.string.cpu_info, cpuInfo == null ? null : "\n" + Utils.listToString(cpuInfo, "\n"));

        ((TextView) findViewById(R.id.phone_info_textview)).setText(info.toString().trim());
    }

    /**
     * Missing values print as "-". Each line ends in a newline, and the trim before setText
     * removes the last one.
     */
    private void appendValue(StringBuilder info, int labelId, String value) {
        info.append(getString(labelId)).append(": ").append(value == null ? "-" : value).append("\n");
    }
}
