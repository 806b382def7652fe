/*
 * Wraps one private SharedPreferences file behind a single shared instance. Each call fetches the
 * file through AppContext, so it works only after the Application's onCreate has set that
 * instance. Writes use apply, which updates the in-memory values at once and writes to disk in the
 * background.
 */
package com.renvato.league;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreference {

    private static final String NAME = "app_preference";
    private static final String KEY_LOGIN = "islogin";

    private static final AppPreference instance = new AppPreference();

    public static AppPreference I() {
        return instance;
    }

    private SharedPreferences sp() {
        return AppContext.getInstance().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public void setLogin(boolean login) {
        putBoolean(KEY_LOGIN, login);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        sp().edit().putBoolean(key, value).apply();
    }

    public void clear() {
        // Removes every key in this file, the login flag included.
        sp().edit().clear().apply();
    }
}
