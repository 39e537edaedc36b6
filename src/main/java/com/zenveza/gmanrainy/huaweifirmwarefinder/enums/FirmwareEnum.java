/*
 * Holds one firmware release for a device and turns its file list into download links.
 * get_update_files_list fetches the XML at filelist_link, and prepare_xpp wraps that text in a
 * pull parser. parse_xml_string_multifile then walks the parser and builds one FirmwareLinksEnum
 * per matching vendorInfo element, replacing "filelist.xml" in filelist_link with the package
 * path. Only links containing ".zip" are returned, and failures are logged rather than thrown.
 */
package com.zenveza.gmanrainy.huaweifirmwarefinder.enums;

import android.util.Log;

import com.zenveza.gmanrainy.huaweifirmwarefinder.utils.NetworkHelper;
import com.zenveza.gmanrainy.huaweifirmwarefinder.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class FirmwareEnum {
    public String firmware = "";
    public String type = "";
    public String changelog_link = "";
    public String filelist_link = "";
    public long full_size = 0;
    public String date="";
    /**
     * Stays 0 when the six-argument constructor is used; only the seven-argument one sets it.
     */
    public int versionId = 0;

    private Utils utils = null;

    public FirmwareEnum(String firmware,String type,String changelog_link,String filelist_link, long full_size, String date) {
        this.firmware = firmware;
        this.type = type;
        this.changelog_link = changelog_link;
        this.filelist_link = filelist_link;
        this.full_size = full_size;
        this.date = date;

        utils = new Utils();
    }

    public FirmwareEnum(String firmware,String type,String changelog_link,String filelist_link, long full_size, String date, int versionId) {
        this.firmware = firmware;
        this.type = type;
        this.changelog_link = changelog_link;
        this.filelist_link = filelist_link;
        this.full_size = full_size;
        this.date = date;
        this.versionId = versionId;

        utils = new Utils();
    }

    /**
     * A non-static inner class, so each instance belongs to a FirmwareEnum. subpath keeps the
     * trailing slash added during parsing, or is empty.
     */
    public class FirmwareLinksEnum {
        public String subpath = "";
        public String update_link = "";

        FirmwareLinksEnum(String subpath, String update_link) {
            this.subpath = subpath;
            this.update_link = update_link;
        }
    }

    /**
     * True for a full OTA firmware (its type starts with "FullOTA", e.g. "FullOTA-MF").
     */
    public boolean isFullOTA() {
        return type != null && type.startsWith("FullOTA");
    }

    /**
     * Keeps entries whose link contains ".zip" anywhere, so the update.zip fallback always passes.
     * If the fetch or parse throws, the error is logged and the list built so far, normally empty,
     * is returned.
     */
    public List<FirmwareLinksEnum> get_update_files_list() {
        List<FirmwareLinksEnum> zip_files_name = new ArrayList<>();

        try {
            List<FirmwareLinksEnum> all_files = parse_xml_string_multifile(prepare_xpp(NetworkHelper.getContentFromUrl(filelist_link)), "vendorInfo", filelist_link);
            for (FirmwareLinksEnum dpath : all_files) {
                if (dpath.update_link.contains(".zip")) {
                    zip_files_name.add(dpath);
                }
            }
        } catch (Exception e) {
            Log.e("get_download_links", e.getMessage());
        }
        return zip_files_name;
    }

    /**
     * Namespace awareness makes getName return the local tag name, which the plain "vendorInfo"
     * comparison relies on. The text is encoded as UTF-8 and UTF-8 is declared, so it decodes as
     * written. A null string throws here, and the caller's catch handles it.
     */
    private XmlPullParser prepare_xpp(String xml_string) throws XmlPullParserException {
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XmlPullParser xpp = factory.newPullParser();

        InputStream in = new ByteArrayInputStream(xml_string.getBytes(StandardCharsets.UTF_8));
        xpp.setInput(in, "UTF-8");

        return xpp;
    }

    private List<FirmwareLinksEnum> parse_xml_string_multifile(XmlPullParser xmlPullParser, String name, String filelist_link) throws XmlPullParserException {
        List<FirmwareLinksEnum> returnList = new ArrayList<>();

        try {
            // The parser starts at START_DOCUMENT, and the next() call at the end of each pass
            // advances it; without that call the loop never ends.
            while (xmlPullParser.getEventType() != XmlPullParser.END_DOCUMENT) {
                String tagname = xmlPullParser.getName();
                switch (xmlPullParser.getEventType()) {
                    case XmlPullParser.START_TAG:
                        // getName is null for non-tag events, but tagname is only read under
                        // START_TAG. Elements without a subpath attribute add nothing.
                        if (tagname.equalsIgnoreCase(name)) {
                            //check attribute
                            String subpath = xmlPullParser.getAttributeValue(null, "subpath");
                            if (subpath != null) {
                                if (!subpath.equalsIgnoreCase("")) {
                                    // For example, subpath "public" becomes "public/", and with
                                    // package "update_data.zip" the link ".../full/filelist.xml"
                                    // becomes ".../full/public/update_data.zip".
                                    subpath += "/";
                                }
                                // The first attribute found is used, in the order package,
                                // fulldatafile, incrementdatafile.
                                String attr_package = xmlPullParser.getAttributeValue(null, "package");
                                if (attr_package == null) attr_package = xmlPullParser.getAttributeValue(null, "fulldatafile");
                                if (attr_package == null) attr_package = xmlPullParser.getAttributeValue(null, "incrementdatafile");

                                returnList.add(
                                        new FirmwareLinksEnum(
                                                subpath, filelist_link.replace("filelist.xml", subpath+attr_package)
                                        )
                                );
                            }
                        }
                        break;
                }
                xmlPullParser.next();
            }
            //Add default update.zip file
            if (returnList.size() == 0) {
                // For example, ".../full/filelist.xml" becomes ".../full/update.zip".
                returnList.add(new FirmwareLinksEnum("", filelist_link.replace("filelist.xml", "update.zip")));
            }
        } catch (Exception e) {
            // a list that breaks off gives no files, not the part read before
            returnList.clear();
            Log.e("parse_xml_string", String.valueOf(e));
        }
        return returnList;
    }
}
