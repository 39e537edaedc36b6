/*
 * Checks the start screen: the model list with the detected model, the first notice, adding,
 * saving and removing models, and changing the model from the drawer header. It also checks the
 * screens and outside links the drawer opens. start builds the activity and waits for the list.
 * rows flattens every adapter position, and row and openDrawerItem reach single rows and menu
 * entries. Preferences written in one activity carry over to a second start within the same test,
 * and several tests rely on that.
 */
package com.zenveza.gmanrainy.huaweifirmwarefinder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.zenveza.gmanrainy.huaweifirmwarefinder.AppTestCase;
import com.zenveza.gmanrainy.huaweifirmwarefinder.R;
import com.zenveza.gmanrainy.huaweifirmwarefinder.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTestCase {

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The first line stays empty until the model row is bound and has text, so a leading
        // newline means the list is not ready.
        waitFor(() -> !rows(activity).startsWith("\n"));
        return activity;
    }

    private static String rows(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.content_main_models_recyclerview);
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(i);
            // A position with no view holder yields an empty line, so line n always matches
            // position n.
            rows.append(row == null ? "" : text(row.itemView).trim()).append('\n');
        }
        return rows.toString();
    }

    private static View row(MainActivity activity, int position) {
        return ((RecyclerView) activity.findViewById(R.id.content_main_models_recyclerview))
                .findViewHolderForAdapterPosition(position).itemView;
    }

    private static void openDrawerItem(MainActivity activity, int id) {
        NavigationView navigation = activity.findViewById(R.id.nav_view);
        // Calls the selection handler directly with the menu item, without opening the drawer.
        activity.onNavigationItemSelected(navigation.getMenu().findItem(id));
    }

    @Test
    public void startsWithItsGreetingAndTheDetectedModel() {
        MainActivity activity = start();
        // Row 1 shows no text, so it appears as an empty line between the model and the add row.
        assertEquals("ANE-LX1\n\n+ Add model\n", rows(activity));
        assertEquals("Version 1.0", text(activity.findViewById(R.id.nav_view_footer_version)).trim());
        assertTrue(dialogText().contains(activity.getString(R.string.attention_message)));

        // Accepting the notice stores the read flag. After the dialogs are reset, a new start
        // shows no notice.
        clickInDialog("OK");
        assertEquals("true", Utils.prefRead(app, "pref_attention_is_read"));
        ShadowDialog.reset();
        start();
        assertEquals("", dialogText());
    }

    @Test
    public void cancelOnTheGreetingClosesTheApp() {
        MainActivity activity = start();
        clickInDialog("Cancel");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutTheProxyAddOnTheStartOpensTheSettingsThatGetIt() {
        // With proxy install on and no add-on installed, the start opens the root-package settings
        // screen. That is a different class from the drawer's SettingsActivity in this package.
        Utils.prefWrite(app, "use_proxy_for_install", true);
        start();
        assertEquals(com.zenveza.gmanrainy.huaweifirmwarefinder.SettingsActivity.class.getName(),
                nextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aSiteThatDoesNotAnswerGivesTheNoConnectionAlert() {
        withoutWebService(() -> {
            Robolectric.buildActivity(MainActivity.class).setup();
            waitFor(() -> dialogText().contains(app.getString(R.string.no_connection)));
        });
    }

    @Test
    public void modelRowsAndTheFloatingButtonOpenTheirFirmwareList() {
        MainActivity activity = start();
        // Row 0 and the floating button both open the firmware list for the detected model.
        row(activity, 0).performClick();
        assertEquals("ANE-LX1", nextStartedActivity().getStringExtra(FirmwareViewActivity.EXTRA_MODEL));
        activity.findViewById(R.id.fab).performClick();
        Intent intent = nextStartedActivity();
        assertEquals(FirmwareViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("ANE-LX1", intent.getStringExtra(FirmwareViewActivity.EXTRA_MODEL));
    }

    @Test
    public void aSelectedModelIsAddedSavedAndRemovedByALongPress() {
        MainActivity activity = start();
        // Row 2 is the add row. Its notice gets "Don't show again" ticked, so the later click on
        // the add row goes straight to the model picker.
        row(activity, 2).performClick();
        assertTrue(dialogText().contains(activity.getString(R.string.change_model_attention)));
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Don't show again");
        clickInDialog("OK");
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(SelectModelActivity.class.getName(), pick.getComponent().getClassName());

        // Receiving the same result twice still stores the model only once.
        shadowOf(activity).receiveResult(pick, MainActivity.RESULT_OK,
                new Intent().putExtra(SelectModelActivity.RESPONSE_KEY, "CLT-L29"));
        shadowOf(activity).receiveResult(pick, MainActivity.RESULT_OK,
                new Intent().putExtra(SelectModelActivity.RESPONSE_KEY, "CLT-L29"));
        assertEquals("CLT-L29", Utils.prefRead(app, "pref_default_models"));

        MainActivity restarted = start();
        // After a restart the saved model comes back as a fourth row.
        assertEquals("ANE-LX1\n\n+ Add model\nCLT-L29\n", rows(restarted));
        row(restarted, 2).performClick();
        assertEquals(SelectModelActivity.class.getName(),
                shadowOf(restarted).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // A long press on the saved row empties the preference and leaves three adapter items.
        row(restarted, 3).performLongClick();
        assertEquals("", Utils.prefRead(app, "pref_default_models"));
        assertEquals(3, ((RecyclerView) restarted.findViewById(R.id.content_main_models_recyclerview)).getAdapter().getItemCount());
    }

    @Test
    public void theChangeModelDialogSetsAModelOfTheListOrReportsAWrongOne() {
        MainActivity activity = start();
        // Lower-case input for a listed model is accepted and shown in upper case.
        changeModel(activity, "clt-l29", false, AlertDialog.BUTTON_POSITIVE);
        assertEquals("CLT-L29", text(row(activity, 0)).trim());
        // An unknown model with the checkbox off shows the error text and leaves row 0 unchanged.
        changeModel(activity, "XYZ-1", false, AlertDialog.BUTTON_POSITIVE);
        assertTrue(text(activity.getWindow().getDecorView()).contains("Uncorrect model"));
        assertEquals("CLT-L29", text(row(activity, 0)).trim());

        MainActivity restarted = start();
        assertEquals("CLT-L29", text(row(restarted, 0)).trim());
        // With the checkbox ticked, an unknown model is taken as typed and upper-cased.
        changeModel(restarted, "xyz-1", true, AlertDialog.BUTTON_POSITIVE);
        assertEquals("XYZ-1", text(row(restarted, 0)).trim());
        // The neutral button with empty input goes back to the detected model and stores "false"
        // in the model preference.
        changeModel(restarted, "", false, AlertDialog.BUTTON_NEUTRAL);
        assertEquals("ANE-LX1", text(row(restarted, 0)).trim());
        assertEquals("false", Utils.prefRead(app, "firmware_model"));
    }

    /**
     * Opens the dialog from the drawer header, fills the input and the checkbox, then presses the
     * given button. idle is called before returning, so the caller's assertions come after the
     * click has been handled.
     */
    private void changeModel(MainActivity activity, String model, boolean asTyped, int button) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.nav_header_linearlayout).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((AutoCompleteTextView) dialog.findViewById(R.id.alert_input_model_autocompletetextview)).setText(model);
        ((CheckBox) dialog.findViewById(R.id.dont_make_changes_checkbox)).setChecked(asTyped);
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void drawerItemsOpenTheirScreensAndLinks() {
        MainActivity activity = start();
        int[] items = {R.id.activity_main_drawer_phone_info, R.id.activity_main_drawer_instruction,
                R.id.activity_main_drawer_qaa, R.id.activity_main_drawer_tweaker, R.id.activity_main_drawer_settings};
        Class<?>[] screens = {PhoneInfoActivity.class, InstructionActivity.class, QAAActivity.class,
                TweakerActivity.class, SettingsActivity.class};
        // items and screens are parallel arrays, so entry i must open screen i. The unqualified
        // SettingsActivity is this package's class.
        for (int i = 0; i < items.length; i++) {
            openDrawerItem(activity, items[i]);
            assertEquals(screens[i].getName(), nextStartedActivity().getComponent().getClassName());
        }
        // The store developer page and the team site open as view intents.
        openDrawerItem(activity, R.id.activity_main_drawer_gp_page);
        assertTrue(nextStartedActivity().getDataString().startsWith("https://play.google.com/store/apps/developer"));
        openDrawerItem(activity, R.id.activity_main_drawer_site);
        assertEquals("http://team-site.example", nextStartedActivity().getDataString());

        // The social entries are picked in turn from the one dialog, and each opens its own page.
        openDrawerItem(activity, R.id.activity_main_drawer_mt_social);
        String[] entries = {"VK", "Facebook", "YouTube", "Instagram"};
        String[] pages = {"https://vk.com/", "https://www.facebook.com/", "https://www.youtube.com/", "https://www.instagram.com/"};
        for (int i = 0; i < entries.length; i++) {
            clickInDialog(entries[i]);
            assertTrue(nextStartedActivity().getDataString().startsWith(pages[i]));
        }
    }

    @Test
    public void telegramOpensTheChatOrOffersTheStoreAndTheChatName() {
        MainActivity activity = start();
        openDrawerItem(activity, R.id.activity_main_drawer_telegram);
        // Without the messenger installed, a dialog offers to copy the chat name or to open the
        // store.
        assertTrue(dialogText().contains(activity.getString(R.string.cant_have_telegram)));
        clickInDialog(activity.getString(R.string.copy_telegram_chat));
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("@example_chat", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        openDrawerItem(activity, R.id.activity_main_drawer_telegram);
        // Opening the store also closes the dialog, which the missing notice text confirms.
        clickInDialog(activity.getString(R.string.open_gp));
        assertEquals(activity.getString(R.string.telegram_googleplay), nextStartedActivity().getDataString());
        assertFalse(dialogText().contains(activity.getString(R.string.cant_have_telegram)));

        // Installing a package with the messenger's name makes the item open the chat link
        // directly.
        PackageInfo telegram = new PackageInfo();
        telegram.packageName = "org.telegram.messenger";
        shadowOf(app.getPackageManager()).installPackage(telegram);
        openDrawerItem(activity, R.id.activity_main_drawer_telegram);
        assertEquals(activity.getString(R.string.telegram_chat), nextStartedActivity().getDataString());
    }
}
