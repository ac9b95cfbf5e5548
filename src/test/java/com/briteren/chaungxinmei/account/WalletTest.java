/*
 * Robolectric tests of the wallet screens against the test backend. Each test logs in a seeded
 * user and sets balances directly on the backend's User object. It then opens an activity, drives
 * its fields and buttons, and checks both the screen and the backend fields. Backend amounts are
 * in cents, so 10000 appears as 100.00, which the money helper reproduces. Pay-password entry goes
 * through pay, and results are read from the latest dialog, toast or popup.
 */
package com.briteren.chaungxinmei.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.briteren.chaungxinmei.AppTest;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.mine.account.AActiveActivity;
import com.briteren.chaungxinmei.mine.account.ABalanceActivity;
import com.briteren.chaungxinmei.mine.account.AGemRedActivity;
import com.briteren.chaungxinmei.mine.account.ATeamAwardActivity;
import com.briteren.chaungxinmei.mine.account.AXiaoActivity;
import com.briteren.chaungxinmei.mine.jifen.MDetailRecordActivity;
import com.briteren.chaungxinmei.mine.setting.PassSetActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** The T balance, Mei coins, consumption coins, member activation and the team award. */
public class WalletTest extends AppTest {

    @Test
    public void balanceConvertsToMeiAndPaysAnotherMember() {
        Backend.User root = loginAs("13800000001"), bob = backend.user("bob");
        long t = root.t, m = root.mUse, bobT = bob.t;
        ABalanceActivity a = Robolectric.buildActivity(ABalanceActivity.class).setup().get();
        // Both the balance request and the code check must have landed before typing starts.
        waitFor(() -> text(a, R.id.tv_balance_useful).equals(money(t)) && loaded(a, R.id.ll_exchange_captcha, R.id.tv_balance_prompt));
        type(a, R.id.et_balance_to_mei, "150");
        // With 150 typed the convert button must be disabled. Typing 100 is used for the actual
        // conversion.
        assertFalse(a.findViewById(R.id.btn_balance_to_mei).isEnabled());
        type(a, R.id.et_balance_to_mei, "100");
        tap(a.findViewById(R.id.btn_balance_to_mei));
        waitFor(() -> "转换成功".equals(dialogText()));
        // Converting 100 adds 10000 cents to root's usable Mei.
        assertEquals(m + 10000, root.mUse);

        type(a, R.id.et_mei_exchange_money, "200");
        type(a, R.id.et_mei_exchange_account, "bob");
        tap(a.findViewById(R.id.btn_exchange_sure));
        pay("123456");
        waitFor(() -> "已向小明余额转账200.00".equals(dialogText()));
        assertEquals(bobT + 20000, bob.t);
        // 10000 cents went to the conversion and 20000 to bob, for 30000 in all.
        assertEquals(t - 30000, root.t);
        assertEquals(money(t - 30000), text(a, R.id.tv_balance_useful));
    }

    @Test
    public void balanceCashOutChecksInputPasswordAndSmsCode() {
        Backend.User carol = loginAs("13800000004"), bob = backend.user("bob");
        // 1000000 cents shows as 10000.00, so 6000 fits and 20000 is over the limit.
        carol.t = 1000000;
        ABalanceActivity a = Robolectric.buildActivity(ABalanceActivity.class).setup().get();
        waitFor(() -> text(a, R.id.tv_balance_useful).equals("10000.00") && loaded(a, R.id.ll_exchange_captcha, R.id.tv_balance_prompt));
        View sure = a.findViewById(R.id.btn_exchange_sure);
        // Each assertToast step checks one form rule in turn: empty amount, not a multiple of 100,
        // above the balance, then empty account. None of them may reach the pay popup.
        assertToast(a, sure, "请输入兑现金额");
        type(a, R.id.et_mei_exchange_money, "150");
        assertToast(a, sure, "转账金额必须是100的整数倍");
        type(a, R.id.et_mei_exchange_money, "20000");
        assertToast(a, sure, "转账金额不能多余当前额度，请检查");
        type(a, R.id.et_mei_exchange_money, "6000");
        assertToast(a, sure, "请输入兑现账户");
        type(a, R.id.et_mei_exchange_account, "bob");
        tap(sure);
        // Passing null cancels the popup, which toasts immediately without a request.
        pay(null);
        assertEquals("已取消兑现", ShadowToast.getTextOfLatestToast());
        tap(sure);
        pay("654321");
        // The wrong password is judged by the backend, so the toast is awaited rather than
        // asserted at once.
        waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));

        // bob's T is read after the failed attempts, so only the successful transfer counts
        // against it.
        long bobT = bob.t;
        tap(sure);
        pay("123456");
        // For carol the backend asks for an SMS code. Confirming that dialog reveals the captcha
        // row, and submitting without a code then toasts.
        waitFor(() -> "请输入短信验证码".equals(dialogText()));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm));
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_exchange_captcha).getVisibility());
        assertToast(a, sure, "请输入验证码");
        click(a.findViewById(R.id.btn_balance_captcha));
        // The code request is answered on another thread. The backend keeps the last code it sent
        // for carol's mobile, and the test types that code in.
        waitFor(() -> backend.lastSmsCode(carol.mobile) != null);
        type(a, R.id.et_balance_captcha, backend.lastSmsCode(carol.mobile));
        tap(sure);
        pay("123456");
        waitFor(() -> "已向小明余额转账6000.00".equals(dialogText())); // the answer lands in this test, not the next
        // 6000.00 is 600000 cents.
        assertEquals(bobT + 600000, bob.t);
    }

    @Test
    public void meiCoinsConvertToTAndCashOut() {
        Backend.User root = loginAs("13800000001");
        // 300000 cents shows as 3000.00.
        root.mUse = 300000;
        long t = root.t;
        AGemRedActivity a = Robolectric.buildActivity(AGemRedActivity.class).setup().get();
        waitFor(() -> text(a, R.id.tv_mei_useful).equals("3000.00") && loaded(a, R.id.ll_mei_captcha, R.id.tv_mei_exchange_prompt));
        type(a, R.id.et_mei_to_t, "100");
        tap(a.findViewById(R.id.btn_mei_to_t));
        // Converting 100 Mei takes the screen from 3000.00 to 2900.00 and adds 10000 cents to T.
        waitFor(() -> text(a, R.id.tv_mei_useful).equals("2900.00"));
        assertEquals(t + 10000, root.t);

        // The exchange count is taken before cashing out, so exactly one new record must appear.
        int exchanges = root.exchanges.size();
        type(a, R.id.et_mei_exchange_money, "500");
        type(a, R.id.et_mei_exchange_account, "6222020200112233");
        tap(a.findViewById(R.id.btn_exchange_sure));
        pay("123456");
        // Cashing out 500 takes usable Mei from 2900.00 to 2400.00, and the dialog names the
        // target account.
        waitFor(() -> text(a, R.id.tv_mei_useful).equals("2400.00"));
        assertTrue(dialogText().contains("6222020200112233"));
        assertEquals(exchanges + 1, root.exchanges.size());
        // The total Mei label must match the backend's mTotal after the cash-out.
        assertEquals(money(root.mTotal()), text(a, R.id.tv_mei_all));

        click(a.findViewById(R.id.btn_mei_exchange_detail));
        Intent next = nextStarted();
        assertEquals(MDetailRecordActivity.class.getName(), next.getComponent().getClassName());
        // The detail record screen is opened on index 2.
        assertEquals(2, next.getIntExtra("index", 0));
    }

    @Test
    public void consumeCoinsGoToAnotherMember() {
        Backend.User root = loginAs("13800000001"), carol = backend.user("carol");
        // 200000 cents shows as 2000.00.
        root.consume = 200000;
        long carolC = carol.consume;
        AXiaoActivity a = Robolectric.buildActivity(AXiaoActivity.class).setup().get();
        waitFor(() -> text(a, R.id.tv_balance_useful).equals("2000.00") && loaded(a, R.id.ll_exchange_captcha, R.id.tv_xiao_prompt));
        type(a, R.id.et_mei_exchange_money, "300");
        type(a, R.id.et_mei_exchange_account, "nobody");
        tap(a.findViewById(R.id.btn_exchange_sure));
        pay("123456");
        // An unknown account passes the form checks and the password, and is refused by the
        // backend with a toast.
        waitFor(() -> "收款账号不存在".equals(ShadowToast.getTextOfLatestToast()));

        type(a, R.id.et_mei_exchange_account, "carol");
        tap(a.findViewById(R.id.btn_exchange_sure));
        pay("123456");
        // Sending 300 takes the screen from 2000.00 to 1700.00, and carol gains 30000 cents.
        waitFor(() -> text(a, R.id.tv_balance_useful).equals("1700.00"));
        assertEquals(carolC + 30000, carol.consume);
        assertTrue(dialogText().contains("300.00"));
    }

    @Test
    public void transferWithoutPayPasswordLeadsToSettingOne() {
        Backend.User bob = loginAs("13800000003");
        bob.consume = 10000;
        AXiaoActivity a = Robolectric.buildActivity(AXiaoActivity.class).setup().get();
        waitFor(() -> text(a, R.id.tv_balance_useful).equals("100.00") && loaded(a, R.id.ll_exchange_captcha, R.id.tv_xiao_prompt));
        type(a, R.id.et_mei_exchange_money, "100");
        type(a, R.id.et_mei_exchange_account, "carol");
        tap(a.findViewById(R.id.btn_exchange_sure));
        // bob has no pay password, so the screen offers to set one instead of opening the pay
        // popup.
        waitFor(() -> "您还未设置支付密码，是否去设置？".equals(dialogText()));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confirm));
        Intent next = nextStarted();
        assertEquals(PassSetActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("pay", next.getStringExtra("source"));
        // Nothing was sent, so bob's 10000 cents are unchanged.
        assertEquals(10000, bob.consume);
    }

    @Test
    public void activatesAMemberWithMeiAndXiao() {
        Backend.User root = loginAs("13800000001"), dave = backend.user("dave");
        root.mUse = 300000;
        root.consume = 200000;
        AActiveActivity a = Robolectric.buildActivity(AActiveActivity.class).setup().get();
        waitFor(() -> text(a, R.id.tv_consume_balance_xiao).equals("2000.00"));
        type(a, R.id.et_consume_recharge_member, "dave");
        // 50 Mei plus 50 consumption coins add up to 100, the smallest sum the form's
        // multiple-of-100 rule allows.
        type(a, R.id.et_consume_recharge_mei, "50");
        type(a, R.id.et_consume_recharge_xiao, "50");
        tap(a.findViewById(R.id.btn_consume_sure));
        pay("123456");
        waitFor(() -> a.isFinishing());
        assertEquals("激活成功", ShadowToast.getTextOfLatestToast());
        // The balance label is updated before finishing: 2000.00 − 50 = 1950.00.
        assertEquals("1950.00", text(a, R.id.tv_consume_balance_xiao));
        assertTrue(dave.activated);
        // 300000 − 5000 for Mei and 200000 − 5000 for consumption coins.
        assertEquals(295000, root.mUse);
        assertEquals(195000, root.consume);
    }

    @Test
    public void activationChecksAmountsAndMember() {
        Backend.User root = loginAs("13800000001");
        root.mUse = 300000;
        root.consume = 200000;
        AActiveActivity a = Robolectric.buildActivity(AActiveActivity.class).setup().get();
        // The prompt text is awaited too, so the form checks run on a fully loaded screen.
        waitFor(() -> text(a, R.id.tv_consume_balance_xiao).equals("2000.00") && !text(a, R.id.tv_active_prompt).isEmpty());
        View sure = a.findViewById(R.id.btn_consume_sure);
        assertToast(a, sure, "请输入会员账号");
        type(a, R.id.et_consume_recharge_member, "bob");
        type(a, R.id.et_consume_recharge_mei, "50");
        type(a, R.id.et_consume_recharge_xiao, "60");
        // 50 and 60 differ, and the form rejects that before looking at totals.
        assertToast(a, sure, "美美币与消费币数量须相同");
        type(a, R.id.et_consume_recharge_xiao, "50.5");
        type(a, R.id.et_consume_recharge_mei, "50.5");
        // 50.5 + 50.5 = 101, which is not a multiple of 100.
        assertToast(a, sure, "输入值相加后必须是100的整数，范围在100.0-10000.0内");
        type(a, R.id.et_consume_recharge_mei, "2500");
        type(a, R.id.et_consume_recharge_xiao, "2500");
        // 2500 fits within 3000.00 Mei but exceeds the 2000.00 consumption coins.
        assertToast(a, sure, "输入值不能多余当前值");
        type(a, R.id.et_consume_recharge_mei, "100");
        type(a, R.id.et_consume_recharge_xiao, "100");
        tap(sure);
        pay(null);
        assertEquals("已取消激活", ShadowToast.getTextOfLatestToast());
        tap(sure);
        pay("123456");
        // The backend answers that bob is already active. The screen stays open and root's Mei is
        // unchanged.
        waitFor(() -> "该会员已激活".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertEquals(300000, root.mUse);
    }

    @Test
    public void teamAwardIsTakenOnceAMonth() {
        Backend.User root = loginAs("13800000001");
        // 80000 cents shows as 800.00. Taking the award adds 80.00, that is 8000 cents, to T.
        root.gold = 80000;
        root.takeMonth = "";
        long t = root.t;
        ATeamAwardActivity a = Robolectric.buildActivity(ATeamAwardActivity.class).setup().get();
        waitFor(() -> text(a, R.id.tv_group_money).equals("800.00"));
        assertFalse(text(a, R.id.tv_exchange_rule).isEmpty());
        tap(a.findViewById(R.id.btn_exchange_apply));
        waitFor(() -> "成功领取团队奖80.00".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(t + 8000, root.t);
        // A second take in the same month is refused and T stays at t + 8000.
        tap(a.findViewById(R.id.btn_exchange_apply));
        waitFor(() -> "本月已领取".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(t + 8000, root.t);
    }

    @Test
    public void teamAwardShowsWhyItCannotBeTaken() {
        Backend.User bob = loginAs("13800000003");
        ATeamAwardActivity a = Robolectric.buildActivity(ATeamAwardActivity.class).setup().get();
        waitFor(() -> !text(a, R.id.tv_group_money).isEmpty());
        tap(a.findViewById(R.id.btn_exchange_apply));
        // The dialog is checked right after the tap without waiting, so no request is involved,
        // and takeCount stays 0.
        assertEquals("奖池暂无可领取金额", dialogText());
        assertEquals(0, bob.takeCount);
    }

    /** The code check (no code needed from the login address) and the tip have landed. */
    static boolean loaded(Activity a, int captcha, int tip) {
        return a.findViewById(captcha).getVisibility() == View.GONE && !text(a, tip).isEmpty();
    }

    /** Taps the button and expects the toast at once (no request). */
    static void assertToast(Activity a, View button, String toast) {
        tap(button);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        // A form error must not also open the pay popup.
        assertFalse(popup() != null && popup().isShowing());
    }

    public static String money(long cents) {
        // BigDecimal with scale 2 places the decimal point: 1000000 gives "10000.00" and 5 gives
        // "0.05".
        return java.math.BigDecimal.valueOf(cents, 2).toPlainString();
    }

    public static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    /** Clicks after the one-second throttle of the app's buttons has passed. */
    public static void tap(View v) {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        click(v);
    }

    public static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Null when no dialog has been shown or the latest one is already dismissed.
        TextView v = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.tv_dialog_prompt);
        return v == null ? null : v.getText().toString();
    }

    /** Types the pay password into the popup and confirms (empty: waits for the popup first). */
    public static void pay(String password) {
        waitFor(() -> popup() != null && popup().isShowing());
        View v = popup().getContentView();
        ((EditText) v.findViewById(R.id.et_pop_paypass)).setText(password);
        // A null password takes the cancel image, and any other value confirms.
        click(v.findViewById(password == null ? R.id.img_pop_cancel : R.id.img_pop_sure));
    }

    public static PopupWindow popup() {
        // This may be an earlier, already dismissed popup, which is why callers also check
        // isShowing.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }
}
