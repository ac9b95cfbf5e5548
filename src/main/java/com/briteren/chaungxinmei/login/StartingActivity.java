/*
 * Acts as a one-second splash: after the delay it starts MainActivity on tab 0 and finishes
 * itself. When preferences show a logged-in session with a non-empty chat token, it also clears
 * the "cart" and "message" preferences and reconnects the chat client with the stored token.
 */
package com.briteren.chaungxinmei.login;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.main.MainActivity;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.utils.StringUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

public class StartingActivity extends Activity {
    private SharedPreferences prefs = PrefsManager.getInstance().getPreferences();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_starting);
        // The Handler binds to the main looper, so enterMain runs on the UI thread one second
        // after creation.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                enterMain();
            }
        }, 1000);
    }

    private void enterMain() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("index", 0);
        startActivity(intent);

        // MainActivity is started whatever the login state. The reconnect is a side effect, and
        // finish runs without waiting for its callback.
        if (prefs.getString("is_login", "").equals("logined")) {
            if (!StringUtils.isEmpty(prefs.getString("chat_token", ""))) {
                prefs.edit().putString("cart", "").apply();
                prefs.edit().putString("message", "").apply();
                connectChat(prefs.getString("chat_token", ""));
            }
        }
        finish();
    }

    private void connectChat(String chat_token) {
        // Failures are only logged; a successful connect passes the id to onUidReceived, which
        // does nothing.
        RongIM.connect(chat_token, new RongIMClient.ConnectCallback() {
                    @Override
                    public void onTokenIncorrect() {
                        Log.e("TAG", "");
                    }
                    @Override
                    public void onSuccess(String s) {
                        onUidReceived(s);
                    }
                    @Override
                    public void onError(RongIMClient.ErrorCode e) {
                        Log.e("TAG", "errCode=" + e);
                    }
                    public void onUidReceived(String s) {}
                });
    }
}
