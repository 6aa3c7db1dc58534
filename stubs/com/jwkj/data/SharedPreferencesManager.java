/**
 * Stand-in for the IP-camera P2P SDK's SharedPreferencesManager (com.jwkj, not served by any
 * registry): the few settings the app stores, kept in Android SharedPreferences.
 */
package com.jwkj.data;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesManager {

    private static final String FILE = "gwell";
    private static final SharedPreferencesManager INSTANCE = new SharedPreferencesManager();

    public static SharedPreferencesManager getInstance() {
        return INSTANCE;
    }

    public void putData(Context context, String fileName, String key, String value) {
        context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public void putRecentLoginType(Context context, int type) {
        prefs(context).edit().putInt("recentLoginType", type).apply();
    }

    /** Whether the doorbell push-limit toast was already shown for this device. */
    public boolean getIsDoorBellToast(Context context, String id) {
        return prefs(context).getBoolean("isDoorBellToast_" + id, false);
    }

    public void putIsDoorBellToast(String id, boolean shown, Context context) {
        prefs(context).edit().putBoolean("isDoorBellToast_" + id, shown).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }
}
