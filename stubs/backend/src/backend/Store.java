// Stand-in for the PRM backend: the data it serves, loaded from seed.json, and the JSON views of its records.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public final class Store {
    /** Kinds of record: users, practices, locations, specialties, areasOfExpertise, providers, territories, serviceLines, activities. */
    final Map<String, Map<String, JsonObject>> records = new LinkedHashMap<>();
    final List<JsonObject> scores = new ArrayList<>();
    /** Territory mappings, each "territoryId plid". */
    final Set<String> mappings = new LinkedHashSet<>();
    final JsonObject fields;
    final JsonObject permissions;
    final String userId;
    final LinkedList<String> recentProviders = new LinkedList<>();
    final LinkedList<String> recentPractices = new LinkedList<>();
    final List<JsonObject> outbox = new ArrayList<>();
    final List<JsonObject> feedback = new ArrayList<>();
    /** plid -> provider id. */
    final Map<String, String> plidProvider = new LinkedHashMap<>();

    Store(Path seedFile) throws IOException {
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8)).getAsJsonObject();
        userId = seed.get("signedInUser").getAsString();
        fields = seed.getAsJsonObject("fields");
        permissions = seed.getAsJsonObject("permissions");
        for (String kind : new String[]{"users", "practices", "locations", "specialties", "areasOfExpertise", "providers", "territories", "serviceLines", "activities"}) {
            Map<String, JsonObject> m = new LinkedHashMap<>();
            for (JsonElement e : seed.getAsJsonArray(kind)) m.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
            records.put(kind, m);
        }
        for (JsonElement e : seed.getAsJsonArray("scores")) scores.add(e.getAsJsonObject());
        for (JsonElement e : seed.getAsJsonArray("territoryMappings")) {
            mappings.add(e.getAsJsonArray().get(0).getAsString() + " " + e.getAsJsonArray().get(1).getAsString());
        }
        for (JsonObject p : all("providers")) {
            for (JsonElement l : p.getAsJsonArray("locations")) plidProvider.put(str(l.getAsJsonObject(), "plid"), str(p, "id"));
        }
    }

    // ---- read access for in-process callers ----

    /** The stored record of a kind (see {@link #records}), or null. Activities are kept as {id,type,owner,...,fields:{name:value}}. */
    public synchronized JsonObject record(String kind, String id) {
        Map<String, JsonObject> m = records.get(kind);
        return m == null || id == null ? null : m.get(id);
    }

    public synchronized List<JsonObject> sentEmails() {
        return new ArrayList<>(outbox);
    }

    public synchronized List<JsonObject> feedback() {
        return new ArrayList<>(feedback);
    }

    public synchronized boolean isMapped(String territoryId, String plid) {
        return mappings.contains(territoryId + " " + plid);
    }

    public String signedInUserId() {
        return userId;
    }

    // ---- helpers ----

    List<JsonObject> all(String kind) {
        return new ArrayList<>(records.get(kind).values());
    }

    JsonObject need(String kind, String id, String label) {
        JsonObject o = record(kind, id);
        if (o == null) throw new PrmServer.Fail(404, "NOT_FOUND", label + " " + id + " was not found");
        return o;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static boolean contains(String haystack, String q) {
        return haystack != null && haystack.toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT));
    }

    static JsonObject copy(JsonObject o, String... keys) {
        JsonObject r = new JsonObject();
        for (String k : keys) if (o.has(k)) r.add(k, o.get(k).deepCopy());
        return r;
    }

    static LocalDate today(ZoneId zone) {
        return ZonedDateTime.now(zone).toLocalDate();
    }

    // ---- views ----

    JsonObject practiceRef(String practiceId) {
        JsonObject p = record("practices", practiceId);
        return p == null ? null : copy(p, "id", "name", "type", "phone", "website");
    }

    /** A location as the app's ProviderLocation; entry is the provider's {id, plid, phone?, email?} or null for a practice location. */
    JsonObject locationJson(JsonObject loc, JsonObject entry, boolean primary, String territoryId) {
        JsonObject r = copy(loc, "id", "name", "website", "description", "fax", "phone", "email", "mailingAddress");
        r.add("billingAddress", (loc.has("billingAddress") ? loc.get("billingAddress") : loc.get("mailingAddress")).deepCopy());
        r.addProperty("isPrimary", primary);
        r.add("practice", practiceRef(str(loc, "practice")));
        if (entry != null) {
            r.addProperty("plid", str(entry, "plid"));
            if (entry.has("phone")) r.addProperty("phone", str(entry, "phone"));
            if (entry.has("email")) r.addProperty("email", str(entry, "email"));
            r.addProperty("territoryMapped", territoryId != null && mappings.contains(territoryId + " " + str(entry, "plid")));
        }
        return r;
    }

    JsonArray providerLocations(JsonObject provider, String territoryId) {
        JsonArray r = new JsonArray();
        JsonArray ls = provider.getAsJsonArray("locations");
        for (int i = 0; i < ls.size(); i++) {
            JsonObject e = ls.get(i).getAsJsonObject();
            r.add(locationJson(record("locations", str(e, "id")), e, i == 0, territoryId));
        }
        return r;
    }

    JsonArray practiceLocations(String practiceId) {
        JsonArray r = new JsonArray();
        for (JsonObject l : all("locations")) {
            if (practiceId.equals(str(l, "practice"))) r.add(locationJson(l, null, r.size() == 0, null));
        }
        return r;
    }

    static String providerName(JsonObject p) {
        String name = (p.has("salutation") ? str(p, "salutation") + " " : "") + str(p, "firstName") + " "
                + (p.has("middleName") ? str(p, "middleName") + " " : "") + str(p, "lastName");
        if (p.has("suffix")) name += " " + str(p, "suffix");
        if (!p.has("salutation") && p.has("professionalSuffix")) name += ", " + str(p, "professionalSuffix");
        return name;
    }

    String displayName(String kind, String id) {
        JsonObject o = record(kind, id);
        return o == null ? null : "providers".equals(kind) ? providerName(o) : str(o, "name");
    }

    JsonObject providerJson(JsonObject p) {
        JsonObject r = copy(p, "id", "title", "salutation", "firstName", "middleName", "lastName", "suffix", "professionalSuffix",
                "doNotCall", "emailOptOut", "faxOptOut", "department", "gender", "email", "mobile", "phone", "fax", "age", "type", "affiliation");
        r.addProperty("name", providerName(p));
        JsonArray aoes = p.getAsJsonArray("areasOfExpertise");
        if (aoes.size() > 0) r.addProperty("primaryAreaOfExpertise", displayName("areasOfExpertise", aoes.get(0).getAsString()));
        JsonArray ls = providerLocations(p, null);
        if (ls.size() > 0) r.add("primaryLocation", ls.get(0));
        return r;
    }

    JsonObject practiceJson(JsonObject p) {
        JsonObject r = copy(p, "id", "name", "phone", "affiliation", "isInNetwork", "doNotUpdateFromPrimaryLocation", "website", "type");
        JsonArray ls = practiceLocations(str(p, "id"));
        if (ls.size() > 0) {
            r.add("primaryLocation", ls.get(0));
            r.add("mailingAddress", ls.get(0).getAsJsonObject().get("mailingAddress").deepCopy());
        }
        if (p.has("parent")) r.add("parentPractice", practiceRef(str(p, "parent")));
        return r;
    }

    JsonObject territoryJson(JsonObject t) {
        JsonObject r = copy(t, "id", "name");
        r.addProperty("providersCount", providersIn(str(t, "id")).size());
        r.addProperty("isOwned", userId.equals(str(t, "owner")));
        return r;
    }

    boolean visibleTerritory(JsonObject t) {
        return userId.equals(str(t, "owner")) || (t.has("members") && ids(t.getAsJsonArray("members")).contains(userId));
    }

    Set<String> providersIn(String territoryId) {
        Set<String> r = new LinkedHashSet<>();
        for (String m : mappings) {
            String[] tp = m.split(" ");
            if (tp[0].equals(territoryId)) r.add(plidProvider.get(tp[1]));
        }
        return r;
    }

    Set<String> territoriesOf(JsonObject provider) {
        Set<String> r = new LinkedHashSet<>();
        for (JsonElement e : provider.getAsJsonArray("locations")) {
            String plid = str(e.getAsJsonObject(), "plid");
            for (String m : mappings) if (m.endsWith(" " + plid)) r.add(m.substring(0, m.indexOf(' ')));
        }
        return r;
    }

    JsonObject specialtyJson(JsonObject s, boolean primary) {
        JsonObject r = copy(s, "id", "name", "classification");
        r.addProperty("isPrimary", primary);
        return r;
    }

    JsonObject aoeJson(JsonObject a, boolean primary) {
        JsonObject r = copy(a, "id", "name", "code");
        r.addProperty("isPrimary", primary);
        return r;
    }

    /** Provider scores: volume and loyalty letters are computed from the claim counts. */
    JsonObject scoreJson(JsonObject s) {
        JsonObject r = copy(s, "id", "direction", "referralClaimCount", "referralCalculatedCount");
        JsonObject sl = record("serviceLines", str(s, "serviceLine"));
        r.addProperty("name", str(sl, "name"));
        r.add("serviceLine", copy(sl, "id", "name"));
        double claims = s.get("referralClaimCount").getAsDouble(), calc = s.get("referralCalculatedCount").getAsDouble();
        r.addProperty("referralVolumeScore", claims >= 20 ? "H" : claims >= 8 ? "M" : "L");
        double share = claims == 0 ? 0 : calc / claims;
        r.addProperty("referralLoyaltyScore", share >= 0.7 ? "H" : share >= 0.4 ? "M" : "L");
        return r;
    }

    static void remember(LinkedList<String> recents, String id) {
        recents.remove(id);
        recents.addFirst(id);
        while (recents.size() > 20) recents.removeLast();
    }

    // ---- searches ----

    /** Providers matching q and the filters (AND across keys, OR within a key). */
    List<JsonObject> providers(Map<String, String> q) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject p : all("providers")) {
            String text = q.get("q");
            if (text != null && !text.isEmpty() && !contains(providerName(p), text)) continue;
            if (!anyOf(q, "aoeIds", ids(p.getAsJsonArray("areasOfExpertise")))) continue;
            if (!anyOf(q, "specialtyIds", ids(p.getAsJsonArray("specialties")))) continue;
            if (!anyOf(q, "territoryIds", territoriesOf(p))) continue;
            Set<String> locIds = new LinkedHashSet<>(), practiceIds = new LinkedHashSet<>(), zips = new LinkedHashSet<>(),
                    cities = new LinkedHashSet<>(), states = new LinkedHashSet<>();
            for (JsonElement e : providerLocations(p, null)) {
                JsonObject l = e.getAsJsonObject();
                locIds.add(str(l, "id"));
                practiceIds.add(str(l.getAsJsonObject("practice"), "id"));
                for (String a : new String[]{"mailingAddress", "billingAddress"}) {
                    JsonObject ad = l.getAsJsonObject(a);
                    zips.add(str(ad, "postalCode"));
                    cities.add(str(ad, "city").toLowerCase(Locale.ROOT));
                    states.add(str(ad, "state").toLowerCase(Locale.ROOT));
                }
            }
            if (!anyOf(q, "locationIds", locIds) || !anyOf(q, "practiceIds", practiceIds) || !anyOf(q, "zipCode", zips)
                    || !anyOf(q, "mailingCity", cities) || !anyOf(q, "mailingState", states)) continue;
            r.add(providerJson(p));
        }
        r.sort(Comparator.comparing((JsonObject o) -> str(o, "lastName")).thenComparing(o -> str(o, "firstName")));
        return r;
    }

    List<JsonObject> practices(Map<String, String> q) {
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject p : all("practices")) {
            String text = q.get("q");
            if (text != null && !text.isEmpty() && !contains(str(p, "name"), text)) continue;
            Set<String> zips = new LinkedHashSet<>();
            for (JsonElement l : practiceLocations(str(p, "id"))) {
                zips.add(str(l.getAsJsonObject().getAsJsonObject("mailingAddress"), "postalCode"));
            }
            if (!anyOf(q, "zipCode", zips)) continue;
            r.add(practiceJson(p));
        }
        return byName(r);
    }

    /** Records of a kind whose name contains q, as id/name references (Reference/Search). */
    List<JsonObject> named(String kind, String text) {
        List<JsonObject> r = new ArrayList<>(), records = all(kind);
        if (kind.equals("providers")) records.sort(Comparator.comparing((JsonObject o) -> str(o, "lastName")).thenComparing(o -> str(o, "firstName")));
        for (JsonObject o : records) {
            String name = displayName(kind, str(o, "id"));
            if (text == null || text.isEmpty() || contains(name, text)) {
                JsonObject ref = new JsonObject();
                ref.addProperty("id", str(o, "id"));
                ref.addProperty("name", name);
                r.add(ref);
            }
        }
        return kind.equals("providers") ? r : byName(r);
    }

    static List<JsonObject> byName(List<JsonObject> rows) {
        rows.sort(Comparator.comparing((JsonObject o) -> str(o, "name")));
        return rows;
    }

    static Set<String> ids(JsonArray a) {
        Set<String> r = new LinkedHashSet<>();
        for (JsonElement e : a) r.add(e.getAsString());
        return r;
    }

    /** The ;-joined values of a filter, empties dropped; null when the filter is absent. */
    static List<String> values(Map<String, String> q, String key) {
        String v = q.get(key);
        if (v == null) return null;
        List<String> r = new ArrayList<>();
        for (String s : v.split(";")) if (!s.trim().isEmpty()) r.add(s.trim());
        return r.isEmpty() ? null : r;
    }

    /** True when the filter is absent or one of its values is in have (compared case-insensitively). */
    static boolean anyOf(Map<String, String> q, String key, Set<String> have) {
        List<String> want = values(q, key);
        if (want == null) return true;
        for (String w : want) {
            for (String h : have) if (h != null && h.equalsIgnoreCase(w)) return true;
        }
        return false;
    }
}
