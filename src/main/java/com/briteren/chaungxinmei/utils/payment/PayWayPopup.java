/*
 * Shows a list of payment ways in a popup at the bottom of the screen, lets the user select one
 * row, and passes that way's constant to a SelectListener on confirm. withActivity decides whether
 * the balance option is included and clears both the built window and the previous selection.
 * Tapping a row updates the shared selectedWay field, which the confirm handler checks: empty
 * means nothing was picked, so a toast appears and the popup stays open. Building dims the
 * activity, and dismissing restores it.
 */
package com.briteren.chaungxinmei.utils.payment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.adapter.PayWayAdapter;
import com.briteren.chaungxinmei.entity.PayWayEntity;
import com.briteren.chaungxinmei.utils.ToastUtil;
import com.briteren.chaungxinmei.utils.decoration.DividerDecoration;

import java.util.ArrayList;
import java.util.List;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

public class PayWayPopup {

    /**
     * These values are stored in each PayWayEntity and are the strings handed to the listener.
     */
    public static final String WAY_BALANCE = "yue";
    public static final String WAY_ALIPAY = "zhifu";
    public static final String WAY_WECHAT = "weixin";

    /**
     * Shared by all callers, so the selection and settings belong to whoever called withActivity
     * last.
     */
    private static PayWayPopup instance = null;

    public static synchronized PayWayPopup getInstance() {

        if (instance == null) {
            instance = new PayWayPopup();
        }

        return instance;
    }

    PopupWindow popupWindow;

    SelectListener listener;

    Activity activity;

    /**
     * Read only in buildPopup, so a change takes effect once withActivity has cleared the built
     * popup.
     */
    boolean balanceEnabled = true;

    /**
     * Resets selectedWay so each new session needs a fresh choice before confirm is accepted.
     */
    public PayWayPopup withActivity(Activity activity, boolean balanceEnabled) {

        popupWindow = null;

        // 传入上下文
        this.activity = activity;

        this.balanceEnabled = balanceEnabled;

        selectedWay = "";

        return instance;
    }

    public PopupWindow showAtBottom(View anchor, SelectListener listener) {

        // Replaced on each show; the confirm handler reads the field at click time.
        this.listener = listener;

        if (popupWindow == null) {

            buildPopup();

        }

        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);

        return popupWindow;
    }

    private void buildPopup() {

        View rootView = LayoutInflater.from(activity).inflate(R.layout.pop_pay_way, null);

        popupWindow = new PopupWindow(rootView, MATCH_PARENT, WRAP_CONTENT);

        // 点击其他地方可以消失
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // 动画效果
        popupWindow.setAnimationStyle(R.anim.down_in);

        TextView sure = (TextView) rootView.findViewById(R.id.tv_pop_pay_sure);

        RecyclerView wayList = (RecyclerView) rootView.findViewById(R.id.rv_pop_pay);

        // A vertical list whose rows are separated by dividers in colour grayF0, with size and
        // left and right margins taken from dimension resources.
        wayList.setLayoutManager(new LinearLayoutManager(activity));

        wayList.addItemDecoration(new DividerDecoration.DividerBuilder(activity)
                .color(activity.getResources().getColor(R.color.grayF0))
                .sizeResId(R.dimen.list_divider_1)
                .marginResId(R.dimen.list_divider_left_margin, R.dimen.list_divider_right_margin).build());

        // Final so the click handler can read and update the rows.
        final PayWayAdapter payWayAdapter = new PayWayAdapter();

        wayList.setAdapter(payWayAdapter);

        popupWindow.setFocusable(true);

        popupWindow.setOutsideTouchable(true);

        popupWindow.update();

        setWindowAlpha(0.5f);

        // Rows keep this order: balance first when enabled, then WAY_ALIPAY, then WAY_WECHAT. With
        // balanceEnabled false there are two rows, and WAY_ALIPAY moves to position 0.
        List<PayWayEntity> payWayEntities = new ArrayList<>();

        if (balanceEnabled) {
            // All rows start unselected, so selectedWay stays empty until a row is tapped.
            payWayEntities.add(new PayWayEntity(WAY_BALANCE, false));
        }

        payWayEntities.add(new PayWayEntity(WAY_ALIPAY, false));

        payWayEntities.add(new PayWayEntity(WAY_WECHAT, false));

        payWayAdapter.setNewData(payWayEntities);

        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // An empty selectedWay means no row was tapped: the prompt toast is shown and the
                // popup stays open.
                if (selectedWay.equals("")) {
                    ToastUtil.show(R.string.prompt_pay_way);
                } else {
                    popupWindow.dismiss();
                    if (listener != null) {
                        listener.onSelected(selectedWay);
                    }
                }

            }
        });

        // Marks the tapped row selected and clears every other row, so at most one row is
        // selected, and copies the row's way into selectedWay. For example, with balance disabled,
        // tapping position 1 selects WAY_WECHAT.
        payWayAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

                for (int i = 0; i < payWayAdapter.getData().size(); i++) {

                    if (i == position) {

                        payWayAdapter.getItem(i).setSelected(true);

                        selectedWay = payWayAdapter.getItem(i).getWay();

                    } else {
                        payWayAdapter.getItem(i).setSelected(false);
                    }

                }

                // A full refresh redraws every row, so both the old and the new selection are
                // updated.
                payWayAdapter.notifyDataSetChanged();
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                setWindowAlpha(1);
            }
        });
    }

    /**
     * Sets the activity window's alpha; building uses 0.5 and onDismiss uses 1.
     */
    public void setWindowAlpha(float alpha) {

        WindowManager.LayoutParams params = activity.getWindow().getAttributes();

        params.alpha = alpha;

        activity.getWindow().setAttributes(params);
    }

    /**
     * Holds the way constant of the tapped row, or "" when none has been tapped; withActivity
     * resets it.
     */
    private String selectedWay = "";

}
