/*
 * QR-code collection screen showing the merchant's portrait, name, rating bar and QR code under a
 * transparent title bar. On API 21 and above it paints the status bar black, and the back button,
 * which closes the screen, is the only action wired.
 */
package com.briteren.chaungxinmei.mine.shop;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.custom.RoundImageView;
import com.briteren.chaungxinmei.custom.StarBar;
import com.briteren.chaungxinmei.main.BaseActivity;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.main.TitleBarHolder;

/**
 * 功能:二维码收款
 */

public class MShopQrcodeActivity extends BaseActivity {

    private TitleBarHolder titleBar;
    private RoundImageView portraitImage;
    private TextView nameView;
    private StarBar starBar;
    private ImageView qrcodeView;

    //SharedPreferences
    private SharedPreferences prefs = PrefsManager.getInstance().getPreferences();

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mine_shop_qrcode);

        //设置状态栏颜色
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.BLACK);
        }

        titleBar = new TitleBarHolder(getWindow().getDecorView());
        portraitImage = (RoundImageView) findViewById(R.id.img_shop_portrait);
        nameView = (TextView) findViewById(R.id.tv_shop_name);
        starBar = (StarBar) findViewById(R.id.sb_shop_evaluate);
        starBar.setIsTouch(false);
        starBar.setIntegerMark(false);
        qrcodeView = (ImageView) findViewById(R.id.img_shop_qrcode);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        // Alpha 0 leaves the title bar fully transparent, and with no scroll listener on this
        // screen it stays that way.
        titleBar.titleLayout.setBackgroundColor(Color.argb(0, 109, 131, 222));
        titleBar.titleText.setText(R.string.title_qrcode_gather);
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

}
