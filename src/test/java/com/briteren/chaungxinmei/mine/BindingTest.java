/*
 * Tests the bank card and Alipay binding screens against the in-process backend. submit fills the
 * card form's fields in order, number, holder, branch, city, clicks the bind button and returns
 * the latest toast, so each call shows which check stopped it; fields it is not given keep their
 * earlier text. The card test binds, reopens and unbinds, and the Alipay test binds then modifies;
 * both clear the user's record in finally so later tests start unbound. The middle test shows that
 * the unbind screen offers setting a pay password to a user who has none.
 */
package com.briteren.chaungxinmei.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.briteren.chaungxinmei.AppTest;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.mine.setting.AccountSafeActivity;
import com.briteren.chaungxinmei.mine.setting.AlipayBindActivity;
import com.briteren.chaungxinmei.mine.setting.CreditBindActivity;
import com.briteren.chaungxinmei.mine.setting.CreditUnbindActivity;
import com.briteren.chaungxinmei.mine.setting.PassSetActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Bind, view and unbind a bank card; bind and modify the Alipay account. */
public class BindingTest extends AppTest {

    /**
     * Only as many fields as are passed get set, so later calls can correct one field, e.g. the
     * final call replaces only the number and keeps holder, branch and city.
     */
    private static String submit(CreditBindActivity a, String... fields) {
        int[] ids = {R.id.et_credit_number, R.id.et_credit_subject, R.id.et_credit_subbranch, R.id.et_credit_city};
        for (int i = 0; i < fields.length; i++) ((EditText) a.findViewById(ids[i])).setText(fields[i]);
        click(a.findViewById(R.id.btn_credit_bind_sure));
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void bindViewAndUnbindBankCard() {
        final Backend.User u = loginAs("13800000001");
        try {
            AccountSafeActivity safe = SecurityTest.safe("支付绑定");
            click(safe.findViewById(R.id.fl_safe_credit_bind));
            waitFor(() -> SecurityTest.shadowOfApp().peekNextStartedActivity() != null);
            final CreditBindActivity bind = Robolectric.buildActivity(CreditBindActivity.class, nextStarted()).setup().get();
            // With nothing filled, the bank is checked first and its hint string is the toast.
            assertEquals(bind.getString(R.string.hint_tv_credit_bank), submit(bind));
            // Focus is moved off the picker before it opens; its sure button takes the picker's
            // current choice, which the screen then shows as the bank.
            bind.findViewById(R.id.et_credit_number).requestFocus();
            click(bind.findViewById(R.id.fl_credit_bank));
            PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            click(picker.getContentView().findViewById(R.id.pop_sure));
            assertEquals("中国工商银行", text(bind, R.id.tv_credit_bank));
            // With the bank chosen, an empty number is the next check; with three fields filled,
            // the missing city is.
            assertEquals("请输入银行卡号", submit(bind));
            assertEquals("请输入开户城市", submit(bind, "6222020200112233445", "张三", "南山支行"));
            // A four-digit number passes the local checks and reaches the backend, which refuses
            // its format asynchronously, so the toast is awaited rather than returned.
            submit(bind, "6222", "张三", "南山支行", "深圳");
            waitFor(() -> "银行卡号格式错误".equals(ShadowToast.getTextOfLatestToast()));
            submit(bind, "6222020200112233445");
            // Success finishes the screen, stores the bank name on the user, and the account
            // safety screen's card label switches to the bound-card title.
            waitFor(() -> bind.isFinishing());
            assertEquals(bind.getString(R.string.tv_bind_success), ShadowToast.getTextOfLatestToast());
            assertEquals("中国工商银行", u.bank.get("bank_name"));
            assertEquals(safe.getString(R.string.title_credit_mine), text(safe, R.id.tv_safe_credit_bind));

            // Opening the bind screen again with a card bound loads it read-only, with the
            // right-hand action turned into unbind.
            final CreditBindActivity mine = Robolectric.buildActivity(CreditBindActivity.class).setup().get();
            waitFor(() -> text(mine, R.id.et_credit_number).equals("6222020200112233445"));
            assertFalse(mine.findViewById(R.id.et_credit_number).isEnabled());
            assertEquals(mine.getString(R.string.tv_credit_unbind), text(mine, R.id.tv_right));
            click(mine.findViewById(R.id.tv_right));
            final CreditUnbindActivity unbind = Robolectric.buildActivity(CreditUnbindActivity.class, nextStarted()).setup().get();
            EditText pass = (EditText) unbind.findViewById(R.id.et_credit_paypass);
            pass.requestFocus();
            // Pressing done with an empty pay password only toasts the hint; a wrong password is
            // refused by the backend, and the seeded one unbinds.
            pass.onEditorAction(EditorInfo.IME_ACTION_DONE);
            assertEquals(unbind.getString(R.string.hint_et_paypass), ShadowToast.getTextOfLatestToast());
            pass.setText("000000");
            pass.onEditorAction(EditorInfo.IME_ACTION_DONE);
            waitFor(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
            pass.setText(Backend.SEED_PAY_PASSWORD);
            pass.onEditorAction(EditorInfo.IME_ACTION_DONE);
            waitFor(() -> unbind.getString(R.string.tv_unbind_success).equals(ShadowToast.getTextOfLatestToast()));
            assertNull(u.bank);
            // After unbinding, the screen returns to AccountSafeActivity with its source and
            // CLEAR_TOP, and stores "0" under the credit preference.
            Intent back = nextStarted();
            assertEquals(AccountSafeActivity.class.getName(), back.getComponent().getClassName());
            assertEquals("支付绑定", back.getStringExtra("source"));
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
            assertEquals("0", PrefsManager.getInstance().getPreferences().getString("credit", ""));
        } finally {
            // Runs even when an assertion fails, so user 1 is left without a card.
            u.bank = null;
        }
    }

    @Test
    public void unbindWithoutPayPasswordOffersToSetOne() {
        loginAs("13800000003");
        Robolectric.buildActivity(CreditUnbindActivity.class).setup();
        // User 3 gets a prompt dialog rather than the unbind form; confirming it starts
        // PassSetActivity with source "pay".
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShopEntriesTest.confirm(RuntimeEnvironment.getApplication().getString(R.string.prompt_pay_pass_set));
        Intent set = nextStarted();
        assertEquals(PassSetActivity.class.getName(), set.getComponent().getClassName());
        assertEquals("pay", set.getStringExtra("source"));
    }

    @Test
    public void bindThenModifyAlipay() {
        final Backend.User u = loginAs("13800000001");
        try {
            final AlipayBindActivity bind = Robolectric.buildActivity(AlipayBindActivity.class).setup().get();
            // With no account bound, the right-hand action reads confirm, and the account is
            // checked before the name.
            assertEquals(bind.getString(R.string.tv_confirm), text(bind, R.id.tv_right));
            click(bind.findViewById(R.id.tv_right));
            assertEquals(bind.getString(R.string.hint_et_alipay_account), ShadowToast.getTextOfLatestToast());
            ((EditText) bind.findViewById(R.id.et_alipay_account)).setText("root@example.com");
            click(bind.findViewById(R.id.tv_right));
            assertEquals(bind.getString(R.string.hint_et_alipay_name), ShadowToast.getTextOfLatestToast());
            ((EditText) bind.findViewById(R.id.et_alipay_name)).setText("张三");
            click(bind.findViewById(R.id.tv_right));
            waitFor(() -> bind.isFinishing());
            assertEquals(bind.getString(R.string.tv_bind_success), ShadowToast.getTextOfLatestToast());
            assertEquals("root@example.com", u.ali.get("account"));

            // Reopening with an account bound shows modify and fills the fields from the backend;
            // changing only the account and submitting updates the stored account.
            final AlipayBindActivity modify = Robolectric.buildActivity(AlipayBindActivity.class).setup().get();
            assertEquals(modify.getString(R.string.tv_modify), text(modify, R.id.tv_right));
            waitFor(() -> text(modify, R.id.et_alipay_name).equals("张三"));
            ((EditText) modify.findViewById(R.id.et_alipay_account)).setText("13800000001");
            click(modify.findViewById(R.id.tv_right));
            waitFor(() -> modify.isFinishing());
            assertEquals(modify.getString(R.string.toast_modify_success), ShadowToast.getTextOfLatestToast());
            assertEquals("13800000001", u.ali.get("account"));
        } finally {
            // Runs even when an assertion fails, so user 1 is left without an Alipay account.
            u.ali = null;
        }
    }
}
