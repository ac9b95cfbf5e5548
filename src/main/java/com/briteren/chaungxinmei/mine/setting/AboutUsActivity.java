package com.briteren.chaungxinmei.mine.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.main.BaseActivity;
import com.briteren.chaungxinmei.main.TitleBarHolder;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Description: 关于
 */
public class AboutUsActivity extends BaseActivity {

    private TitleBarHolder header;

    private TextView versionText, copyrightText;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mine_about_us);

        header = new TitleBarHolder(getWindow().getDecorView());
        versionText = (TextView) findViewById(R.id.tv_about_version);
        copyrightText = (TextView) findViewById(R.id.tv_about_copyright);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        header.titleText.setText(R.string.tv_setting_about);
        versionText.setText(getVersionName());
        // The current year is formatted as four digits. If it equals the start year, a single year
        // is shown; otherwise the span runs from the start year to the current year.
        String year = new SimpleDateFormat("yyyy").format(new Date());
        if (year.equals("2018")) {
            copyrightText.setText("Copyright © 2018 All Right Reserved");
        } else {
            copyrightText.setText("Copyright © 2018-" + year + " All Right Reserved");
        }
    }

    @Override
    protected void initListener() {
        header.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    /**
     * Reads versionName from the PackageManager entry for this app's own package. If the lookup
     * throws any exception, the fixed fallback "1.0.0" is returned instead.
     */
    private String getVersionName() {
        String version;
        try {
            String pName = this.getPackageName();
            version = this.getPackageManager().getPackageInfo(pName, 0).versionName;
            int versionCode = this.getPackageManager().getPackageInfo(pName, 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
            version = "1.0.0";
        }
        return version;
    }
}
