// Stand-in for Sofia (com.yanzhenjie:sofia) Bar, which no registry serves: sets the window's status-bar colour and flags.
package com.yanzhenjie.sofia;

import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class Bar {
    private final Window window;

    Bar(Window window) {
        this.window = window;
    }

    public Bar statusBarBackground(int color) {
        if (Build.VERSION.SDK_INT >= 21) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(color);
        }
        return this;
    }

    public Bar statusBarDarkFont() {
        return setUiFlag(Build.VERSION.SDK_INT >= 23 ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0, true);
    }

    public Bar statusBarLightFont() {
        return setUiFlag(Build.VERSION.SDK_INT >= 23 ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0, false);
    }

    public Bar invasionStatusBar() {
        return setUiFlag(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE, true);
    }

    private Bar setUiFlag(int flag, boolean on) {
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(on ? flags | flag : flags & ~flag);
        return this;
    }
}
