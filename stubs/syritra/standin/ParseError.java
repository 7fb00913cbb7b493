/*
 * Part of the stand-in for the app's Parse server (see ParseServerStandIn): an error that the
 * stand-in answers as Parse does, {"code": n, "error": message} with HTTP 404 for a missing object,
 * 403 for a forbidden operation and 400 otherwise (never 401 or 5xx: the Parse SDK would retry or
 * fail outside ParseException).
 */
package syritra.standin;

import org.json.JSONException;
import org.json.JSONObject;

final class ParseError extends Exception {
    static final int OBJECT_NOT_FOUND = 101;
    static final int INVALID_QUERY = 102;
    static final int INVALID_JSON = 107;
    static final int OPERATION_FORBIDDEN = 119;
    static final int SCRIPT_FAILED = 141;
    static final int INVALID_SESSION_TOKEN = 209;

    final int code;

    ParseError(int code, String message) {
        super(message);
        this.code = code;
    }

    int status() {
        return code == OBJECT_NOT_FOUND ? 404 : code == OPERATION_FORBIDDEN ? 403 : 400;
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("code", code).put("error", getMessage());
    }
}
