package cn.net.hz.study.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class JsonUtil {

    /** null for null or text that is not a JSON object. */
    public static JSONObject toJSONObject(String text) {
        Object json = parse(text);
        return json instanceof JSONObject ? (JSONObject) json : null;
    }

    /** null for null or text that is not a JSON array. */
    public static JSONArray toJSONArray(String text) {
        Object json = parse(text);
        return json instanceof JSONArray ? (JSONArray) json : null;
    }

    /** The text at a dotted path ("a.b.c"), objects as JSON text; "" when absent. */
    public static String getJsonData(JSONObject obj, String path) {
        String[] keys = path.split("\\.");
        for (int i = 0; obj != null && i < keys.length - 1; i++) {
            Object next = obj.get(keys[i]);
            obj = next instanceof JSONObject ? (JSONObject) next : null;
        }
        String value = obj == null ? null : obj.getString(keys[keys.length - 1]);
        return value == null ? "" : value;
    }

    private static Object parse(String text) {
        try {
            return JSON.parse(text);
        } catch (JSONException e) {
            return null;
        }
    }
}
