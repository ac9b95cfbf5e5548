package com.briteren.chaungxinmei.main;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one SharedPreferences file. App.onCreate calls init before any screen or service is
 * created, because they read it from field initializers.
 */
public class PrefsManager {
    private static PrefsManager instance;
    private SharedPreferences preferences;

    private PrefsManager(Context context) {
        preferences = context.getSharedPreferences("chaungxinmei", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new PrefsManager(context.getApplicationContext());
    }

    public static PrefsManager getInstance() {
        return instance;
    }

    public SharedPreferences getPreferences() {
        return preferences;
    }
}
