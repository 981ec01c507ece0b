package com.velretor.www.tufangyun.utils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.util.ArrayList;

/**
 * A parsed JSON object or array. Nothing here throws: text that is not JSON, and a missing key,
 * give an empty JsonData or "".
 */
public class JsonData {

    private final Object value;

    private JsonData(Object value) {
        this.value = value;
    }

    public static JsonData create(String text) {
        try {
            Object value = new JSONTokener(text).nextValue();
            if (value instanceof JSONObject || value instanceof JSONArray) return new JsonData(value);
        } catch (Exception ignored) {
        }
        return new JsonData(new JSONObject());
    }

    /** "" when missing, "null" for JSON null, the JSON text for a nested object or array. */
    public String optString(String key) {
        if (!(value instanceof JSONObject)) return "";
        Object v = ((JSONObject) value).opt(key);
        return v == null ? "" : String.valueOf(v);
    }

    public int optInt(String key) {
        return value instanceof JSONObject ? ((JSONObject) value).optInt(key) : 0;
    }

    public JsonData optJson(String key) {
        if (value instanceof JSONObject) {
            Object v = ((JSONObject) value).opt(key);
            if (v instanceof JSONObject || v instanceof JSONArray) return new JsonData(v);
        }
        return new JsonData(new JSONObject());
    }

    /** The elements of an array; anything else gives an empty list. */
    public ArrayList<JsonData> toArrayList() {
        ArrayList<JsonData> list = new ArrayList<>();
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++) {
                Object v = array.opt(i);
                list.add(v instanceof JSONObject || v instanceof JSONArray ? new JsonData(v) : create(String.valueOf(v)));
            }
        }
        return list;
    }

    public int length() {
        if (value instanceof JSONArray) return ((JSONArray) value).length();
        return ((JSONObject) value).length();
    }

    @Override
    public String toString() {
        return value.toString();
    }
}
