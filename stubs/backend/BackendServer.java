// Stand-in for the MeetDoc backend (the app's server, which cannot be had here): a small HTTP server
// on loopback that answers the endpoints the app calls (see README; the handlers are in Endpoints),
// doing the real work on in-memory state seeded from the plain data file stubs/backend/data.json. Every
// api/ answer is HTTP 200 with a JSON object carrying "status" ("true", "false" or "error") and
// "message", as the app expects. It also takes multipart uploads, serves the stored files at
// uploads/<name> and attachment/<name>, and answers Google's geocoding and place-autocomplete
// web-service paths in Google's own shape.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class BackendServer {

    /** One endpoint: form fields in, JSON answer out. */
    interface Handler {
        JSONObject handle(Map<String, String> params) throws JSONException;
    }

    private final Map<String, Handler> handlers = new HashMap<>();
    private HttpServer server;
    /** The whole state: the seed data, then whatever the app changes. */
    final JSONObject db;
    /** Uploaded and generated files by stored name, served at uploads/<name> and attachment/<name>. */
    final Map<String, byte[]> files = new HashMap<>();
    /** File parts (form field -> bytes) of the multipart request being handled; set under the db lock. */
    Map<String, byte[]> requestFiles = new HashMap<>();

    public BackendServer(File dataFile) throws IOException, JSONException {
        db = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        Endpoints.register(this);
    }

    /** The data file stubs/backend/data.json, from the project folder or the one named by meetdoc.backend.data. */
    public static File defaultDataFile() {
        return new File(System.getProperty("meetdoc.backend.data", "stubs/backend/data.json"));
    }

    void on(String path, Handler handler) {
        handlers.put(path, handler);
    }

    /** Starts on the given loopback port (0: a free one) and returns the base address, ending with a slash. */
    public String start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newFixedThreadPool(4, runnable -> {
            Thread thread = new Thread(runnable, "backend-stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        return baseUrl();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceAll("^/+", "");
        byte[] body = readAll(exchange.getRequestBody());
        if (path.startsWith("uploads/") || path.startsWith("attachment/")) {
            serveFile(exchange, path);
            return;
        }
        Map<String, String> params = new HashMap<>();
        Map<String, byte[]> parts = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        } else if (type.startsWith("multipart/form-data") && type.contains("boundary=")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), params, parts);
        }
        Handler handler = handlers.get(path);
        JSONObject answer;
        try {
            synchronized (db) {
                requestFiles = parts;
                answer = handler == null ? fail("Unknown endpoint " + path) : handler.handle(params);
            }
        } catch (Exception e) {
            answer = new JSONObject();
            try {
                answer.put("status", "false").put("message", "Server error: " + e);
            } catch (JSONException ignored) {
            }
        }
        send(exchange, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A stored file; an unknown name gets a small generated PDF (attachment/) or a 1x1 PNG (uploads/). */
    private void serveFile(HttpExchange exchange, String path) throws IOException {
        String name = path.substring(path.indexOf('/') + 1);
        byte[] data;
        synchronized (db) {
            data = files.get(name);
        }
        boolean pdf = name.toLowerCase().endsWith(".pdf") || (data == null && path.startsWith("attachment/"));
        if (data == null) {
            data = pdf ? pdf("MeetDoc", "Document " + name) : Base64.getDecoder().decode(PNG);
        }
        String type = pdf ? "application/pdf" : URLConnection.guessContentTypeFromName(name);
        send(exchange, type == null ? "image/png" : type, data);
    }

    private static void send(HttpExchange exchange, String type, byte[] out) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** A 1x1 grey PNG, the picture of every seeded image name. */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";

    /** A one-page PDF showing the given lines. */
    static byte[] pdf(String... lines) {
        StringBuilder text = new StringBuilder("BT /F1 12 Tf 50 800 Td 16 TL");
        for (String line : lines) {
            text.append(" (").append(line.replaceAll("[()\\\\]", "")).append(") '");
        }
        text.append(" ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = out.length();
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            out.append(String.format("%010d 00000 n \n", offset));
        }
        out.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.ISO_8859_1);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) > 0; ) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    /**
     * multipart/form-data: text parts go to params; file parts go to parts (field -> bytes) and their
     * file's base name to params.
     */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> parts) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) {
                continue;
            }
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            String name = attribute(head, "name");
            String fileName = attribute(head, "filename");
            if (name == null) {
                continue;
            }
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (fileName != null) {
                parts.put(name, bytes);
                params.put(name, fileName.replaceAll(".*[/\\\\]", ""));
            } else {
                params.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String attribute(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    static JSONObject ok(String message) throws JSONException {
        return new JSONObject().put("status", "true").put("message", message);
    }

    static JSONObject fail(String message) throws JSONException {
        return new JSONObject().put("status", "false").put("message", message);
    }

    /** The records of one table of the data file (created empty when missing). */
    JSONArray table(String name) throws JSONException {
        if (!db.has(name)) {
            db.put(name, new JSONArray());
        }
        return db.getJSONArray(name);
    }

    /** The first record of a table whose field equals value, or null. */
    JSONObject find(String table, String field, String value) throws JSONException {
        JSONArray rows = table(table);
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            if (value != null && value.equals(row.optString(field))) {
                return row;
            }
        }
        return null;
    }

    /** A new id for a table: one more than the largest numeric "id" in it. */
    String nextId(String table) throws JSONException {
        JSONArray rows = table(table);
        long max = 0;
        for (int i = 0; i < rows.length(); i++) {
            try {
                max = Math.max(max, Long.parseLong(rows.getJSONObject(i).optString("id")));
            } catch (NumberFormatException ignored) {
            }
        }
        return String.valueOf(max + 1);
    }

    /** Runs the stand-in on its own: java ... backend.BackendServer [port]. */
    public static void main(String[] args) throws Exception {
        BackendServer server = new BackendServer(defaultDataFile());
        System.out.println("MeetDoc backend stand-in at " + server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0));
        Thread.currentThread().join();
    }
}
