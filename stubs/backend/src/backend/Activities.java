// Stand-in for the PRM backend: calls, notes, tasks and issues, driven by one field-definition table per type.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.Instant;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Serves calls, notes, tasks and issues from the Store's "activities" records, each shaped by that
 * type's field-definition table, which drives rendering, defaults, validation, picklist describes
 * and email text. The constructor runs once over the seeded records and turns numeric day offsets
 * (the created value and any date-typed field) into dates counted from now. Reads go through
 * render and fieldInfo, which turn a record's flat fields map into fieldsInfo entries. Update,
 * close and delete require the signed-in user to own or be assigned each target. Every change is
 * checked in full before the Store is touched: update works on a copy of the fields, and create,
 * close and delete vet every target first, so a rejected request leaves the records as they were.
 * Failures are thrown as PrmServer.Fail with an HTTP status and an error code.
 */
final class Activities {
    static final List<String> TYPES = Arrays.asList("Call", "Note", "Task", "Issue");
    /** Status option that closes a task or issue (the app sends a selected "Completed" as isClosed=true). */
    static final String CLOSED = "Completed";
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    static final DateTimeFormatter DATETIME_IN = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss[.SSS][XXX][XX]");
    static final DateTimeFormatter ISSUE_ALERT = DateTimeFormatter.ofPattern("MM/dd/yyyy hh:mm:ss a zzz", Locale.US);
    /** Zone abbreviations the app's date parser knows. */
    static final Set<String> ZONE_NAMES = new LinkedHashSet<>(Arrays.asList("UTC", "GMT", "EST", "EDT", "CST", "CDT", "MST", "MDT", "PST", "PDT"));
    static final Pattern EMAIL = Pattern.compile("[^@\\s;,]+@[^@\\s;,]+\\.[A-Za-z]{2,}");
    static final Set<String> LIST_PARAMS = new LinkedHashSet<>(Arrays.asList("q", "sort", "offset", "pageSize", "isClosed", "dueDate", "startDueDate", "endDueDate", "status"));

    private final Store s;

    Activities(Store store) {
        s = store;
        Instant now = Instant.now();
        LocalDate today = LocalDate.now();
        for (JsonObject a : s.all("activities")) {
            String created = ISO.format(now.plusSeconds(Math.round(a.remove("created").getAsDouble() * 86400)));
            a.addProperty("createdDate", created);
            a.addProperty("lastModifiedDate", created);
            a.addProperty("createdBy", Store.str(a, "owner"));
            a.addProperty("lastModifiedBy", Store.str(a, "owner"));
            JsonObject f = a.getAsJsonObject("fields");
            for (JsonElement d : defs(Store.str(a, "type"))) {
                String name = Store.str(d.getAsJsonObject(), "name"), type = Store.str(d.getAsJsonObject(), "type");
                JsonElement v = f.get(name);
                if (v != null && v.getAsJsonPrimitive().isNumber() && type.startsWith("date")) f.addProperty(name, relative(type, v.getAsDouble(), today, now));
            }
        }
    }

    /** A day offset from the seed as a date or date-time value. */
    static String relative(String fieldType, double days, LocalDate today, Instant now) {
        return "date".equals(fieldType) ? today.plusDays((long) days).toString() : ISO.format(now.plusSeconds(Math.round(days * 86400)));
    }

    static String typeOfPath(String plural) {
        for (String t : TYPES) if ((t + "s").equals(plural)) return t;
        return null;
    }

    JsonArray defs(String type) {
        return s.fields.getAsJsonArray(type);
    }

    JsonObject def(String type, String name) {
        for (JsonElement d : defs(type)) if (d.getAsJsonObject().get("name").getAsString().equalsIgnoreCase(name)) return d.getAsJsonObject();
        return null;
    }

    static String kindOf(String objectName) {
        if (objectName == null) return null;
        switch (objectName) {
            case "Provider": return "providers";
            case "Practice": return "practices";
            case "User": return "users";
            case "Territory": return "territories";
            case "Specialty": return "specialties";
            case "AreaOfExpertise": return "areasOfExpertise";
            default: return null;
        }
    }

    // ---- derived state ----

    static String field(JsonObject a, String name) {
        return Store.str(a.getAsJsonObject("fields"), name);
    }

    static boolean isClosed(JsonObject a) {
        return CLOSED.equals(field(a, "Status"));
    }

    String title(JsonObject a) {
        return field(a, "Subject");
    }

    String description(JsonObject a) {
        for (JsonElement d : defs(Store.str(a, "type"))) {
            if ("textarea".equals(Store.str(d.getAsJsonObject(), "type"))) return field(a, Store.str(d.getAsJsonObject(), "name"));
        }
        return null;
    }

    boolean mine(JsonObject a) {
        return s.userId.equals(Store.str(a, "owner")) || s.userId.equals(field(a, "AssignedToId"));
    }

    JsonObject userRef(String id) {
        JsonObject u = s.record("users", id);
        return u == null ? null : Store.copy(u, "id", "name", "organizationId", "organizationName");
    }

    JsonObject render(JsonObject a) {
        String type = Store.str(a, "type");
        JsonObject r = new JsonObject();
        r.addProperty("id", Store.str(a, "id"));
        r.addProperty("name", type);
        r.addProperty("label", type);
        r.addProperty("title", title(a));
        r.addProperty("description", description(a));
        r.addProperty("createdDate", Store.str(a, "createdDate"));
        r.addProperty("lastModifiedDate", Store.str(a, "lastModifiedDate"));
        r.add("owner", userRef(Store.str(a, "owner")));
        r.add("createdBy", userRef(Store.str(a, "createdBy")));
        r.add("lastModifiedBy", userRef(Store.str(a, "lastModifiedBy")));
        r.addProperty("isClosed", isClosed(a));
        r.addProperty("flag", "High".equals(field(a, "Priority")));
        r.addProperty("isEscalated", "true".equals(field(a, "IsEscalated")) || "Escalated".equals(field(a, "Status")));
        r.addProperty("isReadOnly", !mine(a));
        if (field(a, "ProviderId") != null) {
            r.addProperty("parentType", "Provider");
            r.addProperty("parentName", s.displayName("providers", field(a, "ProviderId")));
        } else if (field(a, "PracticeId") != null) {
            r.addProperty("parentType", "Practice");
            r.addProperty("parentName", s.displayName("practices", field(a, "PracticeId")));
        }
        JsonArray fi = new JsonArray();
        for (JsonElement d : defs(type)) fi.add(fieldInfo(type, d.getAsJsonObject(), field(a, Store.str(d.getAsJsonObject(), "name")), false));
        r.add("fieldsInfo", fi);
        return r;
    }

    String defaultValue(JsonObject d) {
        JsonElement v = d.get("default");
        if (v == null) return null;
        return v.getAsJsonPrimitive().isNumber() ? relative(Store.str(d, "type"), v.getAsDouble(), LocalDate.now(), Instant.now()) : v.getAsString();
    }

    JsonObject fieldInfo(String activityType, JsonObject d, String value, boolean readOnly) {
        String type = Store.str(d, "type");
        JsonObject r = Store.copy(d, "name", "label");
        r.addProperty("fieldType", type);
        r.addProperty("value", value == null && "boolean".equals(type) ? "false" : value); // a checkbox is never unset
        r.addProperty("defaultValue", defaultValue(d));
        r.addProperty("isRequired", d.has("required") && d.get("required").getAsBoolean());
        r.addProperty("isReadOnly", readOnly);
        boolean dependent = d.has("controllingField");
        r.addProperty("isDependentPicklist", dependent);
        if (dependent) {
            JsonObject c = def(activityType, Store.str(d, "controllingField"));
            r.addProperty("controllingFieldName", Store.str(d, "controllingField"));
            r.addProperty("controllingFieldLabel", Store.str(c, "label"));
            r.add("dependentListOptions", d.get("dependentOptions").deepCopy());
        }
        List<String> options = options(d);
        if (options != null) {
            JsonArray o = new JsonArray();
            for (String x : options) o.add(x);
            r.add("options", o);
        }
        if ("reference".equals(type)) {
            String obj = Store.str(d, "parentObject");
            r.addProperty("parentObject", obj);
            r.addProperty("parentType", obj);
            if (value != null) {
                r.addProperty("parentId", value);
                r.addProperty("parentName", s.displayName(kindOf(obj), value));
            }
        }
        return r;
    }

    /** Allowed values of a picklist (all dependent values for a dependent one), else null. */
    static List<String> options(JsonObject d) {
        List<String> r = new ArrayList<>();
        if (d.has("options")) for (JsonElement e : d.getAsJsonArray("options")) r.add(e.getAsString());
        if (d.has("dependentOptions")) {
            for (Map.Entry<String, JsonElement> e : d.getAsJsonObject("dependentOptions").entrySet()) {
                for (JsonElement x : e.getValue().getAsJsonArray()) if (!r.contains(x.getAsString())) r.add(x.getAsString());
            }
        }
        return r.isEmpty() ? null : r;
    }

    // ---- templates and describes ----

    /** A blank activity of the type, defaults filled, the host's reference set and fixed. */
    JsonArray template(String type, Map<String, String> q) {
        JsonObject r = new JsonObject();
        r.addProperty("name", type);
        r.addProperty("label", "New " + type);
        r.addProperty("isReadOnly", false);
        r.addProperty("isClosed", false);
        r.add("owner", userRef(s.userId));
        JsonArray fi = new JsonArray();
        for (JsonElement e : defs(type)) {
            JsonObject d = e.getAsJsonObject();
            String name = Store.str(d, "name");
            String host = q.get(name);
            if (host != null) s.need(kindOf(Store.str(d, "parentObject")), host, Store.str(d, "parentObject"));
            fi.add(fieldInfo(type, d, host != null ? host : defaultValue(d), host != null));
        }
        r.add("fieldsInfo", fi);
        JsonArray a = new JsonArray();
        a.add(r);
        return a;
    }

    /** {"task":{"status":[{value,label,isDefault}],...}} from the type's independent picklists. */
    JsonObject describes(String type) {
        JsonObject inner = new JsonObject();
        for (JsonElement e : defs(type)) {
            JsonObject d = e.getAsJsonObject();
            if (!"picklist".equals(Store.str(d, "type")) || d.has("controllingField")) continue;
            JsonArray items = new JsonArray();
            for (JsonElement o : d.getAsJsonArray("options")) {
                JsonObject it = new JsonObject();
                it.add("value", o);
                it.add("label", o);
                it.addProperty("isDefault", o.getAsString().equals(Store.str(d, "default")));
                items.add(it);
            }
            inner.add(Store.str(d, "name").toLowerCase(Locale.ROOT), items);
        }
        JsonObject r = new JsonObject();
        r.add(type.toLowerCase(Locale.ROOT), inner);
        return r;
    }

    JsonObject permissions() {
        JsonObject r = new JsonObject();
        for (String t : TYPES) {
            JsonObject p = new JsonObject();
            p.addProperty("objectName", t);
            p.addProperty("isDeletable", s.permissions.has(t) && s.permissions.get(t).getAsBoolean());
            r.add(t, p);
        }
        return r;
    }

    // ---- lists ----

    /** Activities of a type in scope ("my", "provider", "practice", "territory") filtered and sorted per the query. */
    List<JsonObject> list(String type, String scope, String scopeId, Map<String, String> q) {
        List<JsonObject> r = new ArrayList<>();
        boolean wantClosed = "true".equalsIgnoreCase(q.get("isClosed"));
        List<String> statuses = Store.values(q, "status");
        String text = q.get("q");
        for (JsonObject a : s.all("activities")) {
            if (!type.equals(Store.str(a, "type")) || !inScope(a, scope, scopeId)) continue;
            boolean closed = isClosed(a);
            boolean statusOk = statuses == null ? closed == wantClosed
                    : wantClosed ? closed || matches(field(a, "Status"), statuses) : !closed && matches(field(a, "Status"), statuses);
            if (!statusOk) continue;
            if (text != null && !text.isEmpty() && !Store.contains(title(a), text) && !Store.contains(description(a), text)) continue;
            if (!dueOk(field(a, "DueDate"), q)) continue;
            boolean ok = true;
            for (Map.Entry<String, String> e : q.entrySet()) {
                if (LIST_PARAMS.contains(e.getKey()) || def(type, e.getKey()) == null) continue;
                List<String> want = Store.values(q, e.getKey());
                if (want != null && !matches(field(a, Store.str(def(type, e.getKey()), "name")), want)) ok = false;
            }
            if (ok) r.add(render(a));
        }
        sort(r, q.containsKey("sort") ? q.get("sort") : "-createdDate");
        return r;
    }

    boolean inScope(JsonObject a, String scope, String id) {
        switch (scope) {
            case "my": return mine(a);
            case "provider": return id.equals(field(a, "ProviderId"));
            case "practice": return id.equals(field(a, "PracticeId"));
            case "territory": return s.providersIn(id).contains(field(a, "ProviderId"));
            default: return false;
        }
    }

    /** Any of a (possibly ;-joined multi-pick) value's parts equals one of want, ignoring case. */
    static boolean matches(String value, List<String> want) {
        if (value == null) return false;
        for (String v : value.split(";")) for (String w : want) if (v.trim().equalsIgnoreCase(w)) return true;
        return false;
    }

    static boolean dueOk(String due, Map<String, String> q) {
        String on = q.get("dueDate"), from = q.get("startDueDate"), to = q.get("endDueDate");
        if (on == null && from == null && to == null) return true;
        if (due == null) return false;
        try {
            LocalDate d = LocalDate.parse(due);
            return (on == null || d.equals(LocalDate.parse(on))) && (from == null || !d.isBefore(LocalDate.parse(from)))
                    && (to == null || !d.isAfter(LocalDate.parse(to)));
        } catch (RuntimeException e) {
            throw new PrmServer.Fail(400, "INVALID_QUERY_FILTER_OPERATOR", "Due dates must be yyyy-MM-dd");
        }
    }

    /** sort=[-]key where key is an activity attribute or a field name; missing values last. */
    static void sort(List<JsonObject> rows, String sort) {
        boolean desc = sort.startsWith("-");
        String key = desc ? sort.substring(1) : sort;
        Comparator<String> order = desc ? Comparator.<String>reverseOrder() : Comparator.<String>naturalOrder();
        rows.sort(Comparator.comparing((JsonObject o) -> sortValue(o, key), Comparator.nullsLast(order)));
    }

    static String sortValue(JsonObject o, String key) {
        if (o.has(key) && o.get(key).isJsonPrimitive()) return o.get(key).getAsString();
        for (JsonElement f : o.getAsJsonArray("fieldsInfo")) {
            JsonObject fo = f.getAsJsonObject();
            if (key.equalsIgnoreCase(Store.str(fo, "name"))) return Store.str(fo, "value");
        }
        return null;
    }

    // ---- changes ----

    /** Create one activity, or one per provider id for a territory host; returns the first. */
    JsonObject create(String type, JsonObject body) {
        JsonObject data = object(body, "data");
        String objectType = body.has("objectType") && !body.get("objectType").isJsonNull() ? body.get("objectType").getAsString() : "";
        List<String> hostIds = new ArrayList<>();
        if (body.has("ids") && body.get("ids").isJsonArray()) for (JsonElement e : body.getAsJsonArray("ids")) hostIds.add(e.getAsString());
        String hostField = objectType.equalsIgnoreCase("provider") ? "ProviderId" : objectType.equalsIgnoreCase("practice") ? "PracticeId" : null;
        if (hostField != null && hostIds.isEmpty()) throw new PrmServer.Fail(400, "REQUIRED_FIELD_MISSING", "ids are required for objectType " + objectType);
        if (hostField == null) hostIds.add(null);
        List<JsonObject> made = new ArrayList<>();
        for (String hostId : hostIds) {
            JsonObject f = new JsonObject();
            for (JsonElement d : defs(type)) {
                String v = defaultValue(d.getAsJsonObject());
                if (v != null) f.addProperty(Store.str(d.getAsJsonObject(), "name"), v);
            }
            merge(type, f, data);
            if (hostId != null) f.addProperty(hostField, hostId);
            validate(type, f);
            made.add(f);
        }
        JsonObject first = null;
        String now = ISO.format(Instant.now());
        for (JsonObject f : made) {
            JsonObject a = new JsonObject();
            a.addProperty("id", newId(type));
            a.addProperty("type", type);
            a.addProperty("owner", s.userId);
            a.addProperty("createdBy", s.userId);
            a.addProperty("lastModifiedBy", s.userId);
            a.addProperty("createdDate", now);
            a.addProperty("lastModifiedDate", now);
            a.add("fields", f);
            s.records.get("activities").put(Store.str(a, "id"), a);
            if (first == null) first = a;
        }
        return render(first);
    }

    /** Merge the posted fields into the activity. */
    JsonObject update(String type, String id, JsonObject body) {
        JsonObject a = find(type, id);
        writable(a, "edit");
        JsonObject f = a.getAsJsonObject("fields").deepCopy();
        merge(type, f, object(body, "data"));
        if (body.has("ids") && body.getAsJsonArray("ids").size() > 0) f.addProperty("ProviderId", body.getAsJsonArray("ids").get(0).getAsString());
        validate(type, f);
        a.add("fields", f);
        a.addProperty("lastModifiedBy", s.userId);
        a.addProperty("lastModifiedDate", ISO.format(Instant.now()));
        return render(a);
    }

    /** Close tasks or issues by id. */
    void close(String type, JsonObject body) {
        if (def(type, "Status") == null || !options(def(type, "Status")).contains(CLOSED)) {
            throw new PrmServer.Fail(400, "INVALID_OPERATION", type + "s cannot be closed");
        }
        List<JsonObject> targets = new ArrayList<>();
        if (!body.has("data") || !body.get("data").isJsonArray()) throw new PrmServer.Fail(400, "JSON_PARSER_ERROR", "data must be a list of ids");
        for (JsonElement e : body.getAsJsonArray("data")) targets.add(writable(find(type, e.getAsString()), "close"));
        String now = ISO.format(Instant.now());
        for (JsonObject a : targets) {
            a.getAsJsonObject("fields").addProperty("Status", CLOSED);
            a.addProperty("lastModifiedBy", s.userId);
            a.addProperty("lastModifiedDate", now);
        }
    }

    /** Delete by ;-joined ids, as the type's permission allows. */
    void delete(String type, Map<String, String> q) {
        if (!permissions().getAsJsonObject(type).get("isDeletable").getAsBoolean()) {
            throw new PrmServer.Fail(403, "INSUFFICIENT_ACCESS", type + "s cannot be deleted");
        }
        List<String> ids = Store.values(q, "ids");
        if (ids == null) throw new PrmServer.Fail(400, "REQUIRED_FIELD_MISSING", "ids are required");
        for (String id : ids) writable(find(type, id), "delete");
        for (String id : ids) s.records.get("activities").remove(id);
    }

    JsonObject find(String type, String id) {
        JsonObject a = s.record("activities", id);
        if (a == null || !type.equals(Store.str(a, "type"))) throw new PrmServer.Fail(404, "NOT_FOUND", type + " " + id + " was not found");
        return a;
    }

    JsonObject writable(JsonObject a, String action) {
        if (!mine(a)) {
            throw new PrmServer.Fail(403, "INSUFFICIENT_ACCESS", "Only the owner or assignee can " + action + " this " + Store.str(a, "type"));
        }
        return a;
    }

    String newId(String type) {
        String prefix = type.equals("Call") ? "cl" : type.equals("Note") ? "nt" : type.equals("Task") ? "tk" : "is";
        for (int n = 1; ; n++) {
            String id = String.format(Locale.ROOT, "%s%03d", prefix, n);
            if (s.record("activities", id) == null) return id;
        }
    }

    static JsonObject object(JsonObject body, String key) {
        if (!body.has(key) || !body.get(key).isJsonObject()) throw new PrmServer.Fail(400, "JSON_PARSER_ERROR", key + " must be an object");
        return body.getAsJsonObject(key);
    }

    /** Copies each fieldsInfo[].value into f by name; empty values clear the field. */
    void merge(String type, JsonObject f, JsonObject data) {
        if (!data.has("fieldsInfo")) return;
        for (JsonElement e : data.getAsJsonArray("fieldsInfo")) {
            JsonObject in = e.getAsJsonObject();
            JsonObject d = def(type, Store.str(in, "name"));
            if (d == null) throw new PrmServer.Fail(400, "INVALID_FIELD", "No such field on " + type + ": " + Store.str(in, "name"));
            String name = Store.str(d, "name");
            String v = Store.str(in, "value");
            if (v == null || v.trim().isEmpty()) f.remove(name);
            else f.addProperty(name, "date".equals(Store.str(d, "type")) ? day(v.trim()) : v.trim());
        }
    }

    /** The app sends a date as the ISO date-time of its local midnight; the day as written is kept. */
    static String day(String v) {
        try {
            return OffsetDateTime.from(DATETIME_IN.parse(v)).toLocalDate().toString();
        } catch (RuntimeException e) {
            return v;
        }
    }

    /** Checks every field against its definition; all problems in one 400. */
    void validate(String type, JsonObject f) {
        List<String> problems = new ArrayList<>();
        for (JsonElement e : defs(type)) {
            JsonObject d = e.getAsJsonObject();
            String name = Store.str(d, "name"), label = Store.str(d, "label"), v = Store.str(f, name);
            if (v == null) {
                if (d.has("required") && d.get("required").getAsBoolean()) problems.add(label + " is required");
                continue;
            }
            String bad = check(d, v, f);
            if (bad != null) problems.add(label + ": " + bad);
        }
        if (!problems.isEmpty()) throw new PrmServer.Fail(400, "FIELD_CUSTOM_VALIDATION_EXCEPTION", String.join("; ", problems));
    }

    String check(JsonObject d, String v, JsonObject f) {
        try {
            switch (Store.str(d, "type")) {
                case "picklist":
                    if (d.has("controllingField")) {
                        String c = Store.str(f, Store.str(d, "controllingField"));
                        JsonElement allowed = c == null ? null : d.getAsJsonObject("dependentOptions").get(c);
                        return allowed != null && allowed.getAsJsonArray().contains(new JsonPrimitive(v)) ? null : "'" + v + "' is not allowed for " + c;
                    }
                    return options(d).contains(v) ? null : "'" + v + "' is not one of " + options(d);
                case "multipicklist":
                    for (String part : v.split(";")) if (!options(d).contains(part.trim())) return "'" + part + "' is not one of " + options(d);
                    return null;
                case "reference":
                    return s.record(kindOf(Store.str(d, "parentObject")), v) != null ? null : "no " + Store.str(d, "parentObject") + " with id " + v;
                case "date":
                    LocalDate.parse(v);
                    return null;
                case "datetime":
                    DATETIME_IN.parse(v);
                    return null;
                case "boolean":
                    return v.equals("true") || v.equals("false") ? null : "must be true or false";
                case "integer":
                    Long.parseLong(v);
                    return null;
                case "double": case "currency": case "percent":
                    Double.parseDouble(v);
                    return null;
                case "email":
                    return EMAIL.matcher(v).matches() ? null : "'" + v + "' is not an email address";
                case "phone":
                    int digits = v.replaceAll("\\D", "").length();
                    return v.matches("[0-9+()\\-. ]+") && digits >= 10 && digits <= 15 ? null : "'" + v + "' is not a phone number";
                case "url":
                    return v.matches("(?i)https?://\\S+") ? null : "'" + v + "' is not a web address";
                default:
                    return null;
            }
        } catch (RuntimeException e) {
            return "'" + v + "' is not a valid " + Store.str(d, "type");
        }
    }

    // ---- alerts ----

    /** Open issues and open tasks due before today (in the given zone) within the scope. */
    JsonObject alerts(String scope, String id, ZoneId zone) {
        LocalDate today = Store.today(zone);
        JsonArray tasks = new JsonArray(), issues = new JsonArray();
        List<JsonObject> rows = s.all("activities");
        rows.sort(Comparator.comparing((JsonObject a) -> Store.str(a, "createdDate")).reversed());
        for (JsonObject a : rows) {
            if (isClosed(a) || !inScope(a, scope, id)) continue;
            String type = Store.str(a, "type"), due = field(a, "DueDate");
            if (type.equals("Task") && due != null && LocalDate.parse(due).isBefore(today)) {
                tasks.add(alert(a, due));
            } else if (type.equals("Issue")) {
                ZonedDateTime opened = Instant.from(ISO.parse(Store.str(a, "createdDate"))).atZone(zone);
                String date = ISSUE_ALERT.format(opened);
                if (!ZONE_NAMES.contains(date.substring(date.lastIndexOf(' ') + 1))) date = ISSUE_ALERT.format(opened.withZoneSameInstant(ZoneId.of("UTC")));
                issues.add(alert(a, date));
            }
        }
        JsonObject r = new JsonObject();
        r.add("overdueTasks", tasks);
        r.add("openIssues", issues);
        return r;
    }

    JsonObject alert(JsonObject a, String alertDate) {
        JsonObject r = render(a);
        r.addProperty("description", title(a));
        r.addProperty("alertDate", alertDate);
        return r;
    }

    // ---- email ----

    /** The email draft for an activity, addressed to its provider (or its practice). */
    JsonObject emailDraft(String type, String id) {
        JsonObject a = find(type, id);
        String providerId = field(a, "ProviderId"), practiceId = field(a, "PracticeId");
        JsonObject recipient = null;
        String recipientName = null;
        if (providerId != null) {
            JsonObject p = s.providerJson(s.need("providers", providerId, "Provider"));
            recipient = p.getAsJsonObject("primaryLocation");
            recipientName = Store.str(p, "name");
            if (practiceId == null && recipient != null) practiceId = Store.str(recipient.getAsJsonObject("practice"), "id");
        } else if (practiceId != null) {
            JsonObject p = s.practiceJson(s.need("practices", practiceId, "Practice"));
            recipient = p.getAsJsonObject("primaryLocation");
            recipientName = Store.str(p, "name");
        }
        JsonObject r = new JsonObject();
        r.addProperty("id", id);
        r.addProperty("providerId", providerId);
        r.addProperty("practiceId", practiceId);
        r.addProperty("providerName", recipientName);
        r.addProperty("objectLabel", type);
        r.addProperty("objectType", type);
        r.addProperty("subject", type + ": " + title(a));
        JsonArray to = new JsonArray();
        if (recipient != null && Store.str(recipient, "email") != null) to.add(Store.str(recipient, "email"));
        r.add("toAddresses", to);
        r.add("ccAddresses", new JsonArray());
        r.addProperty("comments", body(a));
        return r;
    }

    /** The draft's text: the description, then each filled-in detail field. */
    String body(JsonObject a) {
        StringBuilder b = new StringBuilder();
        if (description(a) != null) b.append(description(a)).append("\n\n");
        for (JsonElement e : defs(Store.str(a, "type"))) {
            JsonObject d = e.getAsJsonObject();
            String t = Store.str(d, "type"), v = field(a, Store.str(d, "name"));
            if (v == null || Arrays.asList("string", "textarea", "reference", "encryptedstring").contains(t)) continue;
            if (t.equals("boolean")) v = v.equals("true") ? "Yes" : "No";
            if (t.equals("multipicklist")) v = v.replace(";", ", ");
            if (t.equals("datetime")) v = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm").format(OffsetDateTime.from(DATETIME_IN.parse(v)));
            b.append(Store.str(d, "label")).append(": ").append(v).append('\n');
        }
        b.append("Sent by ").append(Store.str(userRef(s.userId), "name"));
        return b.toString();
    }

    /** Checks the recipients and records the email. */
    JsonObject sendEmail(String type, String id, JsonObject body) {
        JsonObject draft = emailDraft(type, id);
        JsonObject data = object(body, "data");
        JsonArray to = addresses(data, "toAddresses"), cc = addresses(data, "ccAddresses");
        if (to.size() + cc.size() == 0) throw new PrmServer.Fail(400, "NO_RECIPIENTS", "Add at least one To or CC address");
        for (JsonElement e : to) if (!EMAIL.matcher(e.getAsString()).matches()) throw badAddress(e);
        for (JsonElement e : cc) if (!EMAIL.matcher(e.getAsString()).matches()) throw badAddress(e);
        JsonObject r = draft.deepCopy();
        r.add("toAddresses", to);
        r.add("ccAddresses", cc);
        if (Store.str(data, "subject") != null) r.addProperty("subject", Store.str(data, "subject"));
        if (data.has("comments")) r.addProperty("comments", Store.str(data, "comments"));
        JsonObject sent = r.deepCopy();
        sent.addProperty("emailId", String.format(Locale.ROOT, "em%03d", s.outbox.size() + 1));
        sent.addProperty("from", Store.str(s.record("users", s.userId), "email"));
        sent.addProperty("sentDate", ISO.format(Instant.now()));
        s.outbox.add(sent);
        return r;
    }

    static PrmServer.Fail badAddress(JsonElement e) {
        return new PrmServer.Fail(400, "INVALID_EMAIL_ADDRESS", e.getAsString() + " is not a valid email address");
    }

    static JsonArray addresses(JsonObject data, String key) {
        JsonArray r = new JsonArray();
        if (data.has(key) && data.get(key).isJsonArray()) {
            for (JsonElement e : data.getAsJsonArray(key)) if (!e.isJsonNull() && !e.getAsString().trim().isEmpty()) r.add(e.getAsString().trim());
        }
        return r;
    }
}
