/*
 * Checks that DisclaimerAlertDialog shows one message at a time under the plain button text. On
 * the final message it switches to the last-button text, and only that last press runs finalAction
 * and closes the dialog.
 */
package com.zenveza.gmanrainy.huaweifirmwarefinder.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenveza.gmanrainy.huaweifirmwarefinder.AppTestCase;
import com.zenveza.gmanrainy.huaweifirmwarefinder.R;
import com.zenveza.gmanrainy.huaweifirmwarefinder.activity.PhoneInfoActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DisclaimerAlertDialogTest extends AppTestCase {

    /**
     * Set only by the anonymous subclass's finalAction, so it stays false until the last button is
     * pressed.
     */
    private boolean accepted;

    @Test
    public void pagesThroughItsMessagesOnOneButtonThenRunsItsFinalAction() {
        PhoneInfoActivity activity = Robolectric.buildActivity(PhoneInfoActivity.class).setup().get();
        new DisclaimerAlertDialog(activity) {
            @Override
            public void finalAction() {
                accepted = true;
            }
        }.setTitle("Disclaimer").addMessage("First page").addMessage(R.string.attention_message)
                .setButtonText("Next").setLastButtonText("Accept").show();
        assertEquals("Disclaimer\nFirst page\nNext\n", dialogText());
        clickInDialog("Next");
        // Messages may be given as text or as a string resource; the second page shows the
        // resource's text and already carries the last button's label.
        assertEquals("Disclaimer\n" + activity.getString(R.string.attention_message) + "\nAccept\n", dialogText());
        assertFalse(accepted);
        clickInDialog("Accept");
        assertTrue(accepted);
        assertEquals("", dialogText());
    }
}
