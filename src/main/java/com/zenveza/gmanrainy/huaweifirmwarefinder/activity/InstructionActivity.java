/*
 * Builds an instructions screen from a downloaded JSON document. It shows video-guide cards that
 * open a link, then expandable text guides in the user's language. onCreate calls initialize,
 * which finds the two containers and starts a worker thread running loadInstruction. That method
 * reads the language preference, fetches and parses the JSON, inflates and fills each view on the
 * worker, and posts only the addView calls to the UI thread. Errors are logged, and a bad guide
 * entry is skipped without stopping the rest.
 */
package com.zenveza.gmanrainy.huaweifirmwarefinder.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zenveza.gmanrainy.huaweifirmwarefinder.R;
import com.zenveza.gmanrainy.huaweifirmwarefinder.utils.ImageHelper;
import com.zenveza.gmanrainy.huaweifirmwarefinder.utils.LocaleHelper;
import com.zenveza.gmanrainy.huaweifirmwarefinder.utils.NetworkHelper;
import com.zenveza.gmanrainy.huaweifirmwarefinder.utils.Utils;
import com.zenveza.gmanrainy.huaweifirmwarefinder.consts.SettingsConsts;

import org.json.JSONArray;
import org.json.JSONObject;

public class InstructionActivity extends AppCompatActivity {

    /**
     * Null until initialize runs; the addView runnables posted by the worker read these fields.
     */
    private LinearLayout activity_instruction_video_guides_linearlayout = null;
    private LinearLayout activity_instruction_text_guides_linearlayout = null;

    private Context getContext(){
        return this;
    }

    private Activity getActivity(){
        return this;
    }

    private void initialize(){
        activity_instruction_video_guides_linearlayout = findViewById(R.id.activity_instruction_video_guides_linearlayout);
        activity_instruction_text_guides_linearlayout = findViewById(R.id.activity_instruction_text_guides_linearlayout);

        // The JSON is fetched on a worker thread. Views are built there and attached through
        // runOnUiThread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadInstruction();
            }
        }).start();
    }

    private void loadInstruction(){

        try{
            // A missing value or the string "false" falls back to "en", which is also the code
            // used when the chosen language has no guides.
            String language_symb = Utils.prefRead(getContext(), SettingsConsts.PREF_LANGUAGE_SYMB);

            if(language_symb == null || language_symb.equals("false"))
                language_symb = "en";


            // A null response ends loading before any view is built, so both containers stay
            // empty.
            String answ = NetworkHelper.getContentFromUrl("https://guides.example/projects/hwff/android_json/instruction_lang.json");
            if(answ == null) return;

            // Expected shape: a "video_guides" array, and a "text_guides" object whose "language"
            // object maps language codes to arrays. A missing "video_guides" array throws to the
            // outer catch and nothing is shown.
            JSONObject mainObj = new JSONObject(answ);

            JSONArray video_guides = mainObj.getJSONArray("video_guides");
            JSONArray text_guides;

            // If the chosen code has no array, "en" is used instead. If that is missing too, the
            // exception escapes to the outer catch before either loop runs, so no guide of any
            // kind appears.
            try{
                text_guides = mainObj.getJSONObject("text_guides").getJSONObject("language").getJSONArray(language_symb);
            } catch (Exception e){
                text_guides = mainObj.getJSONObject("text_guides").getJSONObject("language").getJSONArray("en");
                Log.e("loadInstruction", e.getMessage());
            }

            // Each entry needs "guide_name" and "guide_preview". If either is missing, the inner
            // catch skips that entry and its view is never added.
            for (int i = 0; i < video_guides.length(); i++){
                try{
                    final JSONObject video_guides_obj = video_guides.getJSONObject(i);
                    View v = getActivity().getLayoutInflater().inflate(R.layout.video_guide_preview_item, null);
                    final ImageView preview = v.findViewById(R.id.video_guide_preview_imageview);
                    TextView title = v.findViewById(R.id.video_guide_title_textview);

                    // "guide_link" is read only at click time, so an entry without it still shows
                    // but does nothing when tapped.
                    preview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String url = null;
                            try { url = video_guides_obj.getString("guide_link"); } catch (Exception e){}
                            if(url != null){
                                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                startActivity(i);
                            }
                        }
                    });

                    title.setText(video_guides_obj.getString("guide_name"));

                    // The preview is fetched asynchronously by ImageLoader. The finished bitmap is
                    // rounded by ImageHelper and set through runOnUiThread.
                    ImageLoader.getInstance().loadImage(video_guides_obj.getString("guide_preview"), new SimpleImageLoadingListener(){
                        @Override
                        public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    preview.setImageBitmap(ImageHelper.getRoundedCornerBitmap(loadedImage, 15));
                                }
                            });
                        }
                    });

                    // Posts are queued in loop order, so the cards appear in the JSON's order.
                    runOnUiThread(new Runnable() {
                        @Override public void run() { activity_instruction_video_guides_linearlayout.addView(v); }
                    });
                } catch (Exception e){
                    Log.e("loadInstruction", e.getMessage());
                }
            }

            LayoutInflater guidesInflater = getActivity().getLayoutInflater();

            for (int i = 0; i < text_guides.length(); i++){
                try{
                    JSONObject text_guides_obj = text_guides.getJSONObject(i);

                    // Inflated without a parent and cast to TextView, so the layout's root must be
                    // a TextView. Otherwise the cast throws and the entry is skipped.
                    final TextView guide_name = (TextView)guidesInflater.inflate(R.layout.guide_qaa_name, null);
                    guide_name.setText(text_guides_obj.getString("guide_name"));

                    final TextView guide_text = (TextView)guidesInflater.inflate(R.layout.guide_qaa_text, null);
                    guide_text.setText(text_guides_obj.getString("guide_text"));

                    // set before the views are shown, which this thread may not touch
                    guide_name.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A text that is GONE expands and any other state collapses, so the
                            // starting visibility comes from the guide_qaa_text layout.
                            if(guide_text.getVisibility() == View.GONE)
                                Utils.expand(guide_text);
                            else
                                Utils.collapse(guide_text);
                        }
                    });

                    // Both views are added in one runnable, so each name sits directly above its
                    // own text.
                    runOnUiThread(new Runnable() {
                        @Override public void run() {
                            activity_instruction_text_guides_linearlayout.addView(guide_name);
                            activity_instruction_text_guides_linearlayout.addView(guide_text);
                        }
                    });

                } catch (Exception e){
                    Log.e("loadInstruction", e.getMessage());
                }
            }

        }catch (Exception e){
            // Catches failures in fetching, parsing or reading the top-level keys; any views
            // posted before the failure remain.
            Log.e("loadInstruction", e.getMessage());
        }

    }

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is wrapped with the saved locale, so resources in this activity resolve
        // in that language.
        super.attachBaseContext(LocaleHelper.wrap(base, LocaleHelper.getLocaleForSet(base)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instruction);
        // The title is a literal rather than a resource, so it does not follow the wrapped locale.
        this.setTitle("Instructions");
        initialize();
    }

}
