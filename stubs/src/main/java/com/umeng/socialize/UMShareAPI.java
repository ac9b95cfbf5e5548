// Stand-in for Umeng social share (com.umeng.socialize) UMShareAPI, which no registry serves: no platform client
// (QQ, WeChat) is installed here, so sign-in through one always fails.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMShareAPI {
    public static UMShareAPI get(Context context) {
        return new UMShareAPI();
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return false;
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onError(platform, 0, new Throwable(platform + " not installed"));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
