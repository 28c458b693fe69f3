/*
 * Reads typed values from an org.json JSONObject by key and returns a fallback instead of
 * throwing. A missing key, a JSON null, or a value that cannot be converted yields 0 or false for
 * scalars and null for arrays and lists, and errors are only logged. The methods are independent
 * of each other and keep no state.
 */
package com.garbelix.operations.migrate.utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonParserUtils {

    private static final String TAG = "JsonParserUtils";

    public static int getIntFromJSON(JSONObject object, String key) {
        int value = 0;
        try {
            // isNull is true both for a key that is absent and for one mapped to JSON null.
            if (object.isNull(key)) {
                return value;
            }
            // getInt also accepts a numeric string, so "12" gives 12; a non-numeric value throws
            // and 0 comes back.
            value = object.getInt(key);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        return value;
    }

    public static int[] getIntArrayFromJson(JSONObject object, String key) {
        int[] result = null;
        try {
            if (object.isNull(key)) {
                return null;
            }
            JSONArray array = object.getJSONArray(key);
            int size = array.length();
            int index = 0;
            // An empty array gives null, the same as a missing key, not a zero-length array.
            if (size > 0) {
                result = new int[size];
                for (int i = 0; i < size; i++) {
                    // The array is assigned before the loop, so an element that fails to convert
                    // returns a partly filled array: [1,"x",3] comes back as {1, 0, 0}.
                    result[index++] = array.getInt(i);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        return result;
    }

    public static String[] getStringArrayFromJson(JSONObject object, String key) {
        String[] result = null;
        try {
            if (object.isNull(key)) {
                return null;
            }
            JSONArray array = object.getJSONArray(key);
            int size = array.length();
            int index = 0;
            if (size > 0) {
                result = new String[size];
                for (int i = 0; i < size; i++) {
                    // Numbers and booleans in the array are turned into their text form, so [5,
                    // true] gives {"5", "true"}.
                    result[index++] = array.getString(i);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        return result;
    }

    public static List<String> getStringListFromJson(JSONObject object, String key) {
        List<String> result = null;
        try {
            if (object.isNull(key)) {
                return null;
            }
            JSONArray array = object.getJSONArray(key);
            int size = array.length();
            if (size > 0) {
                result = new ArrayList<String>();
                for (int i = 0; i < size; i++) {
                    // A failure part-way through returns the list holding the elements read before
                    // it.
                    result.add(array.getString(i));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        return result;
    }

    public static boolean getBooleanFromJSON(JSONObject object, String key) {
        boolean result = false;
        try {
            if (object.isNull(key)) {
                return false;
            }
            // Besides JSON booleans, getBoolean accepts the strings "true" and "false".
            result = object.getBoolean(key);
        } catch (Exception e) {
            Log.e(TAG, "key:" + key, e);
        }
        return result;
    }
}
