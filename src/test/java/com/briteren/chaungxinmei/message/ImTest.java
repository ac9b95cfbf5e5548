package com.briteren.chaungxinmei.message;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.briteren.chaungxinmei.AppTest;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.utils.dialog.DialogUtils;

import org.robolectric.RuntimeEnvironment;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

/** Helpers of the message, group and chat tests. */
public abstract class ImTest extends AppTest {

    /** Logs in and connects the IM client with the chat token, as the login screens do. */
    protected static void signIn(String phone) {
        RongIM.connect(loginAs(phone).chatToken, new RongIMClient.ConnectCallback() {
            public void onTokenIncorrect() {
            }

            public void onSuccess(String userId) {
            }

            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
    }

    /** The intent the IM client starts for a conversation, with its rong:// data. */
    protected static Intent chatIntent(Intent started) {
        Intent resolved = new Intent(started);
        android.content.pm.ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(started, 0).activityInfo;
        resolved.setClassName(info.packageName, info.name);
        return resolved;
    }

    /** The item view of the given adapter position, after laying out the list. */
    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Waits for the app to start the given screen, passing over other screens it started before. */
    protected static Intent started(final Class<?> screen) {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent next = nextStarted(); next != null && found[0] == null; next = nextStarted()) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Clicks the confirm button of the prompt dialog on screen. */
    protected static void confirm() {
        click(DialogUtils.mCurrentDialog.findViewById(R.id.btn_dialog_confirm));
    }

    /** The content of the popup window shown last. */
    protected static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Writes a small picture, as a camera or album would leave one. */
    protected static void png(java.io.File file) throws java.io.IOException {
        java.io.FileOutputStream out = new java.io.FileOutputStream(file);
        android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    protected static void search(TextView field, String text) {
        field.setText(text);
        field.requestFocus();
        field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
