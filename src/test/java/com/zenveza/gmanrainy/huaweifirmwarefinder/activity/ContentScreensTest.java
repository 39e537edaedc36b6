/*
 * Opens the Q&A, instruction, tweaker and phone info screens under Robolectric and checks what
 * they list, how their entries show and hide, and that they switch language with the "language"
 * preference. Lists fill in the background, so each test waits with loaded() until a list holds
 * the expected number of children before reading its text. One test serves English-only JSON from
 * a local HttpServer to show that the screens fall back to English when Russian is chosen.
 */
package com.zenveza.gmanrainy.huaweifirmwarefinder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zenveza.gmanrainy.huaweifirmwarefinder.AppTestCase;
import com.zenveza.gmanrainy.huaweifirmwarefinder.R;
import com.zenveza.gmanrainy.huaweifirmwarefinder.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** The screens that load their content from the web service: Q&A, guides and the tweaker. */
public class ContentScreensTest extends AppTestCase {

    /**
     * Waits for the exact child count because the lists fill in the background. For Q&A, the 8
     * children are 2 category headers, 3 questions and 3 answers; text() skips the hidden answers,
     * so only 5 lines show.
     */
    private static LinearLayout loaded(LinearLayout list, int children) {
        waitFor(() -> list.getChildCount() == children);
        return list;
    }

    /** Taps a question or a guide's name: its text shows, and a second tap hides it again. */
    private static void assertToggles(View name, TextView text) {
        // Showing is checked at once, but hiding is checked only after the main looper's clock has
        // moved a second ahead, the time the closing takes.
        name.performClick();
        assertEquals(View.VISIBLE, text.getVisibility());
        name.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, text.getVisibility());
    }

    @Test
    public void questionsAndAnswersByCategoryInTheInterfaceLanguage() {
        QAAActivity activity = Robolectric.buildActivity(QAAActivity.class).setup().get();
        LinearLayout list = loaded(activity.findViewById(R.id.activity_qaa_linearlayout), 8);
        assertEquals("Firmwares\nWhat is a FullOTA firmware?\nWhat is an OTA firmware?\n"
                + "Installation\nHow do I install a firmware?\n", text(list));
        // Child 1 is the first question and child 2 its answer, under the first category at child
        // 0.
        assertToggles(list.getChildAt(1), (TextView) list.getChildAt(2));

        // The int 1 is stored as "1", which getLocaleForSet maps to Russian; a new screen is built
        // to load the content in that language.
        Utils.prefWrite(app, "language", 1);
        QAAActivity russian = Robolectric.buildActivity(QAAActivity.class).setup().get();
        assertTrue(text(loaded(russian.findViewById(R.id.activity_qaa_linearlayout), 8)).startsWith("Прошивки\nЧто такое прошивка FullOTA?\n"));
        assertEquals("Вопросы и ответы", russian.getTitle().toString());
    }

    @Test
    @Config(qualifiers = "h1000dp") // the text guide on screen below the preview, where it animates
    public void videoGuidesWithRoundedPreviewsAndTextGuides() {
        InstructionActivity activity = Robolectric.buildActivity(InstructionActivity.class).setup().get();
        LinearLayout videos = loaded(activity.findViewById(R.id.activity_instruction_video_guides_linearlayout), 1);
        LinearLayout guides = loaded(activity.findViewById(R.id.activity_instruction_text_guides_linearlayout), 2);
        assertEquals("Installing a firmware\n", text(videos));
        ImageView preview = videos.findViewById(R.id.video_guide_preview_imageview);
        // The preview bitmap loads asynchronously, so the test waits for a BitmapDrawable before
        // checking its 320 px width.
        waitFor(() -> preview.getDrawable() instanceof BitmapDrawable);
        assertEquals(320, ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth());
        preview.performClick();
        assertEquals("https://www.youtube.com/watch?v=firmware-guide", nextStartedActivity().getDataString());
        assertEquals("Registering an update\n", text(guides));
        assertToggles(guides.getChildAt(0), (TextView) guides.getChildAt(1));

        Utils.prefWrite(app, "language", 1);
        InstructionActivity russian = Robolectric.buildActivity(InstructionActivity.class).setup().get();
        assertEquals("Регистрация обновления\n", text(loaded(russian.findViewById(R.id.activity_instruction_text_guides_linearlayout), 2)));
    }

    @Test
    public void questionsAndGuidesFallBackToEnglishWhenTheContentLacksTheLanguage() throws Exception {
        // Port 0 lets the system pick a free loopback port, which is read back below through
        // getAddress.
        HttpServer englishOnly = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        englishOnly.createContext("/", exchange -> {
            // The Q&A file has questions only under "en"; every other path gets guides with no
            // videos and English text guides only.
            byte[] json = (exchange.getRequestURI().getPath().endsWith("q_a_lang.json")
                    ? "{'firmware_finder_q_a': {'language': {'en': {'category': {'General': [{'question': 'Q?', 'answer': 'A.'}]}}}}}"
                    : "{'video_guides': [], 'text_guides': {'language': {'en': [{'guide_name': 'Guide', 'guide_text': 'Text'}]}}}")
                    .getBytes(StandardCharsets.UTF_8);
            // The length passed here is the exact body size, which sets Content-Length.
            exchange.sendResponseHeaders(200, json.length);
            exchange.getResponseBody().write(json);
            exchange.close();
        });
        englishOnly.start();
        Utils.prefWrite(app, "language", 1);
        // withProxyPort sends the screens' http and https links to this server and restores the
        // old ports afterwards.
        withProxyPort(englishOnly.getAddress().getPort(), () -> {
            QAAActivity questions = Robolectric.buildActivity(QAAActivity.class).setup().get();
            // Three children: the category, its question and the hidden answer, even though
            // Russian is chosen.
            assertEquals("General\nQ?\n", text(loaded(questions.findViewById(R.id.activity_qaa_linearlayout), 3)));
            InstructionActivity guides = Robolectric.buildActivity(InstructionActivity.class).setup().get();
            assertEquals("Guide\n", text(loaded(guides.findViewById(R.id.activity_instruction_text_guides_linearlayout), 2)));
        });
        englishOnly.stop(0);
    }

    @Test
    public void theTweaksOfThisSdkWriteTheSystemSettingOrListTheApps() {
        TweakerActivity activity = Robolectric.buildActivity(TweakerActivity.class).setup().get();
        LinearLayout tweaks = loaded(activity.findViewById(R.id.tweaker_activity_scroll_linearlayout), 2);
        assertEquals("Status bar text\nCamera key app\n", text(tweaks));
        // A long tap shows the tweak's description.
        tweaks.getChildAt(0).performLongClick();
        assertTrue(dialogText().contains("Shows your own text in the status bar."));

        // The setting gets a current value first, which the neutral button must load into the edit
        // field.
        Settings.System.putString(app.getContentResolver(), "hw_status_bar_text", "Hello");
        tweaks.getChildAt(0).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        EditText value = dialog.findViewById(R.id.alert_select_string_edittext);
        assertEquals("Hello", value.getText().toString());
        value.setText("Bye");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Settings.System.putString reaches the content resolver as an insert, so the first
        // recorded insert carries the name and the new value.
        ContentValues written = shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("hw_status_bar_text=Bye", written.getAsString(Settings.System.NAME) + "=" + written.getAsString(Settings.System.VALUE));

        tweaks.getChildAt(1).performClick();
        clickInDialog(activity.getString(R.string.select_application));
        AlertDialog apps = (AlertDialog) ShadowDialog.getLatestDialog();
        // The app's own name in the list shows that installed apps are offered.
        assertTrue(text(apps.getWindow().getDecorView()).contains(activity.getString(R.string.app_name)));

        Utils.prefWrite(app, "language", 1);
        TweakerActivity russian = Robolectric.buildActivity(TweakerActivity.class).setup().get();
        // Only the first tweak has a Russian name; the second shows the same name in both
        // languages.
        assertEquals("Текст в строке состояния\nCamera key app\n",
                text(loaded(russian.findViewById(R.id.tweaker_activity_scroll_linearlayout), 2)));
    }

    @Test
    public void phoneInfoShowsTheDevicesValues() {
        PhoneInfoActivity activity = Robolectric.buildActivity(PhoneInfoActivity.class).setup().get();
        String info = text(activity.getWindow().getDecorView());
        // The model is set to ANE-LX1 in setup. Each line follows PhoneInfoActivity's "Label:
        // value" form in its field order, so Treble support sits right above Vendor/country.
        assertTrue(info, info.contains("EMUI version: EmotionUI_9.1.0\n"));
        assertTrue(info.contains("Model: ANE-LX1\n"));
        assertTrue(info.contains("Treble support: true\nVendor/country: hw/eu\n"));
    }
}
