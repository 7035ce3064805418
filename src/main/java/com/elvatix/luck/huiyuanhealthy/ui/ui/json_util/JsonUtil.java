/*
 * Turns JSON text into plain Java collections by recursion: objects become HashMaps, arrays become
 * ArrayLists, JSON null becomes Java null, and strings, numbers and booleans are kept as org.json
 * returns them. toValue is the single dispatch point that both toMap and toList call for every
 * element.
 */
package com.elvatix.luck.huiyuanhealthy.ui.ui.json_util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class JsonUtil {

    /** JSON object text -> HashMap (objects -> HashMap, arrays -> ArrayList); bad JSON -> empty map */
    public static HashMap<String, Object> parseJsonFinal(String json) {
        try {
            // The top level must be an object; array text or malformed input fails and yields an
            // empty map, which cannot be told apart from "{}".
            return toMap(new JSONObject(json));
        } catch (Exception e) {
            return new HashMap<String, Object>();
        }
    }

    private static HashMap<String, Object> toMap(JSONObject obj) throws JSONException {
        HashMap<String, Object> map = new HashMap<String, Object>();
        Iterator<String> keys = obj.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(obj.get(key)));
        }
        return map;
    }

    private static ArrayList<Object> toList(JSONArray array) throws JSONException {
        ArrayList<Object> list = new ArrayList<Object>();
        for (int i = 0; i < array.length(); i++) {
            list.add(toValue(array.get(i)));
        }
        return list;
    }

    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        } else if (value instanceof JSONArray) {
            return toList((JSONArray) value);
        } else if (value == JSONObject.NULL) {
            return null;
        }
        return value;
    }
}
