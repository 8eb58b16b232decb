package com.weltatra.yizhiliao.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Gson in and out. Parsing gives null for null, empty or malformed JSON (a chat record's extra
 * may be a plain marker such as "tag_chat_msg"), so callers only null-check.
 */
public class JsonUtil {

	private static final Gson gson = new Gson();

	public static String toJson(Object object) {
		return gson.toJson(object);
	}

	public static <T> T fromJson(String json, Class<T> cls) {
		return fromJson(json, (Type) cls);
	}

	public static <T> T fromJson(String json, Type type) {
		try {
			return gson.fromJson(json, type);
		} catch (JsonParseException e) {
			LogUtil.d("JsonUtil", "bad json: " + json);
			return null;
		}
	}
}
