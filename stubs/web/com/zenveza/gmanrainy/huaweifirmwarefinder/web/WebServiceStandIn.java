/*
 * Stand-in for the web service behind every link of the app (models list, firmware lists
 * with each firmware's filelist.xml, changelog.xml and update files, the firmware access check,
 * public IP and update registration, the add-on list, Q&A, guides, tweaks, guide previews and the
 * site that the connection check asks). Those servers can't be had here. This one runs on
 * 127.0.0.1, on the port of the setting stub.port (0: a free one), and the app's JVM uses it as
 * its HTTP proxy (http.proxyHost, http.proxyPort), so the links stay as the code writes them: it
 * answers by path, whatever the host, computing each answer from the request and the data files
 * of stubs/web/data. For https:// links it is the HTTPS proxy too (https.proxyHost,
 * https.proxyPort): a tunnel ends TLS with a certificate that keytool makes at start for the app's
 * hosts, which this JVM trusts, and hands the request on to the server at port stub.serverPort. As
 * the real service, it answers its /projects/hwff/ requests over TLS only, previews aside.
 */
package com.zenveza.gmanrainy.huaweifirmwarefinder.web;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

public final class WebServiceStandIn {

    /** Where the firmware files live; the version part ("v301001") names the firmware. */
    private static final String FILES_LINK = "http://update.example/TDS/data/files/v%d/f1/full/";
    private static final Pattern VERSION = Pattern.compile("/v(\\d+)/f1/full/(.+)$");

    /** The updates registered with ff_register_update.php, as "firmware,ip". */
    public static final List<String> registrations = new ArrayList<>();

    /** The hosts of the app's https:// links, which the certificate names. */
    private static final String HOSTS = "dns:fwportal.example,dns:firmware-host.example,dns:firmware-finder.example,"
            + "dns:faq-host.example,dns:projects-site.example,dns:tweaks.example,dns:guides.example,dns:hwff.example";
    private static final String PASSWORD = "stand-in";

    private static HttpServer server;
    /** The server behind the TLS tunnel: the same answers, known to have come over TLS. */
    private static HttpServer tlsServer;
    private static SSLContext tls;
    private static final ThreadFactory DAEMONS = runnable -> {
        Thread thread = new Thread(runnable, "web-service-stand-in");
        thread.setDaemon(true);
        return thread;
    };

    private WebServiceStandIn() {
    }

    /**
     * Starts the stand-in once for this JVM and points the JVM's HTTP proxy at it.
     */
    public static synchronized void start() throws Exception {
        if (System.getProperty("stub.started") != null) return;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                Integer.getInteger("stub.port", 0)), 0);
        server.createContext("/", WebServiceStandIn::handle);
        server.setExecutor(Executors.newCachedThreadPool(DAEMONS));
        server.start();
        tlsServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        tlsServer.createContext("/", WebServiceStandIn::handle);
        tlsServer.setExecutor(Executors.newCachedThreadPool(DAEMONS));
        tlsServer.start();
        tls = certificate();
        SSLContext.setDefault(tls);
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        ServerSocket tunnels = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        DAEMONS.newThread(() -> {
            while (true) {
                try {
                    Socket client = tunnels.accept();
                    DAEMONS.newThread(() -> tunnel(client)).start();
                } catch (IOException e) {
                    return;
                }
            }
        }).start();
        System.setProperty("java.awt.headless", "true");
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnels.getLocalPort()));
        System.setProperty("stub.serverPort", String.valueOf(tlsServer.getAddress().getPort()));
        // a new connection each time, so that a change of these ports takes effect at once
        System.setProperty("http.keepAlive", "false");
        System.setProperty("stub.started", "true");
    }

    /** A key and certificate for the app's hosts, made by the JDK's keytool, which this JVM trusts. */
    private static SSLContext certificate() throws Exception {
        Path store = Files.createTempDirectory("stand-in").resolve("tls.p12");
        store.toFile().deleteOnExit();
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-keystore", store.toString(), "-storetype", "PKCS12", "-storepass", PASSWORD,
                "-alias", "stand-in", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", "CN=stand-in", "-ext", "SAN=" + HOSTS).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        if (keytool.waitFor() != 0) throw new IOException("keytool failed");
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(store)) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD.toCharArray());
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(keys);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        return context;
    }

    /**
     * One CONNECT of the app: the tunnel ends TLS and passes the bytes to and from the server at
     * stub.serverPort; a server that doesn't answer gets the client a 502.
     */
    private static void tunnel(Socket client) {
        try {
            InputStream in = client.getInputStream();
            StringBuilder head = new StringBuilder();
            while (head.indexOf("\r\n\r\n") < 0) {
                int c = in.read();
                if (c < 0) throw new IOException("no CONNECT");
                head.append((char) c);
            }
            Socket server;
            try {
                server = new Socket(InetAddress.getLoopbackAddress(), Integer.getInteger("stub.serverPort"));
            } catch (IOException e) {
                client.getOutputStream().write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                throw e;
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(client, null, client.getPort(), true);
            secure.setUseClientMode(false);
            DAEMONS.newThread(() -> pipe(secure, server)).start();
            pipe(server, secure);
        } catch (IOException e) {
            try {
                client.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    private static void pipe(Socket from, Socket to) {
        try (from; to) {
            from.getInputStream().transferTo(to.getOutputStream());
        } catch (IOException e) {
            // one side closed: both are closed
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            Matcher file = VERSION.matcher(path);
            if (path.startsWith("/projects/hwff/") && !path.endsWith(".png") && exchange.getHttpContext().getServer() != tlsServer) {
                send(exchange, 403, "TLS only");
            } else if (path.endsWith("/models.list") || path.endsWith("/addons_list")) {
                send(exchange, 200, data(path.substring(path.lastIndexOf('/') + 1)));
            } else if (path.endsWith("/ff_get_data_android.php")) {
                send(exchange, 200, firmwareList(query.get("model_json")));
            } else if (path.endsWith("/ff_check_firmware_access.php")) {
                JSONObject firmware = firmware(query.get("versionId"));
                if (firmware == null) send(exchange, 500, "unknown versionId");
                else send(exchange, 200, access(firmware, query.get("imei")));
            } else if (path.endsWith("/ff_get_user_ip.php")) {
                send(exchange, 200, exchange.getRemoteAddress().getAddress().getHostAddress());
            } else if (path.endsWith("/ff_register_update.php")) {
                String registration = query.get("firmware") + "," + query.get("public_ip");
                registrations.add(registration);
                send(exchange, 200, registration);
            } else if (path.contains("/android_json/")) {
                String json = data(path.substring(path.lastIndexOf('/') + 1));
                send(exchange, json == null ? 404 : 200, json);
            } else if (path.endsWith(".png")) {
                sendBytes(exchange, "image/png", preview(path));
            } else if (path.equals("/site/")) {
                send(exchange, 200, "ok");
            } else if (file.find()) {
                firmwareFile(exchange, firmware(file.group(1)), file.group(2));
            } else {
                send(exchange, 404, null);
            }
        } catch (Exception e) {
            send(exchange, 500, e.toString());
        }
    }

    //----------------------------- answers -----------------------------//

    private static String firmwareList(String model) throws Exception {
        JSONArray firmwares = new JSONObject(data("firmwares.json")).optJSONArray(model);
        JSONArray answer = new JSONArray();
        for (int i = 0; firmwares != null && i < firmwares.length(); i++) {
            JSONObject firmware = firmwares.getJSONObject(i);
            long size = 0;
            JSONArray files = firmware.getJSONArray("files");
            for (int f = 0; f < files.length(); f++) {
                size += files.getJSONObject(f).getLong("size");
            }
            String link = String.format(FILES_LINK, firmware.getInt("versionId"));
            answer.put(new JSONObject()
                    .put("firmware", firmware.getString("firmware"))
                    .put("type", firmware.getString("type"))
                    .put("changelog_link", link + "changelog.xml")
                    .put("filelist_link", link + "filelist.xml")
                    .put("size", String.valueOf(size))
                    .put("date", firmware.getString("date"))
                    .put("versionId", String.valueOf(firmware.getInt("versionId"))));
        }
        return new JSONObject().put("firmwares", answer).toString();
    }

    /**
     * Approved when the firmware is open to all, or when the RSA-encrypted IMEI sent is one that
     * the firmware is open to. Status "0" is approved, "1" not.
     */
    private static String access(JSONObject firmware, String imei) throws Exception {
        boolean approved = firmware.getBoolean("approved");
        if (!approved && imei != null && imei.startsWith("RSA:")) {
            JSONArray imeis = firmware.optJSONArray("approved_imeis");
            String decrypted = decrypt(imei.substring(4));
            for (int i = 0; imeis != null && i < imeis.length(); i++) {
                approved |= imeis.getString(i).equals(decrypted);
            }
        }
        JSONObject version = new JSONObject().put("status", approved ? "0" : "1");
        if (approved) version.put("versionNumber", firmware.getString("firmware").split(",")[0]);
        return new JSONObject().put("approvedVersionList", new JSONArray().put(version)).toString();
    }

    private static void firmwareFile(HttpExchange exchange, JSONObject firmware, String name) throws Exception {
        if (firmware == null) {
            send(exchange, 404, null);
        } else if (name.equals("changelog.xml")) {
            send(exchange, firmware.has("changelog") ? 200 : 404, changelogXml(firmware.optJSONArray("changelog")));
        } else if (name.equals("filelist.xml")) {
            send(exchange, 200, filelistXml(firmware.getJSONArray("files")));
        } else {
            JSONArray files = firmware.getJSONArray("files");
            for (int i = 0; i < files.length(); i++) {
                JSONObject file = files.getJSONObject(i);
                String subpath = file.optString("subpath", "");
                if ((subpath.isEmpty() ? "" : subpath + "/").concat(file.getString("package")).equals(name)) {
                    sendZeros(exchange, file.getLong("size"));
                    return;
                }
            }
            send(exchange, 404, null);
        }
    }

    /** vendorInfo entries of the files that have a subpath; the others are not listed. */
    private static String filelistXml(JSONArray files) throws Exception {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<root>\n");
        for (int i = 0; i < files.length(); i++) {
            JSONObject file = files.getJSONObject(i);
            if (file.has("subpath")) {
                xml.append("  <vendorInfo subpath=\"").append(file.getString("subpath"))
                        .append("\" package=\"").append(file.getString("package")).append("\"/>\n");
            }
        }
        return xml.append("</root>\n").toString();
    }

    private static String changelogXml(JSONArray languages) throws Exception {
        if (languages == null) return null;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<root>\n");
        for (int i = 0; i < languages.length(); i++) {
            JSONObject language = languages.getJSONObject(i);
            xml.append(language.has("name") ? "  <language name=\"" + language.getString("name") + "\">\n" : "  <language>\n");
            JSONArray features = language.getJSONArray("features");
            for (int f = 0; f < features.length(); f++) {
                JSONObject module = features.getJSONObject(f);
                xml.append(module.has("module") ? "    <features module=\"" + module.getString("module") + "\">\n" : "    <features>\n");
                JSONArray feature = module.getJSONArray("feature");
                for (int n = 0; n < feature.length(); n++) {
                    xml.append("      <feature>").append(feature.getString(n)).append("</feature>\n");
                }
                xml.append("    </features>\n");
            }
            xml.append("  </language>\n");
        }
        return xml.append("</root>\n").toString();
    }

    /** A solid image whose colour follows the file's name. */
    private static byte[] preview(String path) throws IOException {
        BufferedImage image = new BufferedImage(320, 180, BufferedImage.TYPE_INT_RGB);
        int rgb = new Color(path.hashCode()).brighter().getRGB();
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    //----------------------------- helpers -----------------------------//

    private static JSONObject firmware(String versionId) throws Exception {
        JSONObject models = new JSONObject(data("firmwares.json"));
        for (Iterator<String> keys = models.keys(); keys.hasNext(); ) {
            JSONArray firmwares = models.getJSONArray(keys.next());
            for (int i = 0; i < firmwares.length(); i++) {
                if (String.valueOf(firmwares.getJSONObject(i).getInt("versionId")).equals(versionId)) {
                    return firmwares.getJSONObject(i);
                }
            }
        }
        return null;
    }

    private static String decrypt(String base64) throws Exception {
        byte[] key = Base64.getMimeDecoder().decode(data("rsa_private_key.txt"));
        PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(key));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        // a "+" of the Base64 text arrives as it was sent, or as a space where it was decoded
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64.replace(' ', '+'))), StandardCharsets.UTF_8);
    }

    /** The query's parameters as sent: values are not decoded, so Base64 text stays whole. */
    private static Map<String, String> query(String rawQuery) {
        Map<String, String> parameters = new HashMap<>();
        if (rawQuery != null) {
            for (String parameter : rawQuery.split("&")) {
                String[] pair = parameter.split("=", 2);
                parameters.put(pair[0], pair.length > 1 ? pair[1] : "");
            }
        }
        return parameters;
    }

    private static String data(String name) throws IOException {
        InputStream in = WebServiceStandIn.class.getResourceAsStream("/webservice/" + name);
        if (in == null) return null;
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void sendBytes(HttpExchange exchange, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** An update file: HEAD gives its size, GET that many bytes. */
    private static void sendZeros(HttpExchange exchange, long size) throws IOException {
        if (exchange.getRequestMethod().equals("HEAD")) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(size));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, size);
        try (OutputStream out = exchange.getResponseBody()) {
            byte[] block = new byte[64 * 1024];
            for (long sent = 0; sent < size; sent += block.length) {
                out.write(block, 0, (int) Math.min(block.length, size - sent));
            }
        }
    }
}
