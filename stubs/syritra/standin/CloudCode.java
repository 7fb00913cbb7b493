/*
 * Part of the stand-in for the app's Parse server (see ParseServerStandIn): the backend's cloud
 * functions that the app calls, written from what their callers expect. It keeps the groups and
 * their codes, a currency rates table, the permanent alert text and the code configuration.
 */
package syritra.standin;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class CloudCode {
    /** The characters that the app's code input accepts. */
    private static final String CODE_CHARACTERS = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private static final String[] CODE_KEYS = {"shortCode", "extendedShortCode", "longCode"};
    /** The shortest code, and the shortest prefix of a code, that finds a group. */
    private static final int SHORT_CODE_LENGTH = 6;

    private final ObjectStore objects;
    private final SecureRandom random = new SecureRandom();
    /** Each group: objectId (equal to extendedShortCode, the app's sync key) and its three codes. */
    private final List<JSONObject> groups = new ArrayList<>();
    /** Units of each currency per euro. */
    final Map<String, Double> rates = new TreeMap<>();
    String alertText = "";
    String codeType = "short";
    int codeLength = SHORT_CODE_LENGTH;

    CloudCode(ObjectStore objects) {
        this.objects = objects;
        String[] table = {"AUD", "1.65", "BGN", "1.9558", "BRL", "5.9", "CAD", "1.47", "CHF", "0.95",
                "CNY", "7.8", "CZK", "25.1", "DKK", "7.46", "EUR", "1", "GBP", "0.85", "HKD", "8.45",
                "HUF", "395", "IDR", "17500", "ILS", "4.0", "INR", "90.5", "ISK", "150", "JPY", "162",
                "KRW", "1480", "MXN", "19.8", "MYR", "5.1", "NOK", "11.7", "NZD", "1.8", "PHP", "62.5",
                "PLN", "4.3", "RON", "4.97", "SEK", "11.5", "SGD", "1.46", "THB", "38.5", "TRY", "35.2",
                "USD", "1.08", "ZAR", "20.3"};
        for (int i = 0; i < table.length; i += 2) rates.put(table[i], Double.valueOf(table[i + 1]));
    }

    Object call(String name, JSONObject params) throws ParseError, JSONException {
        switch (name) {
            case "createGroup":
                return createGroup();
            case "joinGroupWithAnyCode":
                JSONObject group = findByCode(params.optString("code"));
                if (group == null) throw new ParseError(ParseError.SCRIPT_FAILED, "Access denied: invalid code");
                return new JSONObject(group.toString());
            case "fetchCodes":
                return codes(findById(params.optString("group")));
            case "findObjects":
                return findObjects(params);
            case "getCurrencyRates":
                return new JSONObject(rates);
            case "getPermanentAlert":
                return alertText;
            case "getCodeConfig":
                return new JSONObject().put("type", codeType).put("length", codeLength);
            default:
                throw new ParseError(ParseError.SCRIPT_FAILED, "Invalid function: \"" + name + "\"");
        }
    }

    private JSONObject createGroup() throws JSONException {
        String extendedShortCode = freshCode(10);
        JSONObject group = new JSONObject()
                .put("objectId", extendedShortCode)
                .put("shortCode", extendedShortCode.substring(0, SHORT_CODE_LENGTH))
                .put("extendedShortCode", extendedShortCode)
                .put("longCode", freshCode(16));
        groups.add(group);
        return new JSONObject()
                .put("code", group.getString("shortCode"))
                .put("extendedShortCode", extendedShortCode)
                .put("longCode", group.getString("longCode"))
                .put("objectId", extendedShortCode);
    }

    /** A random code whose first six characters start no code of any group. */
    private String freshCode(int length) {
        while (true) {
            StringBuilder code = new StringBuilder();
            for (int i = 0; i < length; i++) code.append(CODE_CHARACTERS.charAt(random.nextInt(CODE_CHARACTERS.length())));
            if (findByCode(code.substring(0, SHORT_CODE_LENGTH)) == null) return code.toString();
        }
    }

    /** The group any of whose codes is the given code or starts with it (six characters or more). */
    private JSONObject findByCode(String code) {
        if (code.length() < SHORT_CODE_LENGTH) return null;
        for (JSONObject group : groups) {
            for (String key : CODE_KEYS) {
                if (group.optString(key).startsWith(code)) return group;
            }
        }
        return null;
    }

    private JSONObject findById(String objectId) {
        for (JSONObject group : groups) {
            if (group.optString("objectId").equals(objectId)) return group;
        }
        return null;
    }

    private JSONObject codes(JSONObject group) throws ParseError, JSONException {
        if (group == null) throw new ParseError(ParseError.SCRIPT_FAILED, "Access denied: invalid group");
        JSONObject codes = new JSONObject();
        for (String key : CODE_KEYS) codes.put(key, group.getString(key));
        return codes;
    }

    /** {className, group, minDate, limit, skip} → {results, serverDate}; serverDate is read before the objects. */
    private JSONObject findObjects(JSONObject params) throws ParseError, JSONException {
        Instant serverDate = Instant.now();
        JSONObject minDate = params.optJSONObject("minDate");
        JSONObject result = new JSONObject().put("results", objects.groupObjects(
                params.getString("className"),
                params.getString("group"),
                minDate == null ? Instant.EPOCH : Instant.parse(minDate.getString("iso")),
                params.optInt("skip", 0),
                params.optInt("limit", 100)));
        return result.put("serverDate", new JSONObject().put("__type", "Date").put("iso", ParseServerStandIn.isoDate(serverDate)));
    }
}
