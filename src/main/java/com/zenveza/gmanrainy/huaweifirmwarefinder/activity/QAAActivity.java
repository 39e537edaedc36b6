/*
 * Shows a question-and-answer screen built from a JSON document downloaded at start-up. initialize
 * starts a worker thread that runs loadFaq. loadFaq fetches the document and picks the category
 * object for the saved language, falling back to "en". For each category it posts a centered
 * header, then a clickable question and its answer, to a vertical container. Only the worker
 * builds views, and every addView goes through runOnUiThread, so the screen fills in as the loop
 * runs and stays empty if the fetch or parsing fails.
 */
package com.zenveza.gmanrainy.huaweifirmwarefinder.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenveza.gmanrainy.huaweifirmwarefinder.R;
import com.zenveza.gmanrainy.huaweifirmwarefinder.utils.LocaleHelper;
import com.zenveza.gmanrainy.huaweifirmwarefinder.utils.NetworkHelper;
import com.zenveza.gmanrainy.huaweifirmwarefinder.utils.Utils;
import com.zenveza.gmanrainy.huaweifirmwarefinder.consts.SettingsConsts;

import org.json.JSONArray;
import org.json.JSONObject;

public class QAAActivity extends AppCompatActivity
{

    /**
     * Container for all generated views; it is assigned in initialize before the worker starts, so
     * loadFaq always finds it set.
     */
    private LinearLayout activity_qaa_linearlayout = null;

    @Override
    protected void attachBaseContext(Context context) {
        // Wraps the base context in the saved locale before it is attached, so getString and the
        // inflated layouts resolve in that language.
        super.attachBaseContext(LocaleHelper.wrap(context, LocaleHelper.getLocaleForSet(context)));
    }

    private Context getContext()
    {
        return this;
    }

    private Activity getActivity()
    {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qaa);
        initialize();
    }

    private void initialize()
    {
        getSupportActionBar().setElevation(0);

        setTitle(getString(R.string.question_answer));
        activity_qaa_linearlayout = findViewById(R.id.activity_qaa_linearlayout);
        // The network fetch runs off the main thread; every view it builds is added back on the UI
        // thread through runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadFaq();
            }
        }).start();

    }

    private void loadFaq()
    {
        // Computed once and reused for every header, which gets twice this above and below, e.g.
        // 20 dp each side.
        final int tenDp = Utils.dpToPx(getContext(),10);
        try
        {
            String lang = Utils.prefRead(getContext(),SettingsConsts.PREF_LANGUAGE_SYMB);
            // A missing preference and the stored text "false" both mean no language was chosen,
            // so English is used.
            if (lang == null || lang.equals("false"))
            {
                lang = "en";
            }

            String content = NetworkHelper.getContentFromUrl("https://faq-host.example/projects/hwff/android_json/q_a_lang.json");
            // A null result stops here before any view is added, leaving only the title on screen.
            if (content == null)
                return;

            final JSONObject object = new JSONObject(content);
            JSONObject hwff = null;
            // If the saved language has no entry, getJSONObject throws and the English categories
            // are used instead; if English is also absent, the second lookup throws to the outer
            // catch.
            try {
                hwff = object.getJSONObject("firmware_finder_q_a").getJSONObject("language")
                        .getJSONObject(lang).getJSONObject("category");
            }
            catch (Exception ex)
            {
                hwff = object.getJSONObject("firmware_finder_q_a").getJSONObject("language")
                        .getJSONObject("en").getJSONObject("category");
            }
            // Category names become headers in the order names() returns them, and each name keys
            // an array of objects holding "question" and "answer" strings. An empty category
            // object yields null here, and the length call in the loop then throws to the outer
            // catch.
            JSONArray objData = hwff.names();

            for (int i = 0; i < objData.length();i++)
            {
                final TextView temp_category = new TextView(getContext());
                temp_category.setTextSize(24);
                temp_category.setTextColor(getResources().getColor(R.color.colorAccent));
                temp_category.setPadding(0,tenDp * 2, 0,tenDp * 2);
                temp_category.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                temp_category.setText(objData.getString(i));

                // Views are created on this worker thread but attached only inside runOnUiThread,
                // which runs on the UI thread in the order the posts are made, keeping each header
                // above its questions.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity_qaa_linearlayout.addView(temp_category);
                    }
                });

                LayoutInflater layoutInflater = getActivity().getLayoutInflater();
                for (int ii = 0; ii < hwff.getJSONArray(objData.getString(i)).length(); ii++)
                {
                    final JSONObject obj = hwff.getJSONArray(objData.getString(i)).getJSONObject(ii);
                    // Inflated without a parent, so the root layout parameters of the item layout
                    // are not applied; addView later gives default ones.
                    final TextView temp_question = (TextView) layoutInflater.inflate(R.layout.guide_qaa_name,null);
                    temp_question.setText(obj.getString("question"));

                    final TextView temp_answer = (TextView) layoutInflater.inflate(R.layout.guide_qaa_text,null);
                    temp_answer.setText(obj.getString("answer"));

                    // Tapping a question toggles its answer: a GONE answer expands, anything else
                    // collapses. Set before the views are shown, which this thread may not touch.
                    temp_question.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(temp_answer.getVisibility() == View.GONE){
                                Utils.expand(temp_answer);
                            }else{
                                Utils.collapse(temp_answer);
                            }
                        }
                    });
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity_qaa_linearlayout.addView(temp_question);
                            activity_qaa_linearlayout.addView(temp_answer);
                        }
                    });
                }
            }
        }
        catch (Exception ex)
        {
            // Any network, JSON or view error ends the whole build here: views already posted stay
            // on screen and later categories are dropped.
            Log.e("loadFaq", ex.getMessage());
        }
    }

}
