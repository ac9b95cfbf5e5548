/*
 * Receives callbacks from the igexin push SDK and turns pass-through messages into notifications
 * or app events. onReceiveClientId stores the push client id in the shared preferences.
 * onReceiveMessageData parses each payload as JSON and either posts it on the EventBus or hands it
 * to dispatchMessage. dispatchMessage reads the login flag from the same preferences. A logged-in
 * user gets a notification from showMessageNotification when isAppForeground reports the app on
 * top, or from showMainNotification otherwise. A logged-out user is sent to LoginActivity instead.
 * Both notification builders draw a fresh request code from the shared static counter.
 */
package com.briteren.chaungxinmei.getui;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.login.LoginActivity;
import com.briteren.chaungxinmei.main.MainActivity;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.message.MessageDetailActivity;
import com.briteren.chaungxinmei.mine.order.OrderDetailActivity;
import com.briteren.chaungxinmei.rong.RongBeans;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class GetuiIntentService extends GTIntentService {

    /**
     * Fetched from the PrefsManager singleton when the service instance is created;
     * onReceiveClientId writes to it and dispatchMessage reads from it.
     */
    private SharedPreferences prefs = PrefsManager.getInstance().getPreferences();

    /**
     * Each notification's tap gets its own request code: with a shared one the system hands back
     * the first PendingIntent, and a later tap opens the first payload.
     */
    private static int requestCode;

    /**
     * This callback and the online-state, command-result and notification arrived/clicked
     * callbacks have empty bodies, so those events are not acted on here.
     */
    @Override
    public void onReceiveServicePid(Context context, int i) {

    }

    @Override
    public void onReceiveClientId(Context context, String cid) {
        Log.e("TAG", "cid=" + cid);
        // apply writes in the background without blocking, and each new cid replaces the value
        // stored under the same key.
        prefs.edit().putString("cid", cid).apply();
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage gtTransmitMessage) {
        // Feedback is sent first. The payload is handled whatever sendFeedbackMessage returns,
        // since the message has already been delivered.
        PushManager.getInstance().sendFeedbackMessage(
                context, gtTransmitMessage.getTaskId(), gtTransmitMessage.getMessageId(), 0x00015f91);
        // A message without a payload is dropped.
        if (gtTransmitMessage.getPayload() != null) {
            // The bytes are decoded with the platform default charset before JSON parsing.
            String data = new String(gtTransmitMessage.getPayload());
            Log.e("TAG", "data=" + data);
            try {
                JSONObject object = new JSONObject(data);
                // getString throws JSONException when "content" is absent; the catch below then
                // drops the message with only a stack trace.
                String content = object.getString("content");
                // A payload whose content contains either phrase is not shown as a notification.
                // It goes to EventBus.getDefault().post as a LabelToggleBean that carries the raw payload.
                if (content.contains("强制退出") || content.contains("账号已被拉黑")) {
                    EventBus.getDefault().post(new RongBeans.LabelToggleBean(true, data));
                } else {
                    dispatchMessage(context, data);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean b) {

    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage gtCmdMessage) {

    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage gtNotificationMessage) {

    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage gtNotificationMessage) {

    }

    private void dispatchMessage(Context context, String data) {
        // Only the exact value "logined" counts as logged in. A missing key reads as "" and takes
        // the login branch, where no notification is built.
        if (prefs.getString("is_login", "").equals("logined")) {
            if (isAppForeground(context)) {
                showMessageNotification(context, data);
            } else {
                showMainNotification(context, data);
            }
        } else {
            Intent loginIntent = new Intent(context, LoginActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a service
            // context, not from an activity.
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(loginIntent);
        }
    }

    /**
     * Routes the tap by the payload's "type". Type "2" with "isWeb" "2" opens
     * MessageDetailActivity with the id as "mid" and an empty title, "5" opens OrderDetailActivity
     * with the id as "oid", and any other value gets an empty Intent. For example,
     * {"type":"5","id":"42",...} opens the order screen with oid "42" and posts notification 42.
     * The keys title, content, type and id must all be present, or JSONException aborts before
     * anything is posted.
     */
    private void showMessageNotification(Context context, String data) {
        try {
            JSONObject object = new JSONObject(data);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationCompat.Builder notification = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.logo)
                    .setContentTitle(object.getString("title"))
                    .setContentText(object.getString("content"))
                    .setVibrate(new long[]{0, 300, 300, 300})
                    .setSound(Uri.parse("android.resource://com.briteren.chaungxinmei/2131623942"));
            String type = object.getString("type");
            if (type.equals("2")) {
                // "isWeb" is read only for type "2", so other types may leave it out.
                if (object.getString("isWeb").equals("2")) {
                    Intent intent = new Intent(context, MessageDetailActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("mid", object.getString("id"));
                    intent.putExtra("title", "");
                    notification.setContentIntent(PendingIntent.getActivity(context, ++requestCode, intent, 0));
                } else {
                    Intent intent = new Intent();
                    // Intents that open no screen are wrapped with FLAG_ONE_SHOT, so the
                    // PendingIntent can be sent once only.
                    notification.setContentIntent(PendingIntent.getActivity(context, ++requestCode, intent, PendingIntent.FLAG_ONE_SHOT));
                }
            } else if (type.equals("5")) {
                Intent intent = new Intent(context, OrderDetailActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("oid", object.getString("id"));
                notification.setContentIntent(PendingIntent.getActivity(context, ++requestCode, intent, 0));
            } else {
                Intent intent = new Intent();
                notification.setContentIntent(PendingIntent.getActivity(context, ++requestCode, intent, PendingIntent.FLAG_ONE_SHOT));
            }
            Notification nf = notification.build();
            // Plain assignment leaves FLAG_AUTO_CANCEL as the only flag, so the notification is
            // removed when tapped.
            nf.flags = Notification.FLAG_AUTO_CANCEL;
            // getInt also accepts a numeric string such as "42". A later notification with the
            // same id replaces the earlier one. A non-numeric id throws before notify, so nothing
            // is shown.
            notificationManager.notify(object.getInt("id"), nf);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Used when the app is not on top. Whatever the type, the tap opens MainActivity at index 0
     * and passes the whole raw payload under "notify" for MainActivity to read.
     */
    private void showMainNotification(Context context, String data) {
        try {
            JSONObject object = new JSONObject(data);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationCompat.Builder notification = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.logo)
                    .setContentTitle(object.getString("title"))
                    .setContentText(object.getString("content"))
                    .setVibrate(new long[]{0, 300, 300, 300})
                    .setSound(Uri.parse("android.resource://com.briteren.chaungxinmei/2131623942"));
            Intent intent = new Intent(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("index", 0);
            intent.putExtra("notify", data);
            notification.setContentIntent(PendingIntent.getActivity(context, ++requestCode, intent, 0));
            Notification nf = notification.build();
            nf.flags = Notification.FLAG_AUTO_CANCEL;
            notificationManager.notify(object.getInt("id"), nf);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks only at the first entry of getRecentTasks, the most recent task. Reports true when the
     * string form of its base intent contains this app's package name; a null or empty list gives
     * false.
     */
    public static boolean isAppForeground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(ACTIVITY_SERVICE);
        String packageName = context.getPackageName();
        List<ActivityManager.RecentTaskInfo> tasksInfo = am.getRecentTasks(Integer.MAX_VALUE, ActivityManager.RECENT_WITH_EXCLUDED);
        if (tasksInfo != null && !tasksInfo.isEmpty()) {
            return tasksInfo.get(0).baseIntent.toString().contains(packageName);
        }
        return false;
    }

    // 1: the package is on top, 2: it runs in another task, 0: not running
    public static int getTaskState(Context context, String packageName) {
        // Checks up to 20 running tasks: a match on the first task's top activity gives 1, a match
        // further down gives 2, and no match gives 0.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> recentTasks = activityManager.getRunningTasks(20);
        if (recentTasks.get(0).topActivity.getPackageName().equals(packageName)) {
            return 1;
        }
        for (ActivityManager.RunningTaskInfo task : recentTasks) {
            if (task.topActivity.getPackageName().equals(packageName)) {
                return 2;
            }
        }
        return 0;
    }
}
