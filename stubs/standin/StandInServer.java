// Stand-in for the app's server: the main API, unlock codes, user info, the game API and media, computed from a JSON data file.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StandInServer {
    private static final DateTimeFormatter VALID_TO = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final Pattern NAME = Pattern.compile("\\bname=\"([^\"]*)\""), FILE = Pattern.compile("filename=\"([^\"]*)\"");
    private static final Map<String, String> TYPES = Map.of("png", "image/png", "jpg", "image/jpeg", "jpeg", "image/jpeg",
            "mp3", "audio/mpeg", "mp4", "video/mp4", "gpx", "application/gpx+xml");
    private static final Map<String, String[]> LISTS = Map.of(
            "getGeneralAppData", new String[]{"routes", "pois", "poi_categories", "cities", "countries", "order_form_link", "web_about_link"},
            "getRoutesList", new String[]{"routes"}, "getPoiList", new String[]{"pois"}, "getGamesList", new String[]{"games"},
            "getAppDescription", new String[]{"app_description"});

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private final HttpServer http;
    private final JsonObject data;
    private final List<String> langs = new ArrayList<>();
    private final String apiToken;
    /** What the server recorded: sessions (createSession), thumb votes, live-game answers, citizen card applications (pushUserInfo), codes used up. */
    public final List<Map<String, String>> sessions = Collections.synchronizedList(new ArrayList<>()),
            votes = Collections.synchronizedList(new ArrayList<>()), answers = Collections.synchronizedList(new ArrayList<>()),
            applications = Collections.synchronizedList(new ArrayList<>());
    public final Set<String> usedCodes = Collections.synchronizedSet(new HashSet<>());
    /** Main API functions that answer an error (error_code 503): a failing server. */
    public final Set<String> failing = Collections.synchronizedSet(new HashSet<>());

    public static StandInServer start() throws IOException {
        return start(Integer.parseInt(setting("port", "0")));
    }

    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port, loadData(setting("data", "standin/data.json")));
    }

    /** A setting: system property standin.NAME, else standin/server.properties on the classpath, else def. */
    public static String setting(String name, String def) {
        Properties p = new Properties();
        try (InputStream in = StandInServer.class.getResourceAsStream("/standin/server.properties")) {
            if (in != null) p.load(in);
        } catch (IOException ignored) {
        }
        return System.getProperty("standin." + name, p.getProperty(name, def));
    }

    public static JsonObject loadData(String path) throws IOException {
        File f = new File(path);
        try (InputStream in = f.isFile() ? new FileInputStream(f) : StandInServer.class.getResourceAsStream("/" + path)) {
            if (in == null) throw new FileNotFoundException(path);
            return JsonParser.parseReader(new InputStreamReader(in, UTF_8)).getAsJsonObject();
        }
    }

    private StandInServer(int port, JsonObject data) throws IOException {
        this.data = data;
        for (JsonElement l : data.getAsJsonArray("languages")) langs.add(l.getAsString());
        for (JsonElement c : data.getAsJsonArray("codes"))
            if (c.getAsJsonObject().has("used") && c.getAsJsonObject().get("used").getAsBoolean()) usedCodes.add(str(c, "code"));
        apiToken = setting("api_token", "");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public String apiUrl() {
        return baseUrl() + "api/";
    }

    public String gameApiUrl() {
        return apiUrl() + "live_game/";
    }

    /** Points the app's FlavorConfig (system properties turizmogidas.api_url / game_api_url) at this server. */
    public StandInServer pointApp() {
        System.setProperty("turizmogidas.api_url", apiUrl());
        System.setProperty("turizmogidas.game_api_url", gameApiUrl());
        return this;
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Stand-in server: API " + start().apiUrl());
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/media/")) {
                media(ex, path.substring(7));
                return;
            }
            Map<String, String> q = params(ex);
            if (path.startsWith("/api/live_game/")) {
                gameAnswer(ex, path.substring(15), q);
            } else if (path.startsWith("/api/")) {
                api(ex, q.containsKey("function") ? q.get("function") : path.substring(5), q);
            } else {
                json(ex, 404, err(404, "not found"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            json(ex, 400, err(400, "bad request: " + e));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String fn, Map<String, String> q) throws Exception {
        if (failing.contains(fn)) {
            json(ex, 200, err(503, "server failing"));
            return;
        }
        String lang = langs.contains(q.get("lang_code")) ? q.get("lang_code") : langs.get(0);
        JsonObject r = err(0, "");
        if (LISTS.containsKey(fn)) {
            if (Long.parseLong(q.getOrDefault("last_update_timestamp", "0")) > data.get("last_update_timestamp").getAsLong()) {
                json(ex, 200, err(500, "no change"));
                return;
            }
            for (String k : LISTS.get(fn)) {
                JsonElement v = local(data.get(k), lang);
                if (k.equals("app_description")) {
                    JsonObject d = new JsonObject();
                    d.add(k, v);
                    r.add("data", d);
                    continue;
                }
                if (k.equals("pois") || k.equals("routes")) {
                    String t = k.substring(0, k.length() - 1);
                    for (JsonElement it : v.getAsJsonArray()) it.getAsJsonObject().addProperty("thumb_rate", rate(t, str(it, t + "_id"), it));
                }
                r.add(k, v);
            }
            json(ex, 200, r);
            return;
        }
        switch (fn) {
            case "getThumbRate":
            case "pushThumbRate": {
                String type = q.get("item_type"), id = q.get("item_id");
                JsonObject item = "poi".equals(type) || "route".equals(type) ? find(type + "s", type + "_id", id) : null;
                if (item == null) {
                    r = err(404, "no such item");
                } else if (fn.equals("pushThumbRate")) {
                    int vote = Integer.parseInt(q.get("user_rate"));
                    if (vote == 0 || Math.abs(vote) > 2) r = err(400, "user_rate must be -2, -1, 1 or 2");
                    else votes.add(Map.of("item_type", type, "item_id", id, "user_rate", String.valueOf(vote)));
                }
                if (item != null && r.get("error_code").getAsInt() == 0) r.addProperty("thumb_rate", rate(type, id, item));
                break;
            }
            case "createSession": {
                String token = q.get("user_token"), type = q.get("login_type");
                if (token == null || token.isEmpty() || !("google".equals(type) || "facebook".equals(type))) {
                    r = err(401, "sign-in not accepted");
                    break;
                }
                JsonObject user = find("users", "user_token", token);
                if (user == null) {
                    int max = 0;
                    for (JsonElement u : data.getAsJsonArray("users")) max = Math.max(max, u.getAsJsonObject().get("user_id").getAsInt());
                    user = new JsonObject();
                    user.addProperty("user_id", max + 1);
                    user.addProperty("user_token", token);
                    data.getAsJsonArray("users").add(user);
                }
                Map<String, String> s = new HashMap<>(q);
                s.put("session_id", UUID.randomUUID().toString().replace("-", ""));
                s.put("user_id", str(user, "user_id"));
                sessions.add(s);
                r.addProperty("user_id", s.get("user_id"));
                r.addProperty("session_id", s.get("session_id"));
                break;
            }
            case "getUserInfo":
            case "pushUserInfo": {
                String uid = null;
                synchronized (sessions) {
                    for (Map<String, String> s : sessions) if (s.get("session_id").equals(q.get("session_id"))) uid = s.get("user_id");
                }
                JsonObject user = uid == null ? null : find("users", "user_id", uid);
                if (user == null) {
                    r = err(401, "unknown session");
                    break;
                }
                JsonObject info = user.has("user_info") ? user.getAsJsonObject("user_info") : new JsonObject();
                if (fn.equals("pushUserInfo")) { // the application's details become the user's; its photos are recorded by name and size
                    applications.add(q);
                    for (String k : new String[]{"first_name", "last_name", "email", "phone"}) info.addProperty(k, q.get(k));
                    user.add("user_info", info);
                    break;
                }
                if (!info.has("card_active")) info.addProperty("card_active", 0);
                JsonObject d = new JsonObject();
                d.add("user_info", info);
                r.add("data", d);
                break;
            }
            case "unlockOpenCode": case "lockOpenCode": case "games/unlock": case "games/lock":
                unlock(ex, fn.startsWith("games/"), !fn.contains("nlock"), q.getOrDefault("code", ""));
                return;
            default:
                json(ex, 404, err(404, "unknown function " + fn));
                return;
        }
        json(ex, 200, r);
    }

    /** Routes send the md5 of the code, games the code itself; a lock call marks the code used. */
    private void unlock(HttpExchange ex, boolean game, boolean lock, String given) throws Exception {
        JsonObject code = null;
        for (JsonElement c : data.getAsJsonArray("codes"))
            if (game ? str(c, "code").equals(given) : md5(str(c, "code")).equalsIgnoreCase(given)) code = c.getAsJsonObject();
        JsonArray ids = code == null ? new JsonArray() : code.getAsJsonArray(game ? "games" : "routes");
        String validTo = null;
        if (code != null && code.has("valid_to")) {
            validTo = str(code, "valid_to");
            if (LocalDateTime.parse(validTo, VALID_TO).isBefore(LocalDateTime.now())) validTo = null;
        } else if (code != null) {
            validTo = LocalDateTime.now().plusDays(code.has("valid_days") ? code.get("valid_days").getAsInt() : 365).format(VALID_TO);
        }
        int status = ids.size() == 0 ? 272 : validTo == null ? 273 : usedCodes.contains(str(code, "code")) ? 422 : 0;
        String msg = status == 0 ? "" : status == 422 ? "code already used" : status == 273 ? "code expired" : "invalid code";
        JsonArray items = new JsonArray(), idStrings = new JsonArray();
        for (JsonElement id : status == 0 ? ids : new JsonArray()) {
            JsonObject it = new JsonObject();
            it.add(game ? "game_id" : "route_id", id);
            it.addProperty("valid_to", validTo);
            items.add(it);
            idStrings.add(id.getAsString());
        }
        if (status == 0 && lock) usedCodes.add(str(code, "code"));
        JsonObject purchases = new JsonObject(), d = new JsonObject();
        purchases.add(game ? "games" : "routes", items);
        d.add("purchases", purchases);
        int httpStatus = status == 0 ? 200 : status == 422 ? 422 : 404;
        JsonObject r;
        if (game) {
            r = new JsonObject();
            r.addProperty("status", httpStatus);
            r.addProperty("message", msg);
            r.add("data", d);
            r.addProperty("messages", "");
        } else {
            r = err(status, msg);
            r.add("data", lock ? idStrings : d);
        }
        json(ex, game || lock ? httpStatus : 200, r);
    }

    /** A live-game answer: recorded with its query, form fields and uploaded file's name and size. */
    private void gameAnswer(HttpExchange ex, String rest, Map<String, String> q) throws IOException {
        if (!apiToken.isEmpty() && !apiToken.equals(q.get("authToken"))) {
            json(ex, 401, err(401, "bad authToken"));
            return;
        }
        JsonObject game = find("games", "game_id", q.get("game_id"));
        boolean known = false;
        if (game != null && game.get("game_type").getAsInt() > 0)
            for (JsonElement t : game.getAsJsonArray("tasks")) {
                JsonObject question = t.getAsJsonObject().getAsJsonObject("question");
                known |= question != null && str(question, "question_id").equals(q.get("question_id"));
            }
        if (!known) {
            json(ex, 404, err(404, "no such live game question"));
            return;
        }
        Map<String, String> a = new HashMap<>(q);
        a.put("path", rest);
        answers.add(a);
        json(ex, 200, err(0, ""));
    }

    private void media(HttpExchange ex, String name) throws IOException {
        InputStream in = name.contains("..") ? null : StandInServer.class.getResourceAsStream("/standin/media/" + name);
        if (in == null) {
            json(ex, 404, err(404, "no such file"));
            return;
        }
        try (in) {
            send(ex, 200, TYPES.getOrDefault(name.substring(name.lastIndexOf('.') + 1), "application/octet-stream"), in.readAllBytes());
        }
    }

    /** Texts are objects keyed by language code: each becomes the text in lang (else the first one given). */
    private JsonElement local(JsonElement e, String lang) {
        if (e == null || e.isJsonPrimitive() || e.isJsonNull()) return e;
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(local(x, lang));
            return a;
        }
        JsonObject o = e.getAsJsonObject(), c = new JsonObject();
        if (!o.keySet().isEmpty() && langs.containsAll(o.keySet())) return o.has(lang) ? o.get(lang) : o.entrySet().iterator().next().getValue();
        for (Map.Entry<String, JsonElement> en : o.entrySet()) c.add(en.getKey(), local(en.getValue(), lang));
        return c;
    }

    private int rate(String type, String id, JsonElement item) {
        JsonElement base = item.getAsJsonObject().get("thumb_rate");
        int sum = base == null || base.isJsonNull() ? 0 : base.getAsInt();
        synchronized (votes) {
            for (Map<String, String> v : votes)
                if (v.get("item_type").equals(type) && v.get("item_id").equals(id)) sum += Integer.parseInt(v.get("user_rate"));
        }
        return sum;
    }

    private JsonObject find(String list, String key, String value) {
        for (JsonElement e : data.getAsJsonArray(list))
            if (e.getAsJsonObject().has(key) && str(e, key).equals(value)) return e.getAsJsonObject();
        return null;
    }

    private static String str(JsonElement o, String key) {
        JsonElement v = o.getAsJsonObject().get(key);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    private static JsonObject err(int code, String description) {
        JsonObject o = new JsonObject();
        o.addProperty("error_code", code);
        o.addProperty("error_description", description);
        return o;
    }

    private static String md5(String s) throws Exception {
        StringBuilder b = new StringBuilder();
        for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))) b.append(String.format("%02x", x));
        return b.toString();
    }

    /** Query, urlencoded-form and multipart fields; a file part gives its file name and NAME_bytes its size. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        form(ex.getRequestURI().getRawQuery(), m);
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) form(new String(body, UTF_8), m);
        if (ct == null || !ct.startsWith("multipart/")) return m;
        String boundary = "--" + ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher n = NAME.matcher(h < 0 ? "" : part.substring(0, h)), f = FILE.matcher(h < 0 ? "" : part.substring(0, h));
            if (!n.find()) continue;
            String v = part.substring(h + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
            if (f.find()) {
                m.put(n.group(1), f.group(1));
                m.put(n.group(1) + "_bytes", String.valueOf(v.length()));
            } else {
                m.put(n.group(1), new String(v.getBytes(ISO_8859_1), UTF_8));
            }
        }
        return m;
    }

    private static void form(String s, Map<String, String> m) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            String[] p = kv.split("=", 2);
            m.put(URLDecoder.decode(p[0], UTF_8), p.length > 1 ? URLDecoder.decode(p[1], UTF_8) : "");
        }
    }

    private void json(HttpExchange ex, int status, JsonObject o) throws IOException {
        send(ex, status, "application/json; charset=utf-8", gson.toJson(o).replace("{base}", baseUrl()).getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) ex.getResponseBody().write(body);
    }
}
