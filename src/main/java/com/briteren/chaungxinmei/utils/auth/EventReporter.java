/*
 * Writes the four sign-in fields to PrefsManager's preferences in one apply call, and reads them
 * back as an AuthInfo.
 */
package com.briteren.chaungxinmei.utils.auth;

import android.content.SharedPreferences;

import com.briteren.chaungxinmei.entity.AuthInfo;
import com.briteren.chaungxinmei.main.PrefsManager;

/**
 * Keeps the third-party sign-in identity (prefs "auth_*") until a phone is bound, so it survives a
 * restart. getAuthInfo is null when none was saved.
 */
public class EventReporter {
    private static EventReporter instance;

    /**
     * Created on first use; synchronized so concurrent callers all get the same instance.
     */
    public static synchronized EventReporter getInstance() {
        if (instance == null) instance = new EventReporter();
        return instance;
    }

    public void saveAuthInfo(String type, String openid, String headimg, String nickname) {
        PrefsManager.getInstance().getPreferences().edit()
                .putString("auth_type", type)
                .putString("auth_openid", openid)
                .putString("auth_headimg", headimg)
                .putString("auth_nickname", nickname)
                .apply();
    }

    public void reportThirdPartyLogin(String type, String openid, String headimg, String nickname) {
        // Reporting only stores the identity; nothing else happens here.
        saveAuthInfo(type, openid, headimg, nickname);
    }

    public AuthInfo getAuthInfo() {
        SharedPreferences prefs = PrefsManager.getInstance().getPreferences();
        // Presence is judged by the openid key alone; any other field that is missing reads as
        // empty text.
        if (!prefs.contains("auth_openid")) return null;
        return new AuthInfo(prefs.getString("auth_type", ""), prefs.getString("auth_openid", ""),
                prefs.getString("auth_headimg", ""), prefs.getString("auth_nickname", ""));
    }
}
