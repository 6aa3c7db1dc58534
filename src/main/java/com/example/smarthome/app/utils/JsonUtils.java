package com.example.smarthome.app.utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * JSON access for the socket and HTTP replies. Every value comes back as text: numbers as their
 * digits, nested objects and arrays as JSON text. Missing keys and unreadable input give null
 * (or an empty list), never an exception. Text after the first JSON value (such as the socket's
 * frame end) is ignored.
 */
public class JsonUtils {

	public static String jsonStringToString(String json, String key) {
		try {
			// opt gives null for a missing key instead of throwing. A null or non-object json
			// makes the constructor throw, which is caught below.
			return text(new JSONObject(json).opt(key));
		} catch (Exception e) {
			return null;
		}
	}

	/** The value of key inside the object parentKey. */
	public static String jsonStringToString(String json, String key, String parentKey) {
		// A missing parent yields null, which the inner parse rejects, so the result is null too.
		return jsonStringToString(jsonStringToString(json, parentKey), key);
	}

	/**
	 * One map per object of the array arrayKey (or of json itself when arrayKey is null), holding
	 * the listed keys that the object has.
	 */
	public static List<Map<String, Object>> jsonStringToList(String json, String[] keys, String arrayKey) {
		List<Map<String, Object>> list = new ArrayList<>();
		try {
			JSONArray array = arrayKey == null ? new JSONArray(json) : new JSONObject(json).getJSONArray(arrayKey);
			for (int i = 0; i < array.length(); i++) {
				// An element that is not an object throws and ends the loop, keeping the maps
				// added before it.
				list.add(toMap(array.getJSONObject(i), keys));
			}
		} catch (Exception e) {
			// an unreadable or missing array leaves the list as it is
		}
		return list;
	}

	/** The listed keys of the object objectKey (or of json itself when objectKey is null). */
	public static Map<String, Object> jsonStringToMap(String json, String[] keys, String objectKey) {
		try {
			JSONObject object = new JSONObject(json);
			return toMap(objectKey == null ? object : object.getJSONObject(objectKey), keys);
		} catch (Exception e) {
			return new HashMap<>();
		}
	}

	private static Map<String, Object> toMap(JSONObject object, String[] keys) {
		Map<String, Object> map = new HashMap<>();
		for (String key : keys) {
			String value = text(object.opt(key));
			// Absent keys and JSON nulls are both left out, so map.get cannot tell them apart.
			if (value != null) {
				map.put(key, value);
			}
		}
		return map;
	}

	private static String text(Object value) {
		// JSONObject.NULL is checked so explicit nulls never come back as the text "null".
		return value == null || value == JSONObject.NULL ? null : value.toString();
	}
}
