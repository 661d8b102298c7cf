package com.lantenix.smartmeet.JsonParsing;

import org.json.JSONObject;

/**
 * Safe JSON reads for server responses whose fields may be missing or null.
 */
public class DefensiveClass {

    /** The value of key as text, or "" when the object or the key is missing or the value is null. */
    public static String optString(JSONObject object, String key) {
        if (object == null || key == null || object.isNull(key)) {
            return "";
        }
        return object.optString(key, "");
    }
}
