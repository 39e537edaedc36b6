/*
 * Holds the firmware list for one device model, fetched as JSON from a remote service and kept in
 * memory as FirmwareEnum entries. loadFirmwareList fills the list and sets two flags, loaded and
 * error, which callers read afterwards to tell success from failure. The index-based getters and
 * the full-OTA filters then read that same list. Loading appends rather than replaces, so clear()
 * must run first when reloading. A pair of XML pull-parser helpers turns an XML string into a list
 * of package paths.
 */
package com.zenveza.gmanrainy.huaweifirmwarefinder;

import android.util.Log;

import com.zenveza.gmanrainy.huaweifirmwarefinder.enums.FirmwareEnum;
import com.zenveza.gmanrainy.huaweifirmwarefinder.utils.NetworkHelper;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Firmwares {
    private String model = "";
    private List<FirmwareEnum>firmwareList = new ArrayList<>();
    private boolean firmwaresListLoaded = false;
    private boolean firmwaresListLoadingError = false;

    public Firmwares(String model) {
        this.model = model;
        initialize();
    }

    private void initialize() {
    }

    /**
     * Walks every parser event until the end of the document. For each start tag whose name
     * matches tag (ignoring case), it records the package attribute, prefixed by subpath and a
     * slash when subpath is not empty: subpath "a" and package "b.zip" give "a/b.zip". getName is
     * read on every event but used only for start tags. Any exception, including one from a
     * matching tag with no subpath attribute, stops the walk, and the entries collected so far are
     * returned.
     */
    private List<String> parseXmlStringMultifile(XmlPullParser parser, String tag) throws XmlPullParserException {
        List<String> strings = new ArrayList<>();
        try {
            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                String name = parser.getName();
                switch (parser.getEventType()){
                    case XmlPullParser.START_TAG:
                        if (name.equalsIgnoreCase(tag)){
                            String subpath = parser.getAttributeValue(null, "subpath");
                            if (subpath.equals("")) {
                                strings.add(parser.getAttributeValue(null, "package"));
                            } else {
                                strings.add(subpath + "/" + parser.getAttributeValue(null, "package"));
                            }
                        }
                        break;
                }
                parser.next();
            }

        } catch (Exception ex){
            Log.e("parseXmlString", ex.getMessage());
        }
        return strings;
    }

    private XmlPullParser prepareXpp(String data) throws XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser xpp = factory.newPullParser();
        // The string is encoded to UTF-8 bytes and the parser is told the same encoding, so
        // characters decode back unchanged.
        xpp.setInput(new ByteArrayInputStream(data.getBytes(StandardCharsets.UTF_8)), "UTF-8");
        return xpp;
    }

    public void clear(){
        firmwareList.clear();
    }

    /**
     * Out-of-range indexes, including negative ones, yield null instead of an exception.
     */
    public String getChangelogLink(int index){
        if (index > -1 && firmwareList != null && index < firmwareList.size())
            return firmwareList.get(index).changelog_link;
        return null;
    }

    public String getFilelistLink(int index){
        if (index > -1 && firmwareList != null && index < firmwareList.size())
            return firmwareList.get(index).filelist_link;
        return null;
    }

    public FirmwareEnum getFirmwareEnum(int index){
        return firmwareList.get(index);
    }

    public int getFirmwaresCount(){
        return firmwareList.size();
    }

    /**
     * Returns the live backing list, so changes a caller makes to it change this object's data.
     */
    public List<FirmwareEnum> getFirmwaresList(){
        return firmwareList;
    }

    public int getFullOTACount(){
        int count = 0;
        for (FirmwareEnum f : firmwareList){
            if (f.isFullOTA()) count++;
        }

        return count;
    }

    /**
     * Builds a new list on every call, holding the same entries that getFullOTACount counts.
     */
    public List<FirmwareEnum> getFullOTAFirmwareList(){
        List<FirmwareEnum> fullOTAList = new ArrayList<>();
        for (FirmwareEnum f : firmwareList){
            if (f.isFullOTA()) fullOTAList.add(f);
        }

        return fullOTAList;
    }

    public String getModel() {
        return model;
    }

    public boolean isFirmwaresListLoaded(){
        return firmwaresListLoaded;
    }

    public boolean isFirmwaresListLoadingError(){
        return firmwaresListLoadingError;
    }

    public void loadFirmwareList(){
        String result = NetworkHelper.getContentFromUrl("https://firmware-finder.example/projects/hwff/info/ff_get_data_android.php?model_json=" + model );
        if(result != null) {
            try {
                JSONObject obj = new JSONObject(result);
                JSONArray firmwares = obj.getJSONArray("firmwares");

                // size and versionId arrive as strings and are parsed into numbers. A non-numeric
                // value throws and lands in the catch below, and the entries added before it stay
                // in the list.
                for(int i =0;  i < firmwares.length(); i++ ){
                    JSONObject entry = firmwares.getJSONObject(i);
                    FirmwareEnum newFirmware = new FirmwareEnum(
                            entry.getString("firmware"),
                            entry.getString("type"),
                            entry.getString("changelog_link"),
                            entry.getString("filelist_link"),
                            Long.parseLong(entry.getString("size")),
                            entry.getString("date"),
                            Integer.parseInt(entry.getString("versionId"))
                    );

                    firmwareList.add(newFirmware);
                }

                firmwaresListLoaded = true;
                firmwaresListLoadingError = false;
            } catch (Exception ex){
                Log.i("loadFirmwareList()", ex.getMessage());
                firmwaresListLoaded = false;
                firmwaresListLoadingError = true;
            }
        } else {
            // A null response sets only the error flag; firmwaresListLoaded keeps whatever value
            // an earlier call left.
            firmwaresListLoadingError = true;
        }
    }

    public void setModel(String model) {
        this.model = model;
    }
}
