/*
 * Stand-in for the app's own server, which can't be had here: a small working replacement on
 * the JDK's HttpServer, listening on 127.0.0.1 only. It answers the api/... and iot/... paths
 * (Routes) in the wire format HttpHelp reads: a form-encoded POST in; text out, either JSON of the
 * app's beans, a bare number, true/false, a quoted "success"/"fail"/message, or a JsonMessage
 * marker ("null" for no result, "error" for a bad or unknown token). It also answers the SOAP 1.2
 * picture uploads at WebServices/user.asmx and WebServices/motor.asmx, serves the pictures and the
 * app download at the addresses CommonUtil builds (pic/<folder>/<name>, app/download/<id>/lvbu.apk;
 * seeded pictures are small generated PNGs), and the IoT renewal's pay page pay/renew (billing
 * stand-in: it always says unpaid). Everything is kept in memory (Store), loaded fresh from
 * stubs/data/server_seed.json at each start. SMS codes are printed to System.out, never sent.
 * Start: java stubs.server.StubServer [port] (default 8080) prints its root; tests call start(0).
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import wang.lvbu.mobile.bean.JsonMessage;
import wang.lvbu.mobile.constants.ConstantsValue;

public final class StubServer {

    /** One path's answer: a String is sent as it is, anything else as its JSON (null as "null"). */
    interface Api {
        Object answer(Req r) throws Exception;
    }

    /** Ends a request early; the message is the reply text. */
    static final class Fail extends RuntimeException {
        Fail(String reply) {
            super(reply, null, false, false);
        }
    }

    /** A request's parameters and, when it carried a valid token, its user. */
    static final class Req {
        final Map<String, String> p;
        Store.User user;

        Req(Map<String, String> p) {
            this.p = p;
        }

        String str(String key) {
            String v = p.get(key);
            return v == null ? "" : v.trim();
        }

        long lng(String key) {
            try {
                return Long.parseLong(str(key));
            } catch (NumberFormatException e) {
                throw new Fail(JsonMessage.Error);
            }
        }
    }

    /** No HTML escaping: quoted answers (addresses, messages) are read with their quotes stripped. */
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final String SOAP_ENV = "http://www.w3.org/2003/05/soap-envelope";

    final Store store;
    private final HttpServer http;
    private final ExecutorService pool;
    private final Map<String, Api> apis = new HashMap<>();

    private StubServer(HttpServer http, ExecutorService pool) {
        this.http = http;
        this.pool = pool;
        this.store = Store.load("server_seed.json");
        new Routes(this).register();
    }

    /** Starts a fresh server on 127.0.0.1 at the port (0 = any free port). */
    public static StubServer start(int port) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            ExecutorService pool = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            });
            StubServer server = new StubServer(http, pool);
            http.createContext("/", server::handle);
            http.setExecutor(pool);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getRoot() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The last SMS code made for the phone (used or not), null when none was made. */
    public String lastSmsCode(String phone) {
        synchronized (store) {
            return store.smsLast.get(phone);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server for the app at " + server.getRoot());
        Thread.currentThread().join();
    }

    /** Registers a path; with auth the request's token and authCode must match a logged-in user. */
    void api(String path, boolean auth, Api api) {
        apis.put(path, r -> {
            if (auth) r.user = tokenUser(r.str("token"), r.str("authCode"));
            return api.answer(r);
        });
    }

    Store.User tokenUser(String token, String authCode) {
        Long userId = store.tokens.get(token);
        if (userId == null || !md5(ConstantsValue.AUTHCODE_KEY + token).equals(authCode)) throw new Fail(JsonMessage.Error);
        return store.user(userId);
    }

    /** The user whose token signs the authCode (the SOAP calls send no token). */
    Store.User authCodeUser(String authCode) {
        for (Map.Entry<String, Long> e : store.tokens.entrySet()) {
            if (md5(ConstantsValue.AUTHCODE_KEY + e.getKey()).equals(authCode)) return store.user(e.getValue());
        }
        throw new Fail(JsonMessage.Error);
    }

    static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> params = form(ex.getRequestURI().getRawQuery());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
                params.putAll(form(new String(body, StandardCharsets.UTF_8)));
            }
            Api api = apis.get(path);
            if (api != null) {
                send(ex, 200, "text/plain; charset=utf-8", answer(api, new Req(params)).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("WebServices/")) {
                soap(ex, path, body);
            } else {
                byte[] file = file(path, params);
                if (file == null) {
                    send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(ex, 200, path.endsWith(".png") ? "image/png" : path.endsWith(".jpg") ? "image/jpeg"
                            : path.endsWith(".apk") ? "application/vnd.android.package-archive" : "text/html; charset=utf-8", file);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "text/plain; charset=utf-8", "server error".getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // the reply had already started
            }
        } finally {
            ex.close();
        }
    }

    private String answer(Api api, Req r) {
        synchronized (store) {
            try {
                Object reply = api.answer(r);
                return reply instanceof String ? (String) reply : GSON.toJson(reply);
            } catch (Fail f) {
                return f.getMessage();
            } catch (Exception e) {
                e.printStackTrace();
                return JsonMessage.Error;
            }
        }
    }

    private static Map<String, String> form(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) return map;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }

    /** Pictures, the app download and the pay page; null when there is no such file. */
    private byte[] file(String path, Map<String, String> params) {
        synchronized (store) {
            String[] part = path.split("/");
            if (part.length == 3 && part[0].equals("pic")) return picture(part[1], part[2]);
            if (part.length == 4 && part[0].equals("app") && part[1].equals("download") && part[3].equals("lvbu.apk")
                    && store.appVersion != null && part[2].equals(String.valueOf(store.appVersion.getId()))) {
                return ("PK\u0003\u0004 stand-in download of app version " + store.appVersion.getVerCode() + "\n")
                        .getBytes(StandardCharsets.ISO_8859_1);
            }
            if (path.equals("pay/renew")) {
                Store.Motor m = store.motor(parseLong(params.get("motorId")));
                if (m == null) return null;
                return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>IoT renewal</title></head><body>"
                        + "<h1>IoT service renewal</h1><p>Bike " + m.motorId + " (IMEI " + m.imei + "), service until "
                        + m.iotDeadline + ".</p><p id=\"status\">unpaid</p></body></html>").getBytes(StandardCharsets.UTF_8);
            }
            return null;
        }
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** An uploaded picture, or a generated one for a name the seed uses; null for other names. */
    byte[] picture(String folder, String name) {
        String key = folder + "/" + name;
        byte[] bytes = store.pictures.get(key);
        if (bytes == null && seeded(folder, name)) {
            bytes = png(key);
            store.pictures.put(key, bytes);
        }
        return bytes;
    }

    private boolean seeded(String folder, String name) {
        switch (folder) {
            case "userFace": return store.users.stream().anyMatch(u -> name.equals(u.face));
            case "bikePhoto": return store.motors.stream().anyMatch(m -> name.equals(m.photo));
            case "scenic": return store.spots.stream().anyMatch(s -> s.pics.contains(name));
            case "tripMap": return name.endsWith(".png") && store.trip(name.substring(0, name.length() - 4)) != null;
            default: return false;
        }
    }

    /** A small square PNG in a colour taken from the name, with a lighter centre. */
    private static byte[] png(String name) {
        int colour = name.hashCode() & 0xffffff;
        BufferedImage img = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 48; x++) {
                boolean centre = (x - 24) * (x - 24) + (y - 24) * (y - 24) < 144;
                img.setRGB(x, y, centre ? colour | 0x808080 : colour);
            }
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * SOAP 1.2: the Body's first element names the method, its child elements are the properties;
     * the answer is <method>Response/<method>Result, a malformed call or unknown method a Fault.
     */
    private void soap(HttpExchange ex, String path, byte[] body) throws IOException {
        String method, namespace, result;
        Map<String, String> props = new HashMap<>();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element envelope = factory.newDocumentBuilder().parse(new ByteArrayInputStream(body)).getDocumentElement();
            Element call = firstChild(firstChild(envelope));
            method = call.getLocalName();
            namespace = call.getNamespaceURI() == null ? "" : call.getNamespaceURI();
            for (Element e = firstChild(call); e != null; e = next(e)) props.put(e.getLocalName(), e.getTextContent());
        } catch (Exception e) {
            soapFault(ex, "soap:Sender", "The request is not a SOAP envelope");
            return;
        }
        Api api = apis.get(path + "/" + method);
        if (api == null) {
            soapFault(ex, "soap:Sender", "No method " + method + " at " + path);
            return;
        }
        result = answer(api, new Req(props));
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_ENV + "\"><soap:Body>"
                + "<" + method + "Response xmlns=\"" + xmlEscape(namespace) + "\"><" + method + "Result>" + xmlEscape(result)
                + "</" + method + "Result></" + method + "Response></soap:Body></soap:Envelope>";
        send(ex, 200, "application/soap+xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static void soapFault(HttpExchange ex, String code, String reason) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + SOAP_ENV + "\"><soap:Body>"
                + "<soap:Fault><soap:Code><soap:Value>" + code + "</soap:Value></soap:Code><soap:Reason><soap:Text xml:lang=\"en\">"
                + xmlEscape(reason) + "</soap:Text></soap:Reason></soap:Fault></soap:Body></soap:Envelope>";
        send(ex, 500, "application/soap+xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static Element firstChild(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) return (Element) n;
        }
        return null;
    }

    private static Element next(Element e) {
        for (Node n = e.getNextSibling(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) return (Element) n;
        }
        return null;
    }

    private static String xmlEscape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- helpers for the answers ----

    /** The source's fields, plus key/value pairs, read into the app's bean: only its fields go out. */
    static <T> T as(Class<T> type, Object source, Object... keyValues) {
        JsonObject o = GSON.toJsonTree(source).getAsJsonObject();
        for (int i = 0; i < keyValues.length; i += 2) o.add((String) keyValues[i], GSON.toJsonTree(keyValues[i + 1]));
        return GSON.fromJson(o, type);
    }

    static Map<String, Object> map(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) map.put((String) keyValues[i], keyValues[i + 1]);
        return map;
    }
}
