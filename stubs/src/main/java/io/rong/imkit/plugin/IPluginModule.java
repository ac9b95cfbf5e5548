// Stands in for RongCloud IMKit 2.x io.rong.imkit.plugin.IPluginModule, cut down: ConversationFragment shows one
// button per plugin registered for its type (RongIM.registerPlugins) and hands the result of what the plugin
// started back to it.
package io.rong.imkit.plugin;

import android.content.Context;
import android.content.Intent;

import io.rong.imkit.fragment.ConversationFragment;

public interface IPluginModule {
    String obtainTitle(Context context);

    void onClick(ConversationFragment fragment);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
