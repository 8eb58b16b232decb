package com.weltatra.yizhiliao.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings in one SharedPreferences file. MyApplication calls {@link #init(Context)}
 * before anything reads it.
 */
public class PrefsUtil {

	private static PrefsUtil instance;

	private final SharedPreferences prefs;

	private PrefsUtil(Context context) {
		prefs = context.getSharedPreferences("yizhiliao", Context.MODE_PRIVATE);
	}

	public static void init(Context context) {
		instance = new PrefsUtil(context.getApplicationContext());
	}

	public static PrefsUtil getInstance() {
		return instance;
	}

	/** A missing key reads "", never null. */
	public String getString(String key) {
		return prefs.getString(key, "");
	}

	public void putString(String key, String value) {
		prefs.edit().putString(key, value).apply();
	}

	public int getInt(String key) {
		return prefs.getInt(key, 0);
	}

	public void putInt(String key, int value) {
		prefs.edit().putInt(key, value).apply();
	}

	/** A flag not written yet reads false. */
	public boolean getBoolean(String key) {
		return prefs.getBoolean(key, false);
	}

	public void putBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).apply();
	}

	/** Stores an Integer with putInt and anything else as its string. */
	public void put(String key, Object value) {
		if (value instanceof Integer) {
			putInt(key, (Integer) value);
		} else {
			putString(key, String.valueOf(value));
		}
	}
}
