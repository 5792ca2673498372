// Stand-in for the app's backend (the do-api.ashx / ajax-api.ashx service), which can't be had here.
// A small HTTP server on loopback: it answers the app's form posts with the JSON envelope
// {success, code, msg, data, data2}, from an in-memory store seeded from data.json beside it.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

public class StudyServer {

    /** Headers that carry the logged-in user's id and the chosen organisation with each request. */
    public static final String USER_HEADER = "X-User-Id";
    public static final String ORGAN_HEADER = "X-Organ-Id";

    /** What a handler sees of one request. */
    public static class Request {
        public final Map<String, String> query;
        public final Map<String, String> form;
        public final JsonObject user;
        public final String organ;
        /** this server's address as the caller reached it, e.g. http://127.0.0.1:8500/ */
        public final String base;
        /** the app's location header (Network.HEADER_GPS): "latitude,longitude,address", or null */
        public String gps;
        /** the file parts of a multipart post, by part name: {file name, bytes} */
        public final Map<String, Object[]> files = new HashMap<>();

        Request(Map<String, String> query, Map<String, String> form, JsonObject user, String organ, String base) {
            this.query = query;
            this.form = form;
            this.user = user;
            this.organ = organ;
            this.base = base;
        }

        public String field(String name) {
            return form.get(name);
        }
    }

    /** Thrown by a handler to answer success=false with a code and a message. */
    public static class Failure extends RuntimeException {
        final int code;
        /** what the failure answer carries in data and data2, if anything */
        Object data;
        Object data2;

        public Failure(int code, String msg) {
            super(msg);
            this.code = code;
        }

        public Failure(int code, String msg, Object data, Object data2) {
            this(code, msg);
            this.data = data;
            this.data2 = data2;
        }
    }

    public final JsonObject store;
    /** keyed by entry point and action: an open and a logged-in action may share a name */
    private final Map<String, Function<Request, Object>> actions = new HashMap<>();
    private HttpServer http;

    public StudyServer(Reader data) {
        store = JsonParser.parseReader(data).getAsJsonObject();
        Accounts.register(this);
        Home.register(this);
        Mine.register(this);
        Signup.register(this);
        Groups.register(this);
        Messages.register(this);
        Classes.register(this);
        Resources.register(this);
        Attendance.register(this);
        GroupSigns.register(this);
        Exercises.register(this);
        Exams.register(this);
        Uploads.register(this);
        Study.register(this);
        Pay.register(this);
        Apps.register(this);
        Packs.register(this);
    }

    /** An action of do-api.ashx: anyone may call it. */
    public void open(String method, Function<Request, Object> action) {
        actions.put("do-api.ashx " + method, action);
    }

    /** The open action registered under this name, for a later one to build on. */
    Function<Request, Object> open(String method) {
        return actions.get("do-api.ashx " + method);
    }

    /** An action of ajax-api.ashx: only a logged-in user may call it. */
    public void action(String method, Function<Request, Object> action) {
        actions.put("ajax-api.ashx " + method, action);
    }

    /** The logged-in action registered under this name, for a later one to build on. */
    public Function<Request, Object> action(String method) {
        return actions.get("ajax-api.ashx " + method);
    }

    public JsonArray list(String name) {
        if (!store.has(name)) {
            store.add(name, new JsonArray());
        }
        return store.getAsJsonArray(name);
    }

    public JsonObject find(String list, String key, String value) {
        for (JsonElement e : list(list)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && o.get(key).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    /** Starts on a free loopback port; returns the base URL the app binds. */
    public String start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        if ("GET".equals(ex.getRequestMethod())) {
            serveFile(ex);
            return;
        }
        JsonObject answer = new JsonObject();
        int status = 200;
        try {
            Map<String, String> query = parse(ex.getRequestURI().getRawQuery());
            byte[] body;
            try (InputStream in = ex.getRequestBody()) {
                body = in.readAllBytes();
            }
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            Map<String, String> form = type != null && type.startsWith("application/x-www-form-urlencoded")
                    ? parse(new String(body, StandardCharsets.UTF_8)) : new HashMap<>();
            Map<String, Object[]> files = new HashMap<>();
            if (type != null && type.startsWith("multipart/form-data")) {
                multipart(body, type.substring(type.indexOf("boundary=") + 9), form, files);
            }
            String method = query.get("$m");
            String path = ex.getRequestURI().getPath();
            boolean isOpen = path.endsWith("do-api.ashx");
            Function<Request, Object> action = actions.get((isOpen ? "do-api.ashx " : "ajax-api.ashx ") + method);
            if (action == null) {
                status = 404;
                answer.addProperty("success", false);
                answer.addProperty("msg", "unknown action " + path + " " + method);
            } else {
                String userId = ex.getRequestHeaders().getFirst(USER_HEADER);
                JsonObject user = userId == null ? null : find("users", "UserId", userId);
                if (!isOpen && (user == null || !user.has("Online") || !user.get("Online").getAsBoolean())) {
                    // no session: the user never logged in here, logged out, or the session expired
                    throw new Failure(101, "登录已失效，请重新登录");
                }
                Request request = new Request(query, form, user, ex.getRequestHeaders().getFirst(ORGAN_HEADER),
                        "http://" + ex.getRequestHeaders().getFirst("Host") + "/");
                request.gps = ex.getRequestHeaders().getFirst("X-Gps");
                request.files.putAll(files);
                Object result = action.apply(request);
                answer.addProperty("success", true);
                answer.addProperty("code", 0);
                if (result instanceof Object[]) {
                    // data, then msg (and data2 when given)
                    Object[] parts = (Object[]) result;
                    answer.add("data", gson.toJsonTree(parts[0]));
                    answer.addProperty("msg", parts.length > 1 && parts[1] != null ? parts[1].toString() : "");
                    if (parts.length > 2) {
                        answer.add("data2", gson.toJsonTree(parts[2]));
                    }
                } else {
                    answer.add("data", gson.toJsonTree(result));
                    answer.addProperty("msg", "");
                }
            }
        } catch (Failure f) {
            answer = new JsonObject();
            answer.addProperty("success", false);
            answer.addProperty("code", f.code);
            answer.addProperty("msg", f.getMessage());
            if (f.data != null || f.data2 != null) {
                answer.add("data", gson.toJsonTree(f.data));
                answer.add("data2", gson.toJsonTree(f.data2));
            }
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Files posted to UploadFile, by the path they are served at (e.g. "upload/f1.jpg"). */
    public final Map<String, byte[]> uploads = new HashMap<>();

    /** Files under files/ beside the data file (e.g. the app package of the update), and the uploaded files. */
    private void serveFile(HttpExchange ex) throws IOException {
        byte[] uploaded = uploads.get(ex.getRequestURI().getPath().substring(1));
        if (uploaded != null) {
            ex.sendResponseHeaders(200, uploaded.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(uploaded);
            }
            return;
        }
        Path root = Path.of(System.getProperty("server.data", "stubs/server/data.json")).resolveSibling("files").normalize();
        Path file = root.resolve(ex.getRequestURI().getPath().substring(1)).normalize();
        if (!file.startsWith(root) || !Files.isRegularFile(file)) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.sendResponseHeaders(200, Files.size(file));
        try (OutputStream out = ex.getResponseBody()) {
            Files.copy(file, out);
        }
    }

    private static final Gson gson = new Gson();

    private static Map<String, String> parse(String text) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            map.put(key, value);
        }
        return map;
    }

    /** Splits a multipart/form-data body: text parts go to form, file parts to files as {file name, bytes}. */
    private static void multipart(byte[] body, String boundary, Map<String, String> form, Map<String, Object[]> files) {
        // ISO-8859-1 keeps one char per byte, so indexes in the text are indexes in the bytes
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary.replace("\"", "");
        for (int start = text.indexOf(delimiter); start >= 0; ) {
            int headers = start + delimiter.length() + 2;
            int end = text.indexOf("\r\n" + delimiter, headers);
            int blank = text.indexOf("\r\n\r\n", headers);
            if (end < 0 || blank < 0 || blank > end) {
                break;
            }
            String head = text.substring(headers, blank);
            String content = text.substring(blank + 4, end);
            String name = attribute(head, "name");
            String fileName = attribute(head, "filename");
            if (fileName != null) {
                files.put(name, new Object[]{fileName, content.getBytes(StandardCharsets.ISO_8859_1)});
            } else if (name != null) {
                form.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
            start = end + 2;
        }
    }

    private static String attribute(String head, String name) {
        int at = head.indexOf(" " + name + "=\"");
        return at < 0 ? null : head.substring(at + name.length() + 3, head.indexOf('"', at + name.length() + 3));
    }

    /** The seed data beside this file. */
    public static StudyServer fromDataFile() throws IOException {
        Path data = Path.of(System.getProperty("server.data", "stubs/server/data.json"));
        try (Reader reader = new InputStreamReader(Files.newInputStream(data), StandardCharsets.UTF_8)) {
            return new StudyServer(reader);
        }
    }

    public static void main(String[] args) throws Exception {
        StudyServer server = fromDataFile();
        System.out.println("study server at " + server.start());
    }
}
