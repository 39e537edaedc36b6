/*
 * Checks the firmware list screen for a model: its rows in detailed and simple form, the full-OTA
 * filter, the extras passed to the firmware screen, and the alerts for an empty or unreachable
 * list. open and firmwareRows are also used by the other activity tests to reach a loaded list.
 */
package com.zenveza.gmanrainy.huaweifirmwarefinder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.zenveza.gmanrainy.huaweifirmwarefinder.AppTestCase;
import com.zenveza.gmanrainy.huaweifirmwarefinder.R;
import com.zenveza.gmanrainy.huaweifirmwarefinder.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FirmwareViewActivityTest extends AppTestCase {

    /** The firmware list of the model, once loaded: a line a row, after the logo row. */
    static String firmwareRows(FirmwareViewActivity activity) {
        RecyclerView list = activity.findViewById(R.id.firmware_view_recyclerview);
        // More than one item means at least one firmware besides the logo row. Equal child and
        // item counts mean every row has a view to read.
        waitFor(() -> list.getAdapter().getItemCount() > 1 && list.getChildCount() == list.getAdapter().getItemCount());
        StringBuilder rows = new StringBuilder();
        // Starting at 1 skips the logo row. Each row's lines are joined with spaces and trimmed,
        // so a three-line row becomes one line.
        for (int i = 1; i < list.getChildCount(); i++) {
            rows.append(text(list.getChildAt(i)).replace('\n', ' ').trim()).append('\n');
        }
        return rows.toString();
    }

    static FirmwareViewActivity open(String model) {
        // Only the model extra is passed, and setup takes the activity through to resume.
        return Robolectric.buildActivity(FirmwareViewActivity.class,
                new Intent().putExtra(FirmwareViewActivity.EXTRA_MODEL, model)).setup().get();
    }

    @Test
    public void listsTheModelsFirmwaresAndOpensOne() {
        FirmwareViewActivity activity = open("ANE-LX1");
        assertEquals("ANE-LX1 9.1.0.252(C432E4R1P9) FullOTA-MF 3.6 GB 2019-09-12 301001\n"
                + "ANE-LX1 9.1.0.250(C432E4R1P9) ANE-LX1 9.1.0.252(C432E4R1P9) OTA-MF 350.0 MB 2019-09-20 301002\n"
                + "ANE-LX1 9.1.0.132(C432E4R1P9) FullOTA-MF-PV 2.3 GB 2019-05-02 301003\n", firmwareRows(activity));

        ((RecyclerView) activity.findViewById(R.id.firmware_view_recyclerview)).getChildAt(2).performClick();
        // Child 2 is the second firmware, OTA-MF, and its type and changelog link travel to the
        // firmware screen as extras.
        Intent intent = nextStartedActivity();
        assertEquals(FirmwareInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("OTA-MF", intent.getStringExtra("FIRMWARE_TYPE"));
        assertEquals("http://update.example/TDS/data/files/v301002/f1/full/changelog.xml",
                intent.getStringExtra("FIRMWARE_CHANGELOG_LINK"));
    }

    @Test
    public void simpleRowsAndTheFullOtaFilterWithItsFallback() {
        // Simple rows join date, size, type and ID with middle dots, and the full-OTA preference
        // leaves out the OTA-MF firmware.
        Utils.prefWrite(app, "pref_use_simple_firmware_list", true);
        Utils.prefWrite(app, "pref_show_fullota", true);
        assertEquals("ANE-LX1 9.1.0.252(C432E4R1P9) 2019-09-12 · 3414.15 MB · FullOTA-MF · ID 301001\n"
                + "ANE-LX1 9.1.0.132(C432E4R1P9) 2019-05-02 · 2193.45 MB · FullOTA-MF-PV · ID 301003\n",
                firmwareRows(open("ANE-LX1")));
        // split drops the trailing empty string, so a length of 2 means exactly two rows.
        assertEquals(2, firmwareRows(open("CLT-L29")).split("\n").length);
    }

    @Test
    public void noFirmwaresOrNoAnswerAlertAndClose() {
        // A model with no firmwares gets an alert, and its OK closes the screen.
        FirmwareViewActivity activity = open("VOG-L29");
        waitFor(() -> dialogText().contains(app.getString(R.string.we_dont_have_firmwares)));
        clickInDialog("OK");
        assertTrue(activity.isFinishing());

        // The same happens with the web service down, this time with the connection message.
        withoutWebService(() -> {
            FirmwareViewActivity offline = open("ANE-LX1");
            waitFor(() -> dialogText().contains(app.getString(R.string.cant_have_connect)));
            clickInDialog("OK");
            assertTrue(offline.isFinishing());
        });
    }
}
