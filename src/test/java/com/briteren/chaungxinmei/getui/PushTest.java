/*
 * Drives GetuiIntentService through Robolectric with hand-built intents, then checks what it
 * leaves behind: the stored client id, the posted notifications and the intents behind them, and
 * the activity started next. deliver creates the service and starts one command, push wraps a JSON
 * payload as bytes under fixed task and message ids, and prefs reads the same SharedPreferences
 * the app writes. Tests that need a session call loginAs first, and the logged-out test relies on
 * making no login at all.
 */
package com.briteren.chaungxinmei.getui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.briteren.chaungxinmei.AppTest;
import com.briteren.chaungxinmei.login.LoginActivity;
import com.briteren.chaungxinmei.main.MainActivity;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.mine.order.OrderDetailActivity;
import com.igexin.sdk.GTIntentService;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** The push service stores the client id, shows payloads (each tap its own), and forces a logout through MainActivity. */
public class PushTest extends AppTest {

    /**
     * Builds a new service object for every intent, so each delivery runs on a freshly created
     * instance. startCommand gets flags 0 and start id 1.
     */
    static void deliver(Intent intent) {
        Robolectric.buildService(GetuiIntentService.class, intent).create().startCommand(0, 1);
    }

    static void push(String payload) {
        // Every push carries the same task and message ids. The payload goes in as the bytes from
        // the argument-free getBytes, which uses the platform default charset.
        deliver(new Intent().putExtra(GTIntentService.EXTRA_TASK_ID, "t1").putExtra(GTIntentService.EXTRA_MESSAGE_ID, "m1")
                .putExtra(GTIntentService.EXTRA_PAYLOAD, payload.getBytes()));
    }

    static SharedPreferences prefs() {
        return PrefsManager.getInstance().getPreferences();
    }

    @Test
    public void clientIdIsStoredUnderCid() {
        deliver(new Intent().putExtra(GTIntentService.EXTRA_CLIENT_ID, "cid-42"));
        // The empty default keeps the condition false until something has been written under
        // "cid".
        waitFor(() -> "cid-42".equals(prefs().getString("cid", "")));
    }

    @Test
    public void orderPayloadNotifiesAndItsTapOpensTheOrder() {
        loginAs("13800000003");
        int order = backend.orders(backend.user("bob").id).get(0).id;
        // The notice carries the id one past the order id, so the two notifications get different
        // ids and both stay in the manager. For example, order 5 gives the notice id 6.
        String notice = "{\"title\":\"公告\",\"content\":\"新品上架\",\"type\":\"2\",\"isWeb\":\"2\",\"id\":\"" + (order + 1) + "\"}";
        push(notice);
        final NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1); // one push after the other, as one service takes them
        String payload = "{\"title\":\"订单已发货\",\"content\":\"您的订单已发货\",\"type\":\"5\",\"id\":\"" + order + "\"}";
        push(payload);
        waitFor(() -> shadowOf(nm).getAllNotifications().size() == 2);
        Notification n = shadowOf(nm).getNotification(order);
        assertEquals("订单已发货", shadowOf(n).getContentTitle().toString());
        // The untapped notice's content intent carries the raw JSON under "notify", so the payload
        // text reaches the tap target unchanged.
        assertEquals(notice, shadowOf(shadowOf(nm).getNotification(order + 1).contentIntent).getSavedIntent().getStringExtra("notify"));

        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // Starting MainActivity with the tapped intent is what leads on to OrderDetailActivity,
        // and the "oid" extra must equal the order id as a string.
        Robolectric.buildActivity(MainActivity.class, tap).setup();
        Intent next = nextStarted();
        assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(String.valueOf(order), next.getStringExtra("oid"));
    }

    @Test
    public void payloadWhenLoggedOutOpensLogin() {
        push("{\"title\":\"公告\",\"content\":\"新品上架\",\"type\":\"2\",\"id\":\"7\"}");
        // No login was made, so the push alone must end in LoginActivity. nextStarted can give
        // null while nothing has started, hence the null check inside the condition.
        waitFor(() -> {
            Intent next = nextStarted();
            return next != null && next.getComponent().getClassName().equals(LoginActivity.class.getName());
        });
    }

    @Test
    public void forcedLogoutPayloadLogsOutThroughMainActivity() {
        loginAs("13800000003");
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("index", 4)).setup().get();
        // The result is dropped, so the last assertion reads the activity started by the logout
        // rather than one started during setup.
        nextStarted();
        // Type "1" forces a logout: the open MainActivity finishes, is_login becomes "no_login",
        // the token is emptied and LoginActivity is started.
        push("{\"title\":\"下线通知\",\"content\":\"您的账号已被强制退出\",\"type\":\"1\",\"id\":\"8\"}");
        waitFor(() -> main.isFinishing());
        assertEquals("no_login", prefs().getString("is_login", ""));
        assertEquals("", prefs().getString("user_token", ""));
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }
}
