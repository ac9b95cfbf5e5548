package com.briteren.chaungxinmei.main;

import android.app.Application;

/**
 * Initialises what the screens read before any of them exists: the preferences, the toast helper,
 * the IM and push clients.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        PrefsManager.init(this);
    }
}
