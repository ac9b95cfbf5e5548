// Stand-in for Sofia (com.yanzhenjie:sofia), which no registry serves: entry point to the status-bar settings.
package com.yanzhenjie.sofia;

import android.app.Activity;

public class Sofia {
    public static Bar with(Activity activity) {
        return new Bar(activity.getWindow());
    }
}
