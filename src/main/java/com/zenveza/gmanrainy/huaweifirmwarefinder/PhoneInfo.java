/*
 * Static helpers that describe the running device using Build fields, system properties read
 * through Utils, and text from /proc and a vendor file. Lookups that can fail return null, except
 * the EMUI version and the Treble flag, which fall back to fixed strings.
 */
package com.zenveza.gmanrainy.huaweifirmwarefinder;

import android.os.Build;
import android.util.Log;

import com.zenveza.gmanrainy.huaweifirmwarefinder.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PhoneInfo {
    public static String getBoard() {
        return Build.BOARD;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getBuild() {
        return  Build.DISPLAY;
    }

    public static String getCpuAbi() {
        return Build.CPU_ABI;
    }

    /**
     * Returns every line of /proc/cpuinfo in order, or null when the file is absent or reading it
     * fails.
     */
    public static List<String> getCpuInfo() {
        File cpuinfo = new File("/proc/cpuinfo");
        if (cpuinfo.exists()) {
            try {
                List<String> strings = new ArrayList<>();
                BufferedReader br = new BufferedReader(new FileReader(cpuinfo));
                String line;

                while ((line = br.readLine()) != null) {
                    strings.add(line);
                }
                br.close();
                return strings;
            } catch (IOException ex) {
                Log.e("getCpuInfo", ex.getMessage());
            }
        }

        return null;
    }

    public static String getEmuiVersion() {
        String version = Utils.getPropValue("ro.build.version.emui");
        if (version != null){
            return version;
        } else {
            return "Unknown";
        }
    }

    /**
     * Only the first line of /proc/version is returned.
     */
    public static String getLinuxVersionInfo(){
        File fileProcVersion = new File("/proc/version");
        if (fileProcVersion.exists()){
            try {
                BufferedReader brProcVersion = new BufferedReader(new FileReader(fileProcVersion));
                String procVersion = brProcVersion.readLine();
                brProcVersion.close();
                return procVersion;
            } catch (IOException ex) {
                Log.e("getLinuxVersionInfo", ex.getMessage());
                return null;
            }
        }
        return null;
    }
    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getSerial() {
        return Build.SERIAL;
    }

    /**
     * Any non-empty property value is passed through as is; a null or empty value, or any
     * exception, yields "false".
     */
    public static String getTrebleSupport(){
        try {
            String trebleString = Utils.getPropValue("ro.treble.enabled");
            if (trebleString != null && trebleString.length() > 0){
                return trebleString;
            }
        } catch (Exception ex){}

        return "false";
    }

    /**
     * From Android N on, the vendor and country properties are joined with the path separator and
     * control characters such as line breaks are stripped: vendor "hw" and country "eu" give
     * "hw/eu".
     */
    public static String getVendorCountry() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            String country = Utils.executer("getprop ro.hw.country");
            String vendor = Utils.executer("getprop ro.hw.vendor");
            if (country != null && vendor != null)
                return (vendor + File.separator + country).replaceAll("\\p{Cntrl}", "");

            // Used when either property is null: a custom path such as "/cust/hw/eu" becomes
            // "hw/eu".
            String custPath = Utils.executer("getprop ro.hw.custPath");
            if (custPath != null && custPath.length() > 0){
                return custPath.replace("/cust/", "").replaceAll("\\p{Cntrl}", "");
            }
        } else {
            // Before Android N, the first line of /data/custom.bin is returned exactly as read,
            // with no stripping.
            File custom_file = new File("/data/custom.bin");
            if (custom_file.exists()) {
                try {
                    BufferedReader br = new BufferedReader(new FileReader(custom_file));
                    String vendor = br.readLine();
                    br.close();
                    return vendor;

                } catch (IOException ex) {
                    Log.e("getVendorCountry", ex.getMessage());
                }
            }
        }

        // Reached when no source produced a value or reading the file failed.
        return null;
    }

}
