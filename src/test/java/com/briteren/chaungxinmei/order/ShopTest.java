package com.briteren.chaungxinmei.order;

import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.briteren.chaungxinmei.AppTest;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.utils.dialog.DialogUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** Helpers of the cart, order and address tests. */
public abstract class ShopTest extends AppTest {

    /** A view of the row at the adapter position (header rows count). */
    protected static View row(RecyclerView list, int position, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        View item = list.findViewHolderForAdapterPosition(position).itemView;
        return id == 0 ? item : item.findViewById(id);
    }

    protected static String text(View view, int id) {
        return ((android.widget.TextView) view.findViewById(id)).getText().toString();
    }

    /** Waits for a prompt dialog (DialogUtils keeps the last one), confirms it and returns its text. */
    protected static String confirmDialog() {
        waitFor(() -> DialogUtils.mCurrentDialog != null && DialogUtils.mCurrentDialog.isShowing());
        View view = DialogUtils.mCurrentDialog.getWindow().getDecorView();
        String prompt = text(view, R.id.tv_dialog_prompt);
        click(view.findViewById(R.id.btn_dialog_confirm));
        return prompt;
    }

    /** The next screen the app started, checked to be the given one. */
    protected static android.content.Intent started(Class<?> screen) {
        android.content.Intent next = nextStarted();
        org.junit.Assert.assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    protected static Backend.Addr addAddress(Backend.User u, int id, boolean def, String name, String area, String address) {
        Backend.Addr a = new Backend.Addr();
        a.id = id; a.def = def; a.consignee = name; a.mobile = u.mobile; a.area = area; a.address = address;
        u.addrs.add(a);
        return a;
    }

    protected static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Waits for the pay password popup, types the password and confirms it (null cancels it). */
    protected static void payPassword(String password) {
        waitFor(() -> latestPopup() != null && latestPopup().isShowing());
        PopupWindow popup = latestPopup();
        if (password == null) {
            click(popup.getContentView().findViewById(R.id.img_pop_cancel));
            return;
        }
        ((EditText) popup.getContentView().findViewById(R.id.et_pop_paypass)).setText(password);
        click(popup.getContentView().findViewById(R.id.img_pop_sure));
    }

    /** Calls the backend stand-in as the app would (to set up state); returns the JSON text. */
    protected static String post(String path, String... kv) {
        try {
            StringBuilder body = new StringBuilder();
            for (int i = 0; i < kv.length; i += 2) {
                body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + "/api/" + path).openConnection();
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes("UTF-8"));
            }
            try (InputStream in = c.getInputStream()) {
                return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Places an unpaid cash order for the user of goods "pid:sid:num,..."; returns its id. */
    protected static int placeOrder(Backend.User u, String goods) {
        StringBuilder json = new StringBuilder();
        for (String good : goods.split(",")) {
            String[] g = good.split(":");
            json.append(json.length() == 0 ? "[" : ",").append("{\"p_id\":\"").append(g[0]).append("\",\"size_id\":\"").append(g[1])
                    .append("\",\"od_num\":\"").append(g[2]).append("\"}");
        }
        String answer = post("order/doOrder", "user_id", "" + u.id, "token", u.token, "consignee", "收货人", "mobile", u.mobile,
                "area", "北京市-北京市-东城区", "address", "长安街1号", "discount", "0", "goods", json + "]");
        return Integer.parseInt(answer.replaceAll("(?s).*\"order_id\":(\\d+).*", "$1"));
    }

    /** Places, pays (with the balance) and ships an order; returns its id. */
    protected static int shippedOrder(Backend.User u, String goods) {
        u.t += 100000;
        u.payPw = Backend.md5(Backend.SEED_PAY_PASSWORD);
        int id = placeOrder(u, goods);
        post("order/yuePay", "user_id", "" + u.id, "token", u.token, "order_id", "" + id, "password", u.payPw);
        backend.ship(id);
        return id;
    }

    /** A shipped order whose receipt is confirmed (ready for review). */
    protected static int receivedOrder(Backend.User u, String goods) {
        int id = shippedOrder(u, goods);
        post("order/deal", "user_id", "" + u.id, "token", u.token, "order_id", "" + id, "type", "3");
        return id;
    }

    protected static Backend.Order order(Backend.User u, int id) {
        for (Backend.Order o : backend.orders(u.id)) {
            if (o.id == id) {
                return o;
            }
        }
        return null;
    }
}
