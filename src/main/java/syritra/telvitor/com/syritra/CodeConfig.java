/*
 * Reads the code display settings (a kind and a maximum length) from private shared preferences
 * and uses them to choose and shorten the code shown for a group. generateCode reloads the
 * preferences on each call, so new values written to the same file apply at once. The preferences
 * helper is package-visible, so other classes can reach the same file. fetchConfig asks a Parse
 * cloud function for the configuration in the background and passes the reply to
 * CodeConfigCallback.
 */
package syritra.telvitor.com.syritra;

import android.content.Context;
import android.content.SharedPreferences;

import com.parse.ParseCloud;
import com.telvitor.groupmodel.ErrorCallback;
import com.telvitor.groupmodel.Group;

import java.util.Collections;

/**
 * Decides which group code is shown and how many characters of it.
 */
public class CodeConfig {
    public enum CodeType {
        SHORT,
        LONG,
    }

    private CodeType type;
    private int length;

    private CodeConfig(CodeType type, int length) {
        this.type = type;
        this.length = length;
    }

    /**
     * Any stored type other than "long", including a missing one, gives SHORT. A missing length
     * defaults to 6.
     */
    public static CodeConfig fromPreferences(Context context) {
        SharedPreferences preferences = preferences(context);
        String typeValue = preferences.getString("type", null);
        CodeType type;
        if (typeValue != null && typeValue.equals("long")) {
            type = CodeType.LONG;
        } else {
            type = CodeType.SHORT;
        }

        int length = preferences.getInt("length", 6);
        return new CodeConfig(type, length);
    }

    static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("syritra.telvitor.com.syritra.CodeConfig", Context.MODE_PRIVATE);
    }

    /**
     * Starts from the group code. It prefers the owner id when the type is LONG and that id is
     * non-empty, and otherwise the admin id when that is non-empty. So LONG with an empty owner id
     * still falls back to the admin id.
     */
    public static String generateCode(Context context, Group group) {
        String code = group.getCode();
        String longCode = group.getOwnerId();
        String shortCode = group.getAdminId();

        CodeConfig config = fromPreferences(context);
        int length = config.getLength();
        String result = code;
        if (config.getType() == CodeType.LONG && longCode != null && longCode.length() > 0) {
            result = longCode;
        } else if (shortCode != null && shortCode.length() > 0) {
            result = shortCode;
        }

        // The result is only ever shortened. With length 6, an admin id "abcdefgh" under SHORT
        // gives "abcdef", while a 4-character code is returned unchanged.
        if (result.length() > length) result = result.substring(0, length);
        return result;
    }

    public CodeType getType() {
        return type;
    }

    public int getLength() {
        return length;
    }

    /**
     * Runs asynchronously. The request names the device type as android, and the callback receives
     * the caller's ErrorCallback and context.
     */
    static public void fetchConfig(Context context, ErrorCallback callback) {
        ParseCloud.callFunctionInBackground(
                "getCodeConfig",
                Collections.singletonMap("deviceType", "android"),
                new CodeConfigCallback(callback, context));
    }
}
