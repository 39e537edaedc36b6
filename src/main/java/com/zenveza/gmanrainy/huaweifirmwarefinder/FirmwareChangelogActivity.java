/*
 * Shows a changelog in a language the user picks from a spinner. The screen takes an XML address
 * from its launching Intent and downloads and parses it on a background thread into language and
 * text pairs. It fills the spinner with the language names and preselects the first name that
 * contains the current locale value. Picking an item looks up the pair with that exact name,
 * ignoring case, and posts its text to the TextView. changelogEnumList is replaced by the
 * background thread and read by the spinner listener on the UI thread.
 */
package com.zenveza.gmanrainy.huaweifirmwarefinder;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.zenveza.gmanrainy.huaweifirmwarefinder.enums.ChangelogEnum;
import com.zenveza.gmanrainy.huaweifirmwarefinder.utils.LocaleHelper;
import com.zenveza.gmanrainy.huaweifirmwarefinder.utils.NetworkHelper;
import com.zenveza.gmanrainy.huaweifirmwarefinder.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class FirmwareChangelogActivity extends AppCompatActivity {

    private Utils utils = null;
    private String changelog_link = null;
    /**
     * Starts empty, so a selection made before loading ends finds no entry and leaves the text as
     * it is.
     */
    private List<ChangelogEnum> changelogEnumList = new ArrayList<>();
    private String currentLanguage = null;

    private TextView firmware_chagelog_textview = null;
    private Spinner firmware_changelog_language_spinner = null;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.wrap(base, LocaleHelper.getLocaleForSet(base)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        utils = new Utils();
        // The language is set in attachBaseContext, so the layout inflates with that locale.
        // currentLanguage is then used to preselect the spinner.
        currentLanguage = LocaleHelper.getLocaleForSet(getContext());
        setContentView(R.layout.activity_firmware_changelog);
        initialize();
    }

    private void initialize(){
        setTitle("Changelog");
        getSupportActionBar().setElevation(0);
        // Read once here and used only by load_changelog.
        changelog_link = getIntent().getStringExtra(IntentConsts.FIRMWARE_CHANGELOG_LINK);
        firmware_chagelog_textview = findViewById(R.id.firmware_chagelog_textview);
        firmware_changelog_language_spinner = findViewById(R.id.firmware_changelog_language_spinner);

        firmware_changelog_language_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int i, long id) {
                // Looks up by the item's text rather than by position i, so spinner names must
                // equal the list's language fields.
                setChangelogByLang(firmware_changelog_language_spinner.getSelectedItem().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        load_changelog();
    }

    private void load_changelog(){
        // The network fetch and the parse run off the UI thread, and every view change is posted
        // back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    // A failure in the fetch or in building the adapter skips the rest of this
                    // block and is only logged, while a parse failure yields the entries read so
                    // far.
                    changelogEnumList = xmlChangelogParser(NetworkHelper.getContentFromUrl(changelog_link));
                    // The adapter is filled here on the worker thread before it is handed to the
                    // spinner.
                    final ArrayAdapter<String> langArrayAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item);
                    for(ChangelogEnum item : changelogEnumList) {
                        langArrayAdapter.add(item.language);
                    }
                    // setAdapter here and setSelection below are both queued to the UI thread,
                    // adapter first.
                    firmware_changelog_language_spinner.post(new Runnable() {
                        @Override
                        public void run() {
                            firmware_changelog_language_spinner.setAdapter(langArrayAdapter);
                        }
                    });
                    for (int i = 0; i < langArrayAdapter.getCount(); i++) {
                        final int lang = i;
                        // Substring match ignoring case, and the first hit wins: a value "de" with
                        // names English, Deutsch picks index 1. With no hit the selection is left
                        // alone, and a null currentLanguage throws here and is caught below.
                        if(langArrayAdapter.getItem(i).toLowerCase().contains(currentLanguage.toLowerCase())){
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    firmware_changelog_language_spinner.setSelection(lang);
                                }
                            });
                            break;
                        }
                    }
                }catch (Exception e){
                    Log.e("load_changelog",e.getMessage());
                }
            }
        }).start();
    }

    /**
     * Reads the changelog XML with DOM. Each direct child of the root named language, in any case,
     * becomes one entry named by its name attribute. Its text joins, per features child, the
     * module attribute and each feature child's text, each followed by a newline. For example,
     * <language name="English"><features module="Camera"><feature>Faster
     * focus</feature></features></language> yields "Camera\nFaster focus\n". On any exception, the
     * entries built so far are returned.
     */
    private List<ChangelogEnum> xmlChangelogParser(String xml){
        List<ChangelogEnum> result = new ArrayList<>();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Downloaded XML must not pull in external entities
            try {
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (Exception ignored) {}
            DocumentBuilder builder = factory.newDocumentBuilder();
            InputSource inputSource = new InputSource( new ByteArrayInputStream(xml.getBytes("utf-8")));
            Document doc = builder.parse(inputSource);
            Node root = doc.getDocumentElement();
            NodeList nodeList = root.getChildNodes();
            for (int i = 0;i<nodeList.getLength();i++){
                Node node = nodeList.item(i);
                String nodeName = node.getNodeName();
                // Whitespace between elements arrives as #text nodes, which this name check skips.
                if(nodeName!=null && nodeName.equalsIgnoreCase("language")){
                    // A language element without a name attribute makes this throw, which ends the
                    // whole parse.
                    String lang = node.getAttributes().getNamedItem("name").getNodeValue();
                    StringBuilder changelog = new StringBuilder();
                    NodeList featuresList = node.getChildNodes();
                    for (int u = 0;u<featuresList.getLength();u++){
                        Node featuresNode = featuresList.item(u);
                        String featureName = featuresNode.getNodeName();
                        if(featureName!=null && featureName.equalsIgnoreCase("features")){
                            String module = "";
                            NamedNodeMap namedNodeMap = featuresNode.getAttributes();
                            // No attributes gives an empty module line; attributes without module
                            // throw inside the inner try and also leave it empty.
                            if(namedNodeMap.getLength() > 0){
                                try{
                                    module = namedNodeMap.getNamedItem("module").getNodeValue()+"\n";
                                }catch (Exception ignored){}
                            }
                            changelog.append(module);
                            NodeList featureList = featuresNode.getChildNodes();
                            for (int v = 0;v<featureList.getLength();v++) {
                                Node featureNode = featureList.item(v);
                                String featureTag = featureNode.getNodeName();
                                if (featureTag != null && featureTag.equalsIgnoreCase("feature")) {
                                    String feature = featureNode.getTextContent()+"\n";
                                    changelog.append(feature);
                                }
                            }
                        }
                    }
                    result.add(new ChangelogEnum(lang, changelog.toString()));
                }
            }
        } catch (Exception e) {
            Log.e("xmlDocumentParser", e.getMessage());
        }
        return  result;
    }

    private void setChangelogByLang(String langName){
        // Takes the first entry whose name equals langName, ignoring case; with no match the
        // TextView keeps its old text.
        for(final ChangelogEnum item : changelogEnumList){
            if(langName.equalsIgnoreCase(item.language)){
                firmware_chagelog_textview.post(new Runnable() {
                    @Override
                    public void run() {
                        firmware_chagelog_textview.setText(item.changelog);
                    }
                });
                break;
            }
        }
    }

    //Mini solution for xml parser


    XmlPullParser prepare_xpp(String text) throws XmlPullParserException {
        // Builds a namespace-aware pull parser over the UTF-8 bytes of text, ready for
        // parse_xml_string.
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser xpp = factory.newPullParser();
        InputStream dataIn = new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
        xpp.setInput(dataIn, "UTF-8");
        return xpp;
    }

    /**
     * Walks the same layout with a pull parser: each language start tag yields one entry, even
     * without a name attribute, in which case language is null and the text empty.
     */
    public List<ChangelogEnum> parse_xml_string(XmlPullParser xpp) throws XmlPullParserException {
        List<ChangelogEnum> list = new ArrayList<>();
        try {
            while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
                switch (xpp.getEventType()) {
                    case XmlPullParser.START_TAG:
                        if (xpp.getName().trim().equalsIgnoreCase("language")) {
                            String language = xpp.getAttributeValue(null, "name");
                            StringBuilder changelog = new StringBuilder();
                            if(language!=null){
                                // Collects module lines and feature text until nextTag lands on an
                                // end tag. After nextText leaves the parser on a feature's end
                                // tag, nextTag moves to the next feature or to the closing
                                // features tag, which ends this loop.
                                while (xpp.getEventType() != XmlPullParser.END_TAG) {
                                    if (xpp.getName().trim().equalsIgnoreCase("features")) {
                                        try {
                                            String module = xpp.getAttributeValue(null, "module");
                                            if (module != null) {
                                                module = module + "\n";
                                                changelog.append(module);
                                            }
                                        }catch (Exception ignored){}
                                    }else if (xpp.getName().trim().equalsIgnoreCase("feature")) {
                                        try {
                                            String feature = xpp.nextText();
                                            if (feature != null) {
                                                feature = feature+"\n";
                                                changelog.append(feature);
                                            }
                                        }catch (Exception ignored){}
                                    }
                                    xpp.nextTag();
                                }
                            }
                            list.add(new ChangelogEnum(language, changelog.toString()));
                        }
                        break;
                    default:
                        break;
                }
                xpp.next();
            }
        }catch(Exception e){
            Log.e("parseXmlString", e.getMessage());
        }
        return list;

    }

    /**
     * Gives the anonymous Runnables the activity itself as a Context.
     */
    private Context getContext(){
        return this;
    }

}
