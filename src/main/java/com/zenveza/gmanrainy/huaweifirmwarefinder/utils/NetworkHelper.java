/*
 * Downloads a link's whole body and decodes it as UTF-8. HTTP error codes and any exception both
 * become null, and an exception is logged first.
 */
package com.zenveza.gmanrainy.huaweifirmwarefinder.utils;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class NetworkHelper {

    private static final int TIMEOUT = 15000;

    /**
     * The body of the link as text, or null when it can't be had (no answer or an HTTP error).
     */
    public static String getContentFromUrl(String link) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(link).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            // getResponseCode sends the request. Codes of 400 and up return null here, because
            // getInputStream would throw instead.
            if (connection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) return null;
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            // Decoding once, after all bytes are in, keeps multi-byte characters intact even when
            // they straddle two 8192-byte reads.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            Log.e("getContentFromUrl", link + ": " + e);
            return null;
        } finally {
            // Runs on every exit, including the early null return.
            if (connection != null) connection.disconnect();
        }
    }
}
