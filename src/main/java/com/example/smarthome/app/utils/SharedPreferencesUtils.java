/*
 * Wraps one named SharedPreferences file opened in private mode. Reads return the stored string or
 * the default. Writes and clear use apply, which updates memory at once and disk later.
 */
package com.example.smarthome.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {
	private SharedPreferences sp;

	public SharedPreferencesUtils(Context context, String name) {
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public String getString(String key, String defValue) {
		return sp.getString(key, defValue);
	}

	public void putString(String key, String value) {
		sp.edit().putString(key, value).apply();
	}

	public void clear() {
		sp.edit().clear().apply();
	}
}
