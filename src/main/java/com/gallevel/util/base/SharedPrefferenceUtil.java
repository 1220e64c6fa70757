/*
 * Reads and writes the app's settings in the private preferences file esms, fetching it on each
 * call. Every write uses apply, so values can be read back at once while the disk write finishes
 * in the background.
 */
package com.gallevel.util.base;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * The app's settings, kept in one preferences file.
 */
public class SharedPrefferenceUtil {
	private static final String NAME = "esms";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	/**
	 * @return "" when unset
	 */
	public static String getStringValue(Context context, String key) {
		// An unset key and a key saved as "" return the same value.
		return prefs(context).getString(key, "");
	}

	public static boolean getBooleanValue(Context context, String key, boolean defValue) {
		return prefs(context).getBoolean(key, defValue);
	}

	public static void saveStringValue(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).apply();
	}

	/**
	 * Saves the String and Boolean values of the map under their keys.
	 */
	public static void saveValues(Context context, Map<String, Object> values) {
		// One editor for the whole map, so all values are applied together; values of other types,
		// such as Integer or null, are skipped without notice.
		SharedPreferences.Editor editor = prefs(context).edit();
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			if (entry.getValue() instanceof Boolean) {
				editor.putBoolean(entry.getKey(), (Boolean) entry.getValue());
			} else if (entry.getValue() instanceof String) {
				editor.putString(entry.getKey(), (String) entry.getValue());
			}
		}
		editor.apply();
	}

	/**
	 * Removes every key in this file, login data included.
	 */
	public static void clearData(Context context) {
		prefs(context).edit().clear().apply();
	}
}
