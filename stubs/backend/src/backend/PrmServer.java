// Stand-in for the PRM backend: the REST server the app calls, on loopback, answering from seed.json.
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public final class PrmServer {
    static final String PREFIX = "/services/apexrest/HC4M/mobile/prm/";
    static final int DEFAULT_PAGE_SIZE = 30;

    /** An answer other than success: status, errorCode and message of the error JSON. */
    static final class Fail extends RuntimeException {
        final int status;
        final String code;

        Fail(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    private final HttpServer server;
    private final ExecutorService pool;
    private final Store store;
    private final Activities activities;
    private final AtomicInteger answering = new AtomicInteger();
    private final Set<String> revoked = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());

    private PrmServer(int port, Path seed) throws IOException {
        store = new Store(seed);
        activities = new Activities(store);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "prm-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on 127.0.0.1 (port 0 = any free port) with stubs/backend/seed.json or the file named by -Dprm.seed. */
    public static PrmServer start(int port) {
        try {
            return new PrmServer(port, Paths.get(System.getProperty("prm.seed", "stubs/backend/seed.json")));
        } catch (IOException e) {
            throw new IllegalStateException("PRM server did not start", e);
        }
    }

    public String instanceUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** True while a request is being answered. */
    public boolean isAnswering() {
        return answering.get() > 0;
    }

    /** Later requests bearing this token are answered 401. */
    public void revokeToken(String token) {
        revoked.add(token);
    }

    public Store store() {
        return store;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        PrmServer s = new PrmServer(port, Paths.get(args.length > 1 ? args[1] : "stubs/backend/seed.json"));
        System.out.println("PRM backend stand-in listening at " + s.instanceUrl());
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        answering.incrementAndGet();
        try {
            String path = ex.getRequestURI().getRawPath();
            if (!path.startsWith(PREFIX)) notFound(ex);
            authorize(ex.getRequestHeaders().getFirst("Authorization"));
            List<String> p = new ArrayList<>();
            for (String seg : path.substring(PREFIX.length()).split("/")) if (!seg.isEmpty()) p.add(decode(seg));
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String method = ex.getRequestMethod().toUpperCase();
            JsonObject body = null;
            if (method.equals("POST") || method.equals("PUT") || method.equals("PATCH")) body = body(ex.getRequestBody());
            synchronized (store) {
                route(ex, method, p, q, body);
            }
        } catch (Fail f) {
            JsonObject e = new JsonObject();
            e.addProperty("errorCode", f.code);
            e.addProperty("message", f.getMessage());
            JsonArray a = new JsonArray();
            a.add(e);
            send(ex, f.status, a);
        } catch (RuntimeException e) {
            JsonObject o = new JsonObject();
            o.addProperty("errorCode", "UNKNOWN_EXCEPTION");
            o.addProperty("message", String.valueOf(e));
            JsonArray a = new JsonArray();
            a.add(o);
            send(ex, 500, a);
        } finally {
            ex.close();
            answering.decrementAndGet();
        }
    }

    /** Accepts "Bearer t" and the app's ": Bearer t" (its header name carries a colon). */
    private void authorize(String header) {
        String v = header == null ? "" : header.replaceFirst("^[:\\s]+", "");
        String token = v.startsWith("Bearer ") ? v.substring(7).trim() : "";
        // Any non-empty bearer token other than the literal text null is accepted unless
        // revokeToken has listed it, and no session store or expiry is consulted. Salesforce,
        // whose /services/apexrest/ path this server answers, instead rejects with 401
        // INVALID_SESSION_ID any session id it did not issue or that has expired.
        if (token.isEmpty() || token.equals("null")) throw new Fail(401, "INVALID_SESSION_ID", "Session expired or invalid");
        if (revoked.contains(token)) throw new Fail(401, "INVALID_SESSION_ID", "Session expired or invalid");
    }

    private static JsonObject body(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        try {
            JsonElement e = JsonParser.parseString(new String(b.toByteArray(), StandardCharsets.UTF_8));
            if (e.isJsonObject()) return e.getAsJsonObject();
        } catch (JsonSyntaxException ignored) {
            // answered below
        }
        throw new Fail(400, "JSON_PARSER_ERROR", "The request body must be a JSON object");
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int eq = pair.indexOf('=');
                q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
        return q;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange ex, int status, JsonElement json) throws IOException {
        byte[] out = new Gson().toJson(json).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.getResponseHeaders().set("Cache-Control", "no-cache, no-store"); // answers are live data
        // One request a connection: Ion closes a cancelled request's socket even after handing it
        // on to the next request, which then never completes.
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static void sendList(HttpExchange ex, List<JsonObject> rows) throws IOException {
        JsonArray a = new JsonArray();
        for (JsonObject o : rows) a.add(o);
        send(ex, 200, a);
    }

    /** One page of rows: 206 with an absolute "next" URL while rows remain, else 200. */
    private void page(HttpExchange ex, List<JsonObject> rows, Map<String, String> q) throws IOException {
        int offset = number(q.get("offset"), 0), size = number(q.get("pageSize"), DEFAULT_PAGE_SIZE);
        if (size <= 0) size = DEFAULT_PAGE_SIZE;
        offset = Math.max(0, offset);
        int end = Math.min(rows.size(), offset + size);
        List<JsonObject> slice = offset >= rows.size() ? Collections.<JsonObject>emptyList() : rows.subList(offset, end);
        if (end >= rows.size()) {
            sendList(ex, slice);
            return;
        }
        Map<String, String> next = new LinkedHashMap<>(q);
        next.put("offset", String.valueOf(end));
        next.put("pageSize", String.valueOf(size));
        StringBuilder url = new StringBuilder(host(ex)).append(ex.getRequestURI().getRawPath());
        char sep = '?';
        for (Map.Entry<String, String> e : next.entrySet()) {
            url.append(sep).append(encode(e.getKey())).append('=').append(encode(e.getValue()));
            sep = '&';
        }
        ex.getResponseHeaders().set("next", url.toString());
        JsonArray a = new JsonArray();
        for (JsonObject o : slice) a.add(o);
        send(ex, 206, a);
    }

    private String host(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Host");
        return h == null || h.isEmpty() ? instanceUrl() : "http://" + h;
    }

    private static int number(String v, int dflt) {
        try {
            return v == null || v.isEmpty() ? dflt : Integer.parseInt(v);
        } catch (NumberFormatException e) {
            throw new Fail(400, "INVALID_QUERY", "Not a number: " + v);
        }
    }

    private static ZoneId zone(HttpExchange ex) {
        String tz = ex.getRequestHeaders().getFirst("timezone");
        try {
            return tz == null ? ZoneId.systemDefault() : ZoneId.of(tz);
        } catch (RuntimeException e) {
            return ZoneId.systemDefault();
        }
    }

    // ---- routes ----

    private void route(HttpExchange ex, String method, List<String> p, Map<String, String> q, JsonObject body) throws IOException {
        String version = p.isEmpty() ? "" : p.get(0);
        List<String> r = p.subList(Math.min(1, p.size()), p.size());
        String head = r.isEmpty() ? "" : r.get(0);
        boolean get = method.equals("GET");
        if (version.equals("v1")) {
            if (get && head.equals("Providers")) providers(ex, r, q);
            else if (get && head.equals("Practices")) practices(ex, r, q);
            else if (get && head.equals("Specialties") && r.size() == 1) page(ex, reference("specialties", q), q);
            else if (get && head.equals("Specialties") && r.size() == 2) sendList(ex, Collections.singletonList(
                    store.specialtyJson(store.need("specialties", r.get(1), "Specialty"), false)));
            else if (get && head.equals("AreasOfExpertise") && r.size() == 1) page(ex, reference("areasOfExpertise", q), q);
            else if (head.equals("Territories")) territories(ex, method, r, q, body);
            else if (get && head.equals("Describes") && r.size() == 2 && Activities.TYPES.contains(r.get(1))) {
                send(ex, 200, activities.describes(r.get(1)));
            } else if (get && r.equals(Arrays.asList("Users", "myPermissions"))) send(ex, 200, activities.permissions());
            else if (get && head.equals("Users") && r.size() == 1) sendList(ex, users());
            else if (get && head.equals("Users") && r.size() == 2) sendList(ex, Collections.singletonList(
                    activities.userRef(Store.str(store.need("users", r.get(1), "User"), "id"))));
            else if (method.equals("POST") && r.equals(Collections.singletonList("Feedback"))) feedback(ex, body);
            else notFound(ex);
        } else if (version.equals("v2")) {
            String type = Activities.typeOfPath(head);
            if (type != null) activity(ex, method, type, r, q, body);
            else if (get && (head.equals("Providers") || head.equals("Practices") || head.equals("Territories")) && r.size() == 3) {
                String scope = head.equals("Providers") ? "provider" : head.equals("Practices") ? "practice" : "territory";
                store.need(head.toLowerCase(Locale.ROOT), r.get(1), Character.toUpperCase(scope.charAt(0)) + scope.substring(1));
                String t = Activities.typeOfPath(r.get(2));
                if (r.get(2).equals("Alerts")) send(ex, 200, activities.alerts(scope, r.get(1), zone(ex)));
                else if (scope.equals("territory") && r.get(2).equals("ProviderLocations")) sendList(ex, mappedLocations(r.get(1)));
                else if (t != null && !scope.equals("territory")) page(ex, activities.list(t, scope, r.get(1), q), q);
                else notFound(ex);
            } else if (get && r.equals(Arrays.asList("Alerts", "myAlerts"))) send(ex, 200, activities.alerts("my", null, zone(ex)));
            else if (head.equals("EmailNotification") && r.size() == 2 && (get || method.equals("POST"))) {
                String t = q.get("objectType");
                if (!Activities.TYPES.contains(t)) throw new Fail(400, "INVALID_TYPE", "objectType must be Call, Note, Task or Issue");
                send(ex, 200, get ? activities.emailDraft(t, r.get(1)) : activities.sendEmail(t, r.get(1), body));
            } else if (get && r.equals(Arrays.asList("Reference", "Search"))) page(ex, referenceSearch(q), q);
            else notFound(ex);
        } else {
            notFound(ex);
        }
    }

    private static void notFound(HttpExchange ex) {
        throw new Fail(404, "NOT_FOUND", "Could not find a match for " + ex.getRequestMethod() + " " + ex.getRequestURI().getPath());
    }

    private void providers(HttpExchange ex, List<String> r, Map<String, String> q) throws IOException {
        if (r.size() == 1) {
            page(ex, store.providers(q), q);
            return;
        }
        if (r.size() == 2 && r.get(1).equals("myRecent")) {
            List<JsonObject> rows = new ArrayList<>();
            for (String id : store.recentProviders) rows.add(store.providerJson(store.record("providers", id)));
            int limit = number(q.get("pageSize"), 0);
            sendList(ex, limit > 0 && limit < rows.size() ? rows.subList(0, limit) : rows);
            return;
        }
        JsonObject p = store.need("providers", r.get(1), "Provider");
        String sub = r.size() == 3 ? r.get(2) : r.size() == 2 ? "" : null;
        List<JsonObject> rows = new ArrayList<>();
        if ("".equals(sub)) {
            Store.remember(store.recentProviders, r.get(1));
            rows.add(store.providerJson(p));
        } else if ("Locations".equals(sub)) {
            String tid = q.get("territoryId");
            if (tid != null) store.need("territories", tid, "Territory");
            for (JsonElement e : store.providerLocations(p, tid)) rows.add(e.getAsJsonObject());
        } else if ("Specialties".equals(sub)) {
            for (String id : Store.ids(p.getAsJsonArray("specialties"))) rows.add(store.specialtyJson(store.record("specialties", id), rows.isEmpty()));
        } else if ("AreasOfExpertise".equals(sub)) {
            for (String id : Store.ids(p.getAsJsonArray("areasOfExpertise"))) rows.add(store.aoeJson(store.record("areasOfExpertise", id), rows.isEmpty()));
        } else if ("Territories".equals(sub)) {
            for (String id : store.territoriesOf(p)) rows.add(store.territoryJson(store.record("territories", id)));
        } else if ("Scores".equals(sub)) {
            for (JsonObject s : store.scores) if (r.get(1).equals(Store.str(s, "provider"))) rows.add(store.scoreJson(s));
        } else if ("Practices".equals(sub)) {
            for (JsonElement e : store.providerLocations(p, null)) {
                JsonObject pc = store.practiceJson(store.record("practices", Store.str(e.getAsJsonObject().getAsJsonObject("practice"), "id")));
                if (!rows.contains(pc)) rows.add(pc);
            }
        } else {
            notFound(ex);
        }
        sendList(ex, rows);
    }

    private void practices(HttpExchange ex, List<String> r, Map<String, String> q) throws IOException {
        if (r.size() == 1) {
            page(ex, store.practices(q), q);
        } else if (r.size() == 2 && r.get(1).equals("myRecent")) {
            List<JsonObject> rows = new ArrayList<>();
            for (String id : store.recentPractices) rows.add(store.practiceJson(store.record("practices", id)));
            sendList(ex, rows);
        } else if (r.size() == 2) {
            JsonObject p = store.need("practices", r.get(1), "Practice");
            Store.remember(store.recentPractices, r.get(1));
            sendList(ex, Collections.singletonList(store.practiceJson(p)));
        } else if (r.size() == 3 && r.get(2).equals("Locations")) {
            store.need("practices", r.get(1), "Practice");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonElement e : store.practiceLocations(r.get(1))) rows.add(e.getAsJsonObject());
            sendList(ex, rows);
        } else if (r.size() == 3 && r.get(2).equals("Providers")) {
            store.need("practices", r.get(1), "Practice");
            Map<String, String> f = new LinkedHashMap<>(q);
            f.put("practiceIds", r.get(1));
            page(ex, store.providers(f), q);
        } else {
            notFound(ex);
        }
    }

    private void territories(HttpExchange ex, String method, List<String> r, Map<String, String> q, JsonObject body) throws IOException {
        boolean get = method.equals("GET");
        if (get && (r.size() == 1 || (r.size() == 2 && (r.get(1).equals("myTerritories") || r.get(1).equals("Territories"))))) {
            boolean mine = r.size() == 2 && r.get(1).equals("myTerritories");
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject t : store.all("territories")) {
                String text = q.get("q");
                if ((!mine || store.visibleTerritory(t)) && (text == null || text.isEmpty() || Store.contains(Store.str(t, "name"), text))) {
                    rows.add(store.territoryJson(t));
                }
            }
            page(ex, Store.byName(rows), q);
        } else if (get && r.size() == 2) {
            sendList(ex, Collections.singletonList(store.territoryJson(store.need("territories", r.get(1), "Territory"))));
        } else if (method.equals("POST") && r.size() == 3 && r.get(2).equals("Providers")) {
            mapLocations(r.get(1), body);
            JsonObject ok = new JsonObject();
            ok.addProperty("status", 200);
            send(ex, 200, ok);
        } else {
            notFound(ex);
        }
    }

    /** Adds providerLocations and removes deletepls (plids) of each provider in the territory. */
    private void mapLocations(String territoryId, JsonObject body) {
        JsonObject t = store.need("territories", territoryId, "Territory");
        if (!store.visibleTerritory(t)) throw new Fail(403, "INSUFFICIENT_ACCESS", "You cannot change territory " + Store.str(t, "name"));
        JsonObject data = Activities.object(body, "data");
        if (!data.has("territoryInfo") || !data.get("territoryInfo").isJsonArray()) throw new Fail(400, "JSON_PARSER_ERROR", "territoryInfo must be a list");
        List<String[]> changes = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("territoryInfo")) {
            JsonObject info = e.getAsJsonObject();
            String providerId = Store.str(info, "providerId");
            Set<String> plids = new LinkedHashSet<>();
            for (JsonElement l : store.need("providers", providerId, "Provider").getAsJsonArray("locations")) plids.add(Store.str(l.getAsJsonObject(), "plid"));
            for (String key : new String[]{"providerLocations", "deletepls"}) {
                if (!info.has(key)) continue;
                for (JsonElement pl : info.getAsJsonArray(key)) {
                    if (!plids.contains(pl.getAsString())) throw new Fail(400, "INVALID_ID_FIELD", pl.getAsString() + " is not a location of provider " + providerId);
                    changes.add(new String[]{key, pl.getAsString()});
                }
            }
        }
        for (String[] c : changes) {
            if (c[0].equals("providerLocations")) store.mappings.add(territoryId + " " + c[1]);
            else store.mappings.remove(territoryId + " " + c[1]);
        }
    }

    /** The provider locations mapped into a territory. */
    private List<JsonObject> mappedLocations(String territoryId) {
        List<JsonObject> rows = new ArrayList<>();
        for (String id : store.providersIn(territoryId)) {
            for (JsonElement e : store.providerLocations(store.record("providers", id), territoryId)) {
                if (e.getAsJsonObject().get("territoryMapped").getAsBoolean()) rows.add(e.getAsJsonObject());
            }
        }
        return rows;
    }

    private List<JsonObject> reference(String kind, Map<String, String> q) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject o : store.all(kind)) {
            String text = q.get("q");
            if (text != null && !text.isEmpty() && !Store.contains(Store.str(o, "name"), text)) continue;
            rows.add(kind.equals("specialties") ? store.specialtyJson(o, false) : store.aoeJson(o, false));
        }
        return Store.byName(rows);
    }

    private List<JsonObject> referenceSearch(Map<String, String> q) {
        String objectName = q.get("objectName");
        if (objectName == null || objectName.isEmpty()) {
            List<JsonObject> rows = new ArrayList<>();
            for (String n : new String[]{"Provider", "Practice", "User"}) rows.addAll(store.named(Activities.kindOf(n), q.get("q")));
            return rows;
        }
        String kind = Activities.kindOf(objectName);
        if (kind == null) throw new Fail(400, "INVALID_TYPE", "Cannot search objectName " + objectName);
        return store.named(kind, q.get("q"));
    }

    private List<JsonObject> users() {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject u : store.all("users")) rows.add(activities.userRef(Store.str(u, "id")));
        return rows;
    }

    private void feedback(HttpExchange ex, JsonObject body) throws IOException {
        JsonObject data = Activities.object(body, "data");
        String comments = Store.str(data, "comments");
        if (comments == null || comments.trim().isEmpty()) throw new Fail(400, "REQUIRED_FIELD_MISSING", "Comments are required");
        JsonObject stored = new JsonObject();
        stored.addProperty("comments", comments);
        stored.addProperty("userId", store.userId);
        stored.addProperty("createdDate", Activities.ISO.format(Instant.now()));
        store.feedback.add(stored);
        JsonObject r = new JsonObject();
        r.addProperty("comments", comments);
        send(ex, 201, r);
    }

    private void activity(HttpExchange ex, String method, String type, List<String> r, Map<String, String> q, JsonObject body) throws IOException {
        JsonObject ok = new JsonObject();
        ok.addProperty("status", 200);
        if (r.size() == 1) {
            switch (method) {
                case "GET": send(ex, 200, activities.template(type, q)); return;
                case "POST": send(ex, 201, activities.create(type, body)); return;
                case "PATCH": activities.close(type, body); send(ex, 200, ok); return;
                case "DELETE": activities.delete(type, q); send(ex, 200, ok); return;
                default: break;
            }
        } else if (r.size() == 2 && r.get(1).equals("my" + type + "s") && method.equals("GET")) {
            page(ex, activities.list(type, "my", null, q), q);
            return;
        } else if (r.size() == 2 && method.equals("GET")) {
            sendList(ex, Collections.singletonList(activities.render(activities.find(type, r.get(1)))));
            return;
        } else if (r.size() == 2 && method.equals("PUT")) {
            send(ex, 200, activities.update(type, r.get(1), body));
            return;
        }
        notFound(ex);
    }
}
