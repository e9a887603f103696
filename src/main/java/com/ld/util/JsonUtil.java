/*
 * Static wrappers over one shared Gson instance that convert between JSON text and objects;
 * jsonToBean returns Object, so callers cast to the class they passed.
 */
package com.ld.util;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.util.List;

/**
 * Json与对象的转换 (Gson).
 */
public class JsonUtil {

	private static Gson gson = new Gson();

	public static String objectToJson(Object object) {
		return gson.toJson(object);
	}

	public static Object jsonToBean(String json, Class<?> clazz) {
		return gson.fromJson(json, clazz);
	}

	/**
	 * A JSON array gives its elements, objects as LinkedTreeMap. Anything else, null included,
	 * throws: callers take that as an expired session.
	 */
	public static List<?> jsonToList(String json) {
		// Parsing first means a reply that is not an array throws at getAsJsonArray instead of
		// yielding a wrong type.
		return gson.fromJson(JsonParser.parseString(json).getAsJsonArray(), List.class);
	}
}
