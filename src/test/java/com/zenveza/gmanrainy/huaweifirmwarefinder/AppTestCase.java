package com.zenveza.gmanrainy.huaweifirmwarefinder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zenveza.gmanrainy.huaweifirmwarefinder.utils.AdMobHelper;
import com.zenveza.gmanrainy.huaweifirmwarefinder.web.WebServiceStandIn;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric against the web service stand-in, on a device whose model is
 * ANE-LX1, with the ads and the image loader set up as the start does, and lets the tests wait for the app's background
 * work and read what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected Application app;

    @Before
    public void startWebService() throws Exception {
        // Started before every test, because the screens under test fetch their content from this
        // service as they open.
        WebServiceStandIn.start();
        // The tests' expected lists, rows and phone info are those served for this model.
        ShadowBuild.setModel("ANE-LX1");
        app = RuntimeEnvironment.getApplication();
        AdMobHelper.init(app);
        // ImageLoader is a process-wide singleton that keeps its setup from one test to the next,
        // hence the guard.
        if (!ImageLoader.getInstance().isInited()) ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
    }

    /** Runs what the main looper has queued, such as a dialog button's action. */
    public static void idle() {
        // Runs only what is due now; posts delayed into the future stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper for a moment, for what a screen's last background posts bring. */
    public static void settle() {
        // This is 300 ms of real time. waitFor keeps idling the looper throughout, so posts from
        // background threads still get delivered.
        long end = System.currentTimeMillis() + 300;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Runs the main looper until the condition holds, at most 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idled before every check: background threads deliver their results as posts to the
            // main looper, and without this the condition would never change.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
            try {
                // The sleep lets background threads run; 10 s in 20 ms steps is about 500 rounds
                // at most.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The visible text of a view and all it holds, a line each. */
    public static String text(View view) {
        StringBuilder text = new StringBuilder();
        // A view that is not visible hides everything inside it, so its children are skipped too.
        if (view.getVisibility() != View.VISIBLE) return "";
        // A text view with empty text adds no blank line.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    /** The text of the latest dialog while it shows, else "". */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dismissed dialog stays the latest one, so isShowing separates an open dialog from a
        // closed one.
        return dialog == null || !dialog.isShowing() ? "" : text(dialog.getWindow().getDecorView());
    }

    /** Clicks the visible view whose text is the label, in the latest dialog. */
    public static void clickInDialog(String label) {
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
    }

    /**
     * Clicks the first visible view whose text is the label, then runs what the click posted.
     * Fails, listing the visible text, when there is none.
     */
    public static void click(View view, String label) {
        View found = find(view, label);
        if (found == null) throw new AssertionError("no " + label + " in\n" + text(view));
        found.performClick();
        idle();
    }

    /**
     * Depth-first; returns the first visible text view with exactly this text, else null.
     */
    public static View find(View view, String label) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(label)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), label);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Activities are not really started here; this takes the next intent recorded by
     * startActivity, or null.
     */
    public static Intent nextStartedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Runs the action while the web service doesn't answer. */
    public static void withoutWebService(Runnable action) {
        // Nothing is expected to listen on port 1, so every request made through it fails.
        withProxyPort(1, action);
    }

    /** Runs the action with the app's links, http:// and https://, answered by the server at that port. */
    public static void withProxyPort(int proxyPort, Runnable action) {
        // The old values are put back in finally, so the action may throw without leaving the
        // tests pointed at this port.
        String port = System.getProperty("http.proxyPort");
        String tlsPort = System.getProperty("stub.serverPort");
        System.setProperty("http.proxyPort", String.valueOf(proxyPort));
        System.setProperty("stub.serverPort", String.valueOf(proxyPort));
        try {
            action.run();
        } finally {
            System.setProperty("http.proxyPort", port);
            System.setProperty("stub.serverPort", tlsPort);
        }
    }
}
