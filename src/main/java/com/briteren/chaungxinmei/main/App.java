/*
 * Runs once per process before any activity. It sets up, in order, the preferences, the toast
 * helper, the IM plugin lists for both chat types and the push client.
 */
package com.briteren.chaungxinmei.main;

import android.app.Application;

import com.briteren.chaungxinmei.getui.GetuiIntentService;
import com.briteren.chaungxinmei.rong.LocationPlugin;
import com.briteren.chaungxinmei.rong.PicturePlugin;
import com.briteren.chaungxinmei.rong.RedPacketPlugin;
import com.briteren.chaungxinmei.utils.ToastUtil;

import com.igexin.sdk.PushManager;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

/**
 * Initialises what the screens read before any of them exists: the preferences, the toast helper,
 * the IM and push clients.
 */
public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Comes first because screens and services read PrefsManager from field initializers, and
        // those would find no instance before this call.
        PrefsManager.init(this);
        ToastUtil.init(this);
        // Group chats get the red packet plugin along with location and picture; private chats get
        // only the location and picture plugins.
        RongIM.registerPlugins(Conversation.ConversationType.GROUP, new RedPacketPlugin(), new LocationPlugin(), new PicturePlugin());
        RongIM.registerPlugins(Conversation.ConversationType.PRIVATE, new LocationPlugin(), new PicturePlugin());
        PushManager.getInstance().initialize(this);
        // Push payloads go to GetuiIntentService, registered on the same PushManager right after
        // initialize.
        PushManager.getInstance().registerPushIntentService(this, GetuiIntentService.class);
    }
}
