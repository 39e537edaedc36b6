/*
 * Checks that the model picker lists the models held in UserData.modelsList, copies a tapped model
 * into the text field, empties the field on clear, and returns the chosen model as its result on
 * OK.
 */
package com.zenveza.gmanrainy.huaweifirmwarefinder.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.zenveza.gmanrainy.huaweifirmwarefinder.AppTestCase;
import com.zenveza.gmanrainy.huaweifirmwarefinder.R;
import com.zenveza.gmanrainy.huaweifirmwarefinder.enums.UserData;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

public class SelectModelActivityTest extends AppTestCase {

    @Test
    public void listsTheKnownModelsAndAnswersTheChosenOne() {
        // modelsList is static and outlives a single test, so it is emptied first; the count of 2
        // then comes only from the two models added here.
        UserData.modelsList.clear();
        UserData.modelsList.addAll(Arrays.asList("ANE-LX1", "CLT-L29"));
        SelectModelActivity activity = Robolectric.buildActivity(SelectModelActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.modelsListView);
        TextView field = activity.findViewById(R.id.modelAutoCompleteTextView);
        assertEquals(2, list.getCount());

        shadowOf(list).performItemClick(1);
        assertEquals("CLT-L29", field.getText().toString());
        activity.findViewById(R.id.clearRequestButton).performClick();
        assertEquals("", field.getText().toString());
        shadowOf(list).performItemClick(0);
        activity.findViewById(R.id.selectModelOkButton).performClick();
        // Position 0 was tapped after the clear, so the result carries ANE-LX1, not the earlier
        // CLT-L29.
        assertEquals(SelectModelActivity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("ANE-LX1", shadowOf(activity).getResultIntent().getStringExtra(SelectModelActivity.RESPONSE_KEY));
    }
}
