/*
 * Tests the review screens for received orders: a single-good screen with stars, text and pictures
 * picked through the multi-image selector, its validation, and a list that reviews several goods
 * one by one. open reaches each screen through the order detail's evaluate button, so the screens
 * get the app's own extras. The picture test writes PNG to the public pictures folder, picks it
 * through the real selector activity, and finally compares the bytes the backend stored with PNG.
 * Star scores are set by sending touch moves to a row's StarBar at a chosen x.
 */
package com.briteren.chaungxinmei.order;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.custom.StarBar;
import com.briteren.chaungxinmei.mine.order.EvaluateActivity;
import com.briteren.chaungxinmei.mine.order.EvaluateGoodActivity;
import com.briteren.chaungxinmei.mine.order.OrderDetailActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/** Review goods with stars, text and pictures. */
public class EvaluateTest extends ShopTest {
    /**
     * The bytes are written to disk and later compared with the backend's stored object, so only
     * the round trip matters here.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    @Test
    public void starsTextAndAPictureAreUploadedAndSubmitted() throws Exception {
        Backend.User root = loginAs(Backend.SEED_PHONE);
        int id = receivedOrder(root, "1:14:1");
        final EvaluateActivity evaluate = open(id, EvaluateActivity.class);
        // The file goes into the public pictures folder, where the selector lists it.
        File pic = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "cup.png");
        pic.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(pic)) {
            out.write(PNG);
        }
        // With the camera permission granted, clicking the first picture cell starts the picker
        // for a result instead of asking for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(row((RecyclerView) evaluate.findViewById(R.id.rv_evaluate_pics), 0, 0));
        // The recorded Intent is reused both to build the picker and to route its result back.
        ShadowActivity.IntentForResult pick = shadowOf(evaluate).getNextStartedActivityForResult();
        Activity picker = Robolectric.buildActivity(MultiImageSelectorActivity.class, pick.intent).setup().get();
        ViewGroup screen = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        ((ListView) screen.getChildAt(1)).performItemClick(null, 1, 1);
        click(screen.getChildAt(0));
        // a first pick of two pictures is replaced by the pick of one: only its key is sent
        ArrayList<String> two = new ArrayList<>(Arrays.asList(pic.getPath(), pic.getPath()));
        shadowOf(evaluate).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", two));
        // The picker's own result is delivered last, so it is the one the screen keeps.
        shadowOf(evaluate).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The counter shows one picture out of a limit of nine.
        assertEquals("1/9", text(evaluate, R.id.tv_evaluate_pics));

        // A move to x 70 on row 0 gives the score 4.0 checked below.
        star(evaluate, 0, 70);
        ((EditText) evaluate.findViewById(R.id.et_evaluate)).setText("杯子好看");
        // The counter shows four characters out of a limit of 300.
        assertEquals("4/300", text(evaluate, R.id.tv_evaluate_length));
        click(evaluate.findViewById(R.id.btn_evaluate_submit));
        waitFor(evaluate::isFinishing);
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
        // The reviewed order moves to status 5.
        assertEquals(5, order(root, id).status);
        String comment = post("comment/list", "p_id", "1");
        assertTrue(comment, comment.contains("\"cmt_content\":\"杯子好看\"") && comment.contains("\"cmt_score\":\"4.0\""));
        // The regex keeps what follows "/data/" in the first cmt_imgs URL, which is the key under
        // which the backend stored the upload.
        String key = comment.replaceAll("(?s).*?\"cmt_imgs\":\\[\"[^\"]*/data/([^\"]+)\".*", "$1");
        assertArrayEquals(PNG, backend.object(key));
    }

    @Test
    public void emptyTextZeroStarsAndADeniedCameraAreCaught() {
        Backend.User root = loginAs(Backend.SEED_PHONE);
        final EvaluateActivity evaluate = open(receivedOrder(root, "6:61:1"), EvaluateActivity.class);
        click(evaluate.findViewById(R.id.btn_evaluate_submit));
        assertEquals("请发表您的看法", ShadowToast.getTextOfLatestToast());
        ((EditText) evaluate.findViewById(R.id.et_evaluate)).setText("一般");
        // A move to a negative x leaves row 1 at zero stars, which blocks the submit.
        star(evaluate, 1, -20);
        click(evaluate.findViewById(R.id.btn_evaluate_submit));
        assertEquals("请进行服务态度评分", ShadowToast.getTextOfLatestToast());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        click(row((RecyclerView) evaluate.findViewById(R.id.rv_evaluate_pics), 0, 0));
        // The denied result is passed straight to the activity, as Android would pass it after the
        // request.
        evaluate.onRequestPermissionsResult(256, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("需要相机和存储权限", confirmDialog());
        // Confirming the dialog opens this app's settings page.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, nextStarted().getAction());
    }

    @Test
    public void severalGoodsAreReviewedOneByOne() {
        Backend.User root = loginAs(Backend.SEED_PHONE);
        // Row 0 of the list is a header, so the first good sits at row 1 and is passed as position
        // 0.
        final EvaluateGoodActivity goods = open(receivedOrder(root, "2:21:1,6:61:1"), EvaluateGoodActivity.class);
        final RecyclerView list = (RecyclerView) goods.findViewById(R.id.recycle_view);
        click(row(list, 1, R.id.btn_item_evaluate));
        Intent first = nextStarted();
        assertEquals(0, first.getIntExtra("position", -1));
        final EvaluateActivity evaluate = Robolectric.buildActivity(EvaluateActivity.class, first).setup().get();
        ((EditText) evaluate.findViewById(R.id.et_evaluate)).setText("蜂蜜不错");
        click(evaluate.findViewById(R.id.btn_evaluate_submit));
        waitFor(evaluate::isFinishing);
        // After the review, the row's button shows that the good has been reviewed.
        assertEquals("已评价", text(row(list, 1, 0), R.id.btn_item_evaluate));
        click(row(list, 1, R.id.btn_item_evaluate));
        // Clicking a reviewed good starts nothing.
        assertEquals(null, nextStarted());

        // Rebuilding the screen from the same Intent submits a second review, which the server
        // refuses.
        final EvaluateActivity again = Robolectric.buildActivity(EvaluateActivity.class, first).setup().get();
        ((EditText) again.findViewById(R.id.et_evaluate)).setText("再评一次");
        click(again.findViewById(R.id.btn_evaluate_submit));
        waitFor(() -> "该商品不存在或已评价".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Drags the star bar of a row to x. */
    private static void star(Activity evaluate, int position, float x) {
        StarBar bar = (StarBar) row((RecyclerView) evaluate.findViewById(R.id.rv_evaluate), position, R.id.sb_item_evaluate);
        // A single ACTION_MOVE at y 5 sets the bar as if it were dragged to x.
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 5, 0));
    }

    /** Opens the review screen the order detail's evaluate button opens. */
    private static <T extends Activity> T open(int id, Class<T> screen) {
        final OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class, new Intent().putExtra("oid", "" + id)).setup().get();
        // The button's text shows the evaluate action only once the order has loaded as received.
        waitFor(() -> text(detail, R.id.btn_order_interact).equals("评价"));
        click(detail.findViewById(R.id.btn_order_interact));
        // started(screen) gives the Intent the button started for that class, from which the
        // screen is built.
        return Robolectric.buildActivity(screen, started(screen)).setup().get();
    }
}
