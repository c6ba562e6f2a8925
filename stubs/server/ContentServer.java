/*
 * Stand-in for the app's content server, which can't be had here. A small program on the JDK's
 * own HTTP server: plain HTTP on port 80 and HTTPS on port 443 (self-signed key in server.p12),
 * reached through the hosts file beside it (the test JVM resolves every host the app names to
 * this machine). It answers the signed protocol of AsyncHttpPost.setCallback: the form field
 * JsonData in, the array [code, message, funcid, nonce, data] out. Its content comes from
 * content.json; files named by `filename=` are served from files/. Every answer about payment
 * says unpaid unless a test's own call marks a book paid.
 */
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * One handler serves both servers and tries three routes in turn: a form carrying JsonData is
 * checked with signature and sent to answer by funcid; a path ending in /marketapp gets Market's
 * list; anything else is read as a file name, from the filename query value or else the last path
 * segment. The content, the paid set and the maps from device to user id (1001 for the first
 * device, then counting up) and from user to current book are static, so they carry over between
 * requests. start must run before anything reads content, and it does nothing once both servers
 * are up.
 */
public class ContentServer {

    public static final File HOME = new File("stubs/server");

    private static JSONObject content;
    private static boolean started;
    private static final Set<String> paidBooks = new HashSet<>();
    private static final Map<String, Integer> users = new HashMap<>();
    private static final Map<Integer, String> currentBooks = new HashMap<>();

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        content = JSON.parseObject(new String(Files.readAllBytes(new File(HOME, "content.json").toPath()), StandardCharsets.UTF_8));
        // Binds where the hosts file points the app's hosts (127.0.0.1 unless another file is given).
        InetAddress address = InetAddress.getByName("api.example");
        HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 0);
        http.createContext("/", ContentServer::handle);
        http.start();
        char[] pass = "stubpass".toCharArray();
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(HOME, "server.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", ContentServer::handle);
        https.start();
        started = true;
    }

    /** A test's own call: the server answers this book as paid from now on. */
    public static synchronized void markPaid(String bookid, boolean paid) {
        if (paid) {
            paidBooks.add(bookid);
        } else {
            paidBooks.remove(bookid);
        }
    }

    static synchronized boolean isPaid(String bookid) {
        return paidBooks.contains(bookid);
    }

    public static JSONObject content() {
        return content;
    }

    static JSONObject book(String bookid) {
        for (Object o : content.getJSONArray("books")) {
            JSONObject b = (JSONObject) o;
            if (b.getString("id").equals(bookid)) {
                return b;
            }
        }
        return null;
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            Map<String, String> form = parseBody(ex.getRequestHeaders().getFirst("Content-Type"), body);
            String json = form.get("JsonData");
            if (json != null) {
                JSONObject req = JSON.parseObject(json);
                int funcid = req.getIntValue("funcid");
                boolean signed = signature(req).equals(req.getString("signal"));
                Object data = signed ? answer(funcid, req, form) : null;
                JSONArray out = new JSONArray();
                if (!signed) {
                    out.add(1);
                    out.add("签名错误");
                } else if (data == null) {
                    out.add(1);
                    out.add("未知请求");
                } else {
                    out.add(0);
                    out.add("");
                }
                out.add(funcid);
                out.add(req.getString("nonce"));
                out.add(data);
                send(ex, 200, "application/json; charset=utf-8", out.toJSONString().getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (ex.getRequestURI().getPath().endsWith("/marketapp")) {
                send(ex, 200, "application/json; charset=utf-8", Market.list(query(ex.getRequestURI().getRawQuery()).get("type")));
                return;
            }
            String name = query(ex.getRequestURI().getRawQuery()).get("filename");
            if (name == null) {
                String path = ex.getRequestURI().getPath();
                name = path.substring(path.lastIndexOf('/') + 1);
            }
            File file = new File(new File(HOME, "files"), name);
            if (!file.isFile()) {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The data of one signed call, positional as the app reads it; null for an unknown call. */
    static Object answer(int funcid, JSONObject req, Map<String, String> form) {
        String userid = req.getString("userid");
        switch (funcid) {
            case 97: // userlogin2: [user id, current book id]
                synchronized (users) {
                    Integer id = users.get(req.getString("deviceid"));
                    if (id == null) {
                        id = 1000 + users.size() + 1;
                        users.put(req.getString("deviceid"), id);
                        currentBooks.put(id, content.getJSONArray("books").getJSONObject(0).getString("id"));
                    }
                    return row(id, currentBooks.get(id));
                }
            case 102: { // bookinfo2
                JSONObject b = book(req.getString("bookid"));
                return b == null ? new JSONArray() : row(b.getString("id"), b.getString("publisher"),
                        b.getString("grade"), b.getString("semester"), b.getString("photo"), fileUrl(b.getString("id")),
                        b.getString("has_diandu"), b.getString("module_sp"), b.getString("module_gh"), b.getString("module_kw"));
            }
            case 103: { // book_status: [book id, user id, "1" when paid]
                String bookid = req.getString("bookid");
                synchronized (users) {
                    currentBooks.put(Integer.valueOf(userid), bookid);
                }
                return row(bookid, userid, isPaid(bookid) ? "1" : "0");
            }
            case 105: { // getbooklist: [publisher, id, grade, semester, photo, photo url, status, from page, summary, memory book]
                JSONArray rows = new JSONArray();
                for (Object o : content.getJSONArray("books")) {
                    JSONObject b = (JSONObject) o;
                    if ("0".equals(b.getString("listed"))) { // a content set (e.g. essential poems "432"), not a textbook to choose
                        continue;
                    }
                    rows.add(row(b.getString("publisher"), b.getIntValue("id"), b.getString("grade"), b.getString("semester"),
                            b.getString("photo"), fileUrl(b.getString("id")), isPaid(b.getString("id")) ? "1" : "0",
                            b.getIntValue("first_pages"), b.getString("summary"), ""));
                }
                return rows;
            }
            case 121: // appinfo: [ads as positional rows]
                return row(content.getJSONArray("ads"));
            case 96:
            case 120:
                return UserPages.answer(funcid, req, form);
            case 106:
            case 108:
            case 109:
            case 110:
            case 112:
            case 113:
            case 114:
            case 115:
                return Payments.answer(funcid, req, form);
            case 156:
            case 500:
                return PointReading.answer(funcid, req, form);
            case 157:
            case 158:
                return Strokes.answer(funcid, req, form);
            case 159:
            case 160:
                return Lessons.answer(funcid, req, form);
            case 161:
            case 501:
                return Poems.answer(funcid, req, form);
            default:
                return null;
        }
    }

    /** The app's signature: the fields but "signal", sorted by name, as k=v&k=v, with the key, MD5. */
    static String signature(JSONObject req) throws Exception {
        StringBuilder plain = new StringBuilder();
        for (String key : new java.util.TreeSet<>(req.keySet())) {
            if (!key.equals("signal")) {
                plain.append(plain.length() > 0 ? "&" : "").append(key).append("=").append(req.getString(key));
            }
        }
        byte[] digest = java.security.MessageDigest.getInstance("MD5").digest((plain + "YOUR_SIGN_KEY").getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new java.math.BigInteger(1, digest));
    }

    static JSONArray row(Object... values) {
        return new JSONArray(new java.util.ArrayList<>(java.util.Arrays.asList(values)));
    }

    /** Where the app fetches a file of this book from; the app appends "&filename=". */
    static String fileUrl(String bookid) {
        return "https://api.example/v2/Ufiles/file?bookid=" + bookid;
    }

    private static Map<String, String> parseBody(String type, byte[] body) {
        Map<String, String> form = new HashMap<>();
        if (type != null && type.startsWith("multipart/")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
                int head = part.indexOf("\r\n\r\n");
                int n = part.indexOf("name=\"");
                if (head < 0 || n < 0) {
                    continue;
                }
                String name = part.substring(n + 6, part.indexOf('"', n + 6));
                String value = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
                form.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
            return form;
        }
        form.putAll(query(new String(body, StandardCharsets.UTF_8)));
        return form;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
