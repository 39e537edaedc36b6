/*
 * Calls AdUtils.show() twice. After each call it waits until no more threads named "Timer-…" run
 * than before, so each call's waiting timer has to end instead of piling up.
 */
package com.zenveza.gmanrainy.huaweifirmwarefinder;

import org.junit.Test;

/** The older ads helper, whose show() waits for a loaded ad. */
public class AdUtilsTest extends AppTestCase {

    private static long timerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread.getName().startsWith("Timer-")).count();
    }

    @Test
    public void eachShowWaitsForAnAdAndThenStopsWaiting() {
        AdUtils ads = new AdUtils(app);
        for (int i = 0; i < 2; i++) {
            long timers = timerThreads();
            ads.show();
            waitFor(() -> timerThreads() <= timers);
        }
    }
}
