package com.briteren.chaungxinmei;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.utils.dialog.DialogUtils;

import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/**
 * Base of the screen tests: one backend stand-in for the run (ApiService.HOST points at it), and
 * helpers to log in, wait for the Rx calls and read the screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final Backend backend = startBackend();

    private static Backend startBackend() {
        Backend b = Backend.start();
        System.setProperty("api.host", b.url());
        return b;
    }

    /**
     * Each test starts from the seed data with no chat conversations, and screens left open by
     * earlier tests (still on the default bus) no longer hear its events.
     */
    @Before
    public void freshState() throws Exception {
        backend.reset();
        io.rong.imkit.RongIM.reset();
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        DialogUtils.mCurrentDialog = null;
    }

    /** Runs the main looper until the condition holds (network answers arrive from other threads). */
    protected static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            try {
                if (condition.call()) {
                    break;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting");
                }
            } catch (Exception e) {
                // what the condition reads may not exist yet
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError(e);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Stores the session of a seeded user as the login screens do. */
    protected static Backend.User loginAs(String phone) {
        Backend.User user = backend.login(phone);
        PrefsManager.getInstance().getPreferences().edit().putString("is_login", "logined")
                .putString("user_id", String.valueOf(user.id)).putString("user_token", user.token)
                .putString("chat_token", user.chatToken).putString("phone", user.mobile).apply();
        return user;
    }

    /** The activity the given one started last. */
    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
