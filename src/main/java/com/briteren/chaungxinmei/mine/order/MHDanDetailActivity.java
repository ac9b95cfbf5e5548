/*
 * Shows a detail screen for one record: initView binds the title bar, an image view and the text
 * views of the layout, initData sets the title and runs one loading cycle, and the back area
 * finishes the screen.
 */
package com.briteren.chaungxinmei.mine.order;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.custom.RoundImageView;
import com.briteren.chaungxinmei.main.BaseActivity;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.main.TitleBarHolder;

public class MHDanDetailActivity extends BaseActivity {

    /**
     * Intent key under which a caller can pass the record id.
     */
    public static final String EXTRA_OID = "oid";

    private Intent intent;
    private TitleBarHolder titleBar;
    private RoundImageView goodImage;
    private TextView titleText;
    private TextView numberText;
    private TextView applyTimeText;
    private TextView deadlineText;
    private TextView priceMeiText;
    private TextView priceXiaoText;
    private TextView moneyText;
    private TextView contactText;
    private TextView phoneText;

    private SharedPreferences preferences = PrefsManager.getInstance().getPreferences();

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_hdan_detail);
        intent = getIntent();

        titleBar = new TitleBarHolder(getWindow().getDecorView());
        goodImage = (RoundImageView) findViewById(R.id.img_hdan_good);
        titleText = (TextView) findViewById(R.id.tv_hdan_good_title);
        numberText = (TextView) findViewById(R.id.tv_hdan_number);
        applyTimeText = (TextView) findViewById(R.id.tv_hdan_time_apply);
        deadlineText = (TextView) findViewById(R.id.tv_hdan_time_deadline);
        priceMeiText = (TextView) findViewById(R.id.tv_hdan_good_price_mei);
        priceXiaoText = (TextView) findViewById(R.id.tv_hdan_good_price_xiao);
        moneyText = (TextView) findViewById(R.id.tv_hdan_money);
        contactText = (TextView) findViewById(R.id.tv_hdan_contact);
        phoneText = (TextView) findViewById(R.id.tv_hdan_phone);
    }



    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar.titleText.setText(R.string.title_hdan_detail);
        // showLoading runs first and hideLoading last, so the loading view is gone when initData
        // returns.
        showLoading();
        finishLoading();
    }

    @Override
    protected void bindListeners() {
        titleBar.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Single place that ends the loading state; initData calls it right after showLoading.
     */
    private void finishLoading() {
        hideLoading();
    }
}
