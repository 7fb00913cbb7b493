/*
 * Part of the stand-in for the app's Parse server (see ParseServerStandIn): the objects of every
 * class, kept in memory in the Parse wire encoding, with server-set objectId, createdAt and
 * updatedAt. It serves the REST routes classes/<Class>[/<id>]: create (an upsert by class, group
 * and GlobalId, so that a re-upload doesn't duplicate), update with the operations the SDK sends,
 * fetch, delete and queries with equality constraints; and the group's objects for findObjects.
 */
package syritra.standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ObjectStore {
    /** Per class, objects by objectId in creation order: a stable order for paging. */
    private final Map<String, Map<String, JSONObject>> classes = new HashMap<>();

    /**
     * Neither ACLs nor class-level permissions are checked here or in queries: every caller may
     * read, change and delete every object, where Parse Server enforces both.
     */
    Object handle(String method, String path, JSONObject body) throws ParseError, JSONException {
        int slash = path.indexOf('/');
        String className = slash < 0 ? path : path.substring(0, slash);
        String id = slash < 0 ? null : path.substring(slash + 1);
        if (id == null && method.equals("POST")) return create(className, body);
        if (id == null && method.equals("GET")) return query(className, body);
        if (id == null) throw new ParseError(ParseError.INVALID_QUERY, method + " needs an objectId");
        JSONObject object = table(className).get(id);
        if (object == null) throw new ParseError(ParseError.OBJECT_NOT_FOUND, "Object not found.");
        switch (method) {
            case "GET":
                return new JSONObject(object.toString());
            case "PUT":
                apply(object, body);
                return new JSONObject().put("updatedAt", object.getString("updatedAt"));
            case "DELETE":
                table(className).remove(id);
                return new JSONObject();
            default:
                throw new ParseError(ParseError.INVALID_QUERY, "Unsupported method " + method);
        }
    }

    private JSONObject create(String className, JSONObject body) throws ParseError, JSONException {
        JSONObject object = findByGlobalId(className, pointerId(body.opt("group")), body.optString("GlobalId", null));
        if (object == null) {
            String now = ParseServerStandIn.isoDate(Instant.now());
            object = new JSONObject().put("objectId", ParseServerStandIn.newId()).put("createdAt", now);
            table(className).put(object.getString("objectId"), object);
        }
        apply(object, body);
        // The answer carries updatedAt too, where Parse Server answers a create with objectId and
        // createdAt only.
        return new JSONObject()
                .put("objectId", object.getString("objectId"))
                .put("createdAt", object.getString("createdAt"))
                .put("updatedAt", object.getString("updatedAt"));
    }

    private JSONObject findByGlobalId(String className, String group, String globalId) {
        if (group == null || globalId == null) return null;
        for (JSONObject object : table(className).values()) {
            if (globalId.equals(object.optString("GlobalId", null)) && group.equals(pointerId(object.opt("group")))) {
                return object;
            }
        }
        return null;
    }

    /** Applies the fields and operations of a save body, and stamps updatedAt. */
    private void apply(JSONObject object, JSONObject body) throws ParseError, JSONException {
        for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
            String key = keys.next();
            if (key.equals("objectId") || key.equals("createdAt") || key.equals("updatedAt")) continue;
            Object value = body.get(key);
            String op = value instanceof JSONObject ? ((JSONObject) value).optString("__op", null) : null;
            if (op == null) {
                // Values are stored as sent, with no schema kept, so a field may change type from
                // one save to the next, which Parse Server refuses with code 111.
                object.put(key, value);
            } else if (op.equals("Delete")) {
                object.remove(key);
            } else if (op.equals("Increment")) {
                object.put(key, object.optDouble(key, 0) + ((JSONObject) value).getDouble("amount"));
            } else if (op.equals("Add") || op.equals("AddUnique") || op.equals("Remove")) {
                JSONArray current = object.optJSONArray(key);
                JSONArray result = new JSONArray();
                JSONArray given = ((JSONObject) value).getJSONArray("objects");
                for (int i = 0; current != null && i < current.length(); i++) {
                    if (!(op.equals("Remove") && contains(given, current.get(i)))) result.put(current.get(i));
                }
                for (int i = 0; !op.equals("Remove") && i < given.length(); i++) {
                    if (op.equals("Add") || !contains(result, given.get(i))) result.put(given.get(i));
                }
                object.put(key, result);
            } else {
                // AddRelation, RemoveRelation and Batch, which Parse Server applies, end here with
                // code 107.
                throw new ParseError(ParseError.INVALID_JSON, "Unsupported operation " + op);
            }
        }
        object.put("updatedAt", ParseServerStandIn.isoDate(Instant.now()));
    }

    /** A query: {where: JSON string of equality constraints, limit, skip, count}. */
    private JSONObject query(String className, JSONObject body) throws ParseError, JSONException {
        Object whereValue = body.opt("where");
        JSONObject where = whereValue instanceof String ? new JSONObject((String) whereValue)
                : whereValue instanceof JSONObject ? (JSONObject) whereValue : new JSONObject();
        List<JSONObject> matches = new ArrayList<>();
        for (JSONObject object : table(className).values()) {
            if (matches(object, where)) matches.add(object);
        }
        // Order, keys and include are ignored, unlike Parse Server: results come in creation order
        // with every field, and pointers are not expanded.
        JSONObject result = new JSONObject().put("results", page(matches, body.optInt("skip", 0), body.optInt("limit", 100), null));
        if (body.optInt("count", 0) == 1) result.put("count", matches.size());
        return result;
    }

    private boolean matches(JSONObject object, JSONObject where) throws ParseError, JSONException {
        for (Iterator<String> keys = where.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object expected = where.get(key);
            if (expected instanceof JSONObject && !((JSONObject) expected).has("__type")) {
                throw new ParseError(ParseError.INVALID_QUERY, "The stand-in takes equality constraints only: " + key);
            }
            if (!same(object.opt(key), expected)) return false;
        }
        return true;
    }

    /** findObjects: the group's objects of a class updated at or after minDate, soft-deleted ones included. */
    JSONArray groupObjects(String className, String group, Instant minDate, int skip, int limit) throws JSONException {
        List<JSONObject> matches = new ArrayList<>();
        for (JSONObject object : table(className).values()) {
            if (group.equals(pointerId(object.opt("group")))
                    && !Instant.parse(object.getString("updatedAt")).isBefore(minDate)) {
                matches.add(object);
            }
        }
        return page(matches, skip, limit, className);
    }

    /** Copies of one page; with a class name, each is encoded as a cloud function returns objects. */
    private JSONArray page(List<JSONObject> objects, int skip, int limit, String className) throws JSONException {
        JSONArray page = new JSONArray();
        for (int i = Math.max(skip, 0); i < objects.size() && page.length() < limit; i++) {
            JSONObject copy = new JSONObject(objects.get(i).toString());
            if (className != null) copy.put("__type", "Object").put("className", className);
            page.put(copy);
        }
        return page;
    }

    private Map<String, JSONObject> table(String className) {
        Map<String, JSONObject> table = classes.get(className);
        if (table == null) {
            table = new LinkedHashMap<>();
            classes.put(className, table);
        }
        return table;
    }

    private static String pointerId(Object value) {
        return value instanceof JSONObject ? ((JSONObject) value).optString("objectId", null) : null;
    }

    private static boolean contains(JSONArray array, Object value) {
        for (int i = 0; i < array.length(); i++) {
            if (same(array.opt(i), value)) return true;
        }
        return false;
    }

    /** Equal values in the wire encoding: numbers by value, pointers by class and id, others by their JSON text. */
    private static boolean same(Object a, Object b) {
        if (a == null || b == null) return a == b;
        if (a instanceof Number && b instanceof Number) return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        if (pointerId(a) != null && "Pointer".equals(((JSONObject) a).optString("__type"))) {
            return pointerId(a).equals(pointerId(b)) && ((JSONObject) a).optString("className").equals(((JSONObject) b).optString("className"));
        }
        return a.toString().equals(b.toString());
    }
}
