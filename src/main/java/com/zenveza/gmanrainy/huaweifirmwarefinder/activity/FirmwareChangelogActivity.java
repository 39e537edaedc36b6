/*
 * Downloads an XML changelog from the link passed in the launching intent, splits it into one text
 * per language, and shows the language the user picks in a spinner. onCreate wires the views,
 * reads the app's locale string, then starts a worker thread that fetches and parses the document.
 * That thread replaces changelogEnumList, which setChangelogByLang later reads. It also posts the
 * spinner's adapter and its first selection back to the UI thread. Picking a spinner item looks
 * that language up in the list and posts its text to the TextView.
 */
package com.zenveza.gmanrainy.huaweifirmwarefinder.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenveza.gmanrainy.huaweifirmwarefinder.R;
import com.zenveza.gmanrainy.huaweifirmwarefinder.enums.ChangelogEnum;
import com.zenveza.gmanrainy.huaweifirmwarefinder.utils.LocaleHelper;
import com.zenveza.gmanrainy.huaweifirmwarefinder.utils.NetworkHelper;
import com.zenveza.gmanrainy.huaweifirmwarefinder.consts.IntentConsts;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class FirmwareChangelogActivity extends AppCompatActivity {

    private TextView firmware_chagelog_textview;
    private Spinner firmware_changelog_language_spinner;

    /**
     * Read from the intent extra in initViews and used only by the worker thread; it is null when
     * the extra is absent.
     */
    private String changelogLink;
    /**
     * Set in onCreate before loadChangelog starts. The worker compares it, ignoring case, as a
     * substring of each language name to choose the first selection.
     */
    private String currentLanguage;

    /**
     * Starts empty, so a selection made before loading finishes shows nothing. The worker swaps in
     * a whole new list rather than adding to this one.
     */
    private List<ChangelogEnum> changelogEnumList = new ArrayList<>();

    private Context getContext(){
        return this;
    }


    private void getCurrentLanguage(){

        currentLanguage = LocaleHelper.getLocaleForSet(getContext());

    }

    private void initViews(){

        changelogLink = getIntent().getStringExtra(IntentConsts.FIRMWARE_CHANGELOG_LINK);

        firmware_chagelog_textview = findViewById(R.id.firmware_chagelog_textview);
        firmware_changelog_language_spinner = findViewById(R.id.firmware_changelog_language_spinner);
        // Both user picks and the setSelection posted after loading arrive here. The item's text
        // is the lookup key, so it must match a parsed language name.
        firmware_changelog_language_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String lang = firmware_changelog_language_spinner.getSelectedItem().toString();
                setChangelogByLang(lang);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    /**
     * The network fetch and the XML parse both run on a new thread, keeping them off the UI
     * thread; only view changes are posted back.
     */
    private void loadChangelog(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    String xml = NetworkHelper.getContentFromUrl(changelogLink);
                    // A null or empty response leaves the list and the spinner untouched, so the
                    // screen stays blank.
                    if(xml == null) return;
                    if(xml.isEmpty()) return;
                    changelogEnumList = xmlChangelogParser(xml);

                    // Filled on the worker before it is handed over, in list order, so spinner
                    // position i names the i-th parsed language.
                    final ArrayAdapter<String> langArrayAdapter = new ArrayAdapter<String>(getContext(), R.layout.simple_spinner_item);
                    for (ChangelogEnum changelogEnum:changelogEnumList) {
                        langArrayAdapter.add(changelogEnum.language);
                    }

                    // The spinner belongs to the UI thread, so setting the adapter is posted to
                    // it (through the activity, whose handler is there before the spinner is
                    // attached).
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            firmware_changelog_language_spinner.setAdapter(langArrayAdapter);
                        }
                    });

                    // The first name that contains the locale string wins, e.g. "en" matches
                    // "English" because "english" contains "en". With no match no selection is
                    // posted, and the spinner keeps whatever it shows by default.
                    for (int i = 0; i < langArrayAdapter.getCount(); i++){
                        if(langArrayAdapter.getItem(i).toLowerCase().contains(currentLanguage.toLowerCase())){
                            final int langIndex = i;
                            // Posted like setAdapter, so it runs after it and the selection
                            // applies to the new adapter.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    firmware_changelog_language_spinner.setSelection(langIndex);
                                }
                            });
                            break;
                        }
                    }

                }catch (Exception e){
                    // Fetch and parse failures end up here; the adapter has not been posted yet in
                    // that case.
                    Log.e("loadChangelog", e.getMessage());
                }
            }
        }).start();
    }

    /**
     * A linear scan in which the first entry whose name equals lang, ignoring case, is shown, so
     * with duplicate names only the first is reachable. An unknown name leaves the current text as
     * it was.
     */
    private void setChangelogByLang(String lang){
        for (final ChangelogEnum changelogEnum : changelogEnumList){
            if (lang.equalsIgnoreCase(changelogEnum.language)){
                firmware_chagelog_textview.post(new Runnable() {
                    @Override
                    public void run() {
                        firmware_chagelog_textview.setText(changelogEnum.changelog);
                    }
                });
                break;
            }
        }

    }

    // On a parse error the languages read so far are returned
    private List<ChangelogEnum> xmlChangelogParser(String xml){

        // Filled in document order and returned from both the success path and the error path.
        List<ChangelogEnum> changelogs = new ArrayList<>();

        try{
            //Create document from string
            Document doc;
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            try{
                // When the feature is accepted, a document carrying a DOCTYPE fails in parse and
                // the empty list is returned.
                dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            }catch (Exception e){
                // parser without this feature
            }
            DocumentBuilder db = dbf.newDocumentBuilder();
            InputSource is = new InputSource(new ByteArrayInputStream(xml.getBytes("utf-8")));
            doc = db.parse(is);

            Element rootElement = doc.getDocumentElement();

            NodeList rootLevels = rootElement.getChildNodes();

            // Only direct children of the root count. Whitespace text nodes are named "#text" and
            // so fail the "language" check.
            for (int i = 0; i < rootLevels.getLength(); i++) {
                Node item = rootLevels.item(i);
                String nodeName = item.getNodeName();

                if(nodeName != null)
                    if(nodeName.equalsIgnoreCase("language")){
                        // A language element without a name attribute throws here, which ends the
                        // whole parse at the outer catch.
                        String language = item.getAttributes().getNamedItem("name").getNodeValue();
                        StringBuilder changelog = new StringBuilder();
                        NodeList changes = item.getChildNodes();
                        // Each "features" child adds an optional module line followed by one line
                        // per "feature" child. For example, module="Camera" with features A and B
                        // gives "Camera\nA\nB\n".
                        for (int a = 0; a < changes.getLength(); a++){
                            Node change = changes.item(a);
                            String changeNodeName = change.getNodeName();
                            if(changeNodeName != null)
                                if(changeNodeName.equalsIgnoreCase("features")){

                                String module = "";
                                if(change.getAttributes().getLength() > 0){
                                    try{
                                        module = change.getAttributes().getNamedItem("module").getNodeValue() + "\n";
                                    }catch (Exception e){
                                        // no "module" attribute: no heading line
                                    }
                                }

                                changelog.append(module);
                                NodeList features = change.getChildNodes();
                                for (int b = 0; b < features.getLength(); b++){
                                    Node feature = features.item(b);
                                    String featureNodeName = feature.getNodeName();
                                    if(featureNodeName != null)
                                        if(featureNodeName.equalsIgnoreCase("feature"))
                                        changelog.append(feature.getTextContent() + "\n");
                                }
                            }
                        }
                        // An entry is added even when no features were found, in which case its
                        // text is the empty string.
                        changelogs.add(new ChangelogEnum(language, changelog.toString()));
                    }
            }

            return changelogs;

        }catch (Exception e){
            Log.e("xmlDocumentParser", e.getMessage());
            return changelogs;
        }

    }

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is wrapped with the saved locale, so resources for this activity
        // resolve in that language.
        super.attachBaseContext(LocaleHelper.wrap(base, LocaleHelper.getLocaleForSet(base)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_firmware_changelog);
        // The title is a literal rather than a resource, so it does not follow the wrapped locale.
        this.setTitle("Changelog");

        getSupportActionBar().setElevation(0f);

        // Order matters: initViews reads the link and getCurrentLanguage sets currentLanguage, and
        // the worker started by loadChangelog needs both.
        initViews();
        getCurrentLanguage();
        loadChangelog();
    }
}
