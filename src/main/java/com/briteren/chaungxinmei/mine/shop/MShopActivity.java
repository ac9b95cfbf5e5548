/*
 * Merchant-center screen: a scrolling page with a header (background, portrait, name, rating bar,
 * sales, fans, QR code), income and order counters, and a two-column grid of management entries.
 * The title bar starts fully transparent and becomes more opaque as the page scrolls, reaching
 * full colour once the scroll passes the bar's height. Grid items are drawable resource ids, and a
 * tap is routed by matching the tapped id against the known icons. The QR code opens
 * MShopQrcodeActivity, and initData shows and then immediately hides the loading indicator before
 * filling the grid.
 */
package com.briteren.chaungxinmei.mine.shop;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.adapter.MShopManageAdapter;
import com.briteren.chaungxinmei.custom.RoundImageView;
import com.briteren.chaungxinmei.custom.StarBar;
import com.briteren.chaungxinmei.main.BaseActivity;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.main.TitleBarHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能:商户中心
 */

public class MShopActivity extends BaseActivity {

    private TitleBarHolder titleBar;
    private NestedScrollView scrollView;
    private ImageView bgImage;
    private RoundImageView portraitImage;
    private TextView nameView;
    private StarBar starBar;
    private TextView salesView;
    private TextView fansView;
    private ImageView qrcodeView;
    private TextView incomeMeiView;
    private TextView incomeXiaoView;
    private TextView usefulOrderView;
    private TextView uselessOrderView;
    private RecyclerView manageRecycler;
    /**
     * Each adapter item is an Integer drawable id; the click switch matches on that value, so the
     * ids in fillManageList and the case labels must stay in step.
     */
    private MShopManageAdapter manageAdapter;

    //SharedPreferences
    private SharedPreferences prefs = PrefsManager.getInstance().getPreferences();

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mine_shop);
        titleBar = new TitleBarHolder(getWindow().getDecorView());
        scrollView = (NestedScrollView) findViewById(R.id.ns_shop);
        bgImage = (ImageView) findViewById(R.id.img_shop_bg);
        portraitImage = (RoundImageView) findViewById(R.id.img_shop_portrait);
        nameView = (TextView) findViewById(R.id.tv_shop_name);
        starBar = (StarBar) findViewById(R.id.sb_shop_evaluate);
        starBar.setIsTouch(false);
        starBar.setIntegerMark(false);
        salesView = (TextView) findViewById(R.id.tv_shop_sales);
        fansView = (TextView) findViewById(R.id.tv_shop_fans);
        qrcodeView = (ImageView) findViewById(R.id.img_shop_qrcode);
        incomeMeiView = (TextView) findViewById(R.id.tv_shop_income_mei);
        incomeXiaoView = (TextView) findViewById(R.id.tv_shop_income_xiao);
        usefulOrderView = (TextView) findViewById(R.id.tv_shop_order_useful);
        uselessOrderView = (TextView) findViewById(R.id.tv_shop_order_useless);
        manageRecycler = (RecyclerView) findViewById(R.id.rv_shop);
        // With nested scrolling off, drags over the grid scroll the enclosing NestedScrollView as
        // a whole, and that scroll drives the title-bar fade.
        manageRecycler.setNestedScrollingEnabled(false);
        // Two columns, so the three entries fill one full row and half of a second.
        manageRecycler.setLayoutManager(new GridLayoutManager(this, 2));
        manageAdapter = new MShopManageAdapter();
        manageRecycler.setAdapter(manageAdapter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        // Alpha 0 makes the bar fully transparent at the top; the RGB values must match those in
        // the scroll listener so the fade keeps a single colour.
        titleBar.titleLayout.setBackgroundColor(Color.argb(0, 109, 131, 222));
        titleBar.titleText.setText(R.string.title_mine_shop);

        showLoading();
        //测试未实现
        finishLoading();
        fillManageList();
    }

    @Override
    protected void bindListeners() {

        titleBar.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                // Alpha grows linearly with the scroll. For a 150 px bar, scrollY 75 gives
                // 75*255/150 = 127 after integer division, and any scroll at or past 150 px gives
                // 255. While the bar's height is still 0 the test fails for any non-negative
                // scroll, so the division never runs with a zero divisor.
                if (scrollY < titleBar.titleLayout.getHeight()) {
                    int alpha = scrollY * 255 / titleBar.titleLayout.getHeight();
                    titleBar.titleLayout.setBackgroundColor(Color.argb(alpha, 109, 131, 222));
                } else {
                    titleBar.titleLayout.setBackgroundColor(Color.argb(255, 109, 131, 222));
                }

            }
        });

        bgImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        qrcodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MShopActivity.this, MShopQrcodeActivity.class));
            }
        });

        manageAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

                // getItem returns the boxed id, which is unboxed for the switch; in an app module
                // R ids are compile-time constants, which is what lets them serve as case labels.
                switch (manageAdapter.getItem(position)) {
                    case R.mipmap.shop_good_manage:
                        startActivity(new Intent(MShopActivity.this, MShopGoodActivity.class));
                        break;
                    case R.mipmap.shop_order_manage:
                        break;
                    case R.mipmap.shop_bill_manage:
                        startActivity(new Intent(MShopActivity.this, MShopBillActivity.class));
                        break;
                }
            }
        });
    }

    private void finishLoading() {
        //隐藏加载
        hideLoading();
    }

    private void fillManageList() {
        // The list order sets the grid order: goods, orders, then bill.
        List<Integer> iconIds = new ArrayList<>();
        iconIds.add(R.mipmap.shop_good_manage);
        iconIds.add(R.mipmap.shop_order_manage);
        iconIds.add(R.mipmap.shop_bill_manage);
        manageAdapter.setNewData(iconIds);
    }
}
