/*
 * Lets the user pick a device model from UserData.modelsList, either by tapping a list row or by
 * typing into an autocomplete field. The field uses the same adapter as the list. The OK button
 * returns the field's text as an extra under RESPONSE_KEY with RESULT_OK and closes the screen.
 * REQUEST_CODE and RESPONSE_KEY are public for callers that start this screen for a result.
 */
package com.zenveza.gmanrainy.huaweifirmwarefinder.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenveza.gmanrainy.huaweifirmwarefinder.R;
import com.zenveza.gmanrainy.huaweifirmwarefinder.enums.UserData;

public class SelectModelActivity extends AppCompatActivity {

    final String TAG = "SelectModelActivity";
    public static int REQUEST_CODE = 101;
    public static String RESPONSE_KEY = "selected_model";

    private Context getContext(){return this;}
    private ListView modelsListView;
    private ArrayAdapter modelsAdapter;
    private AutoCompleteTextView modelAutoCompleteTextView;
    private Button selectModelOkButton;
    private ImageView clearRequestButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_model);
        modelsListView = findViewById(R.id.modelsListView);
        modelAutoCompleteTextView = findViewById(R.id.modelAutoCompleteTextView);
        selectModelOkButton = findViewById(R.id.selectModelOkButton);
        clearRequestButton = findViewById(R.id.clearRequestButton);

        // A single adapter backs both the list and the autocomplete field, so the filtering done
        // while typing also narrows the rows the list shows.
        modelsAdapter = new ArrayAdapter (getContext(), R.layout.select_models_listview_item, UserData.modelsList);
        modelsListView.setAdapter(modelsAdapter);
        modelsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A tapped row only fills the field; the choice is returned when OK is pressed.
                if (view instanceof TextView) {
                    TextView clickedView = (TextView) view;
                    modelAutoCompleteTextView.setText(clickedView.getText().toString());
                }
            }
        });

        modelAutoCompleteTextView.setAdapter(modelsAdapter);
        selectModelOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The text is returned exactly as typed, so it may be empty or a name that is not
                // in the list.
                intent.putExtra(RESPONSE_KEY, modelAutoCompleteTextView.getText().toString());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        clearRequestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing only empties the field; the screen stays open and no result is set.
                modelAutoCompleteTextView.setText("");
            }
        });
    }
}
