/*
 * Drives the changelog screen the way a user reaches it, from the firmware list through the
 * firmware screen, and checks what it shows. The changelog helper builds on the firmware-screen
 * helper of the neighbouring test. It clicks the changelog button and builds the screen from the
 * intent that click started. It then flattens the language spinner and the changelog text into one
 * string, so each test compares a whole screen with a single assertEquals.
 */
package com.zenveza.gmanrainy.huaweifirmwarefinder.activity;

import static org.junit.Assert.assertEquals;

import android.widget.Spinner;
import android.widget.TextView;

import com.zenveza.gmanrainy.huaweifirmwarefinder.AppTestCase;
import com.zenveza.gmanrainy.huaweifirmwarefinder.R;
import com.zenveza.gmanrainy.huaweifirmwarefinder.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FirmwareChangelogActivityTest extends AppTestCase {

    /** The changelog of the model's list row, opened from its firmware screen: languages, then the text shown. */
    private static String changelog(String model, int row) {
        FirmwareInfoActivity firmware = FirmwareInfoActivityTest.open(model, row);
        firmware.findViewById(R.id.firmware_info_changelog_button).performClick();
        // Replaying the started intent gives the changelog screen the same extras the firmware
        // screen put into it.
        FirmwareChangelogActivity activity = Robolectric.buildActivity(FirmwareChangelogActivity.class,
                nextStartedActivity()).setup().get();
        Spinner languages = activity.findViewById(R.id.firmware_changelog_language_spinner);
        TextView text = activity.findViewById(R.id.firmware_chagelog_textview);
        // Reading is held off until the spinner has an adapter and the text view holds at least
        // one character, so the result is built from a filled screen.
        waitFor(() -> languages.getAdapter() != null && text.length() > 0);
        settle();
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < languages.getCount(); i++) {
            // Each language is followed by one space and the selected one is bracketed. Two
            // languages with the second selected give "en-us [ru-ru] ", then a newline and the
            // text.
            shown.append(i == languages.getSelectedItemPosition() ? "[" + languages.getItemAtPosition(i) + "] " : languages.getItemAtPosition(i) + " ");
        }
        return shown.append('\n').append(text.getText()).toString();
    }

    @Test
    public void showsTheChangelogInTheInterfaceLanguage() {
        assertEquals("[en-us] ru-ru \nSystem\nImproves system stability.\nIntegrates the September security patch.\n"
                + "Camera\nImproves photos in low light.\n", changelog("ANE-LX1", 1));
        // Setting the language preference to 1 moves the spinner to the second entry, and the
        // shown text switches with it.
        Utils.prefWrite(app, "language", 1);
        assertEquals("en-us [ru-ru] \nСистема\nПовышена стабильность системы.\nДобавлен сентябрьский патч безопасности.\n"
                + "Камера\nУлучшены снимки при слабом освещении.\n", changelog("ANE-LX1", 1));
    }

    @Test
    public void featuresWithoutAModuleHaveNoHeadingAndALanguageWithoutANameEndsTheList() {
        // Row 2 has features with no module, so its text has no heading line above them.
        assertEquals("[en-us] ru-ru \nFixes the Wi-Fi disconnection in standby.\n", changelog("ANE-LX1", 2));
        // For this model the spinner holds only en-us.
        assertEquals("[en-us] \nSystem\nBrings EMUI 10.\n", changelog("CLT-L29", 2));
    }
}
