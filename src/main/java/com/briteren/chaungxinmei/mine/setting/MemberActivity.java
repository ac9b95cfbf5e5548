/*
 * Shows the signed-in user's team profile: portrait, user name, real-name status, and the team,
 * direct and indirect counts. initData requests the team detail with the stored user id and token.
 * On success the response body is converted to MineMemberEntity and bound to the views; on either
 * login error code the login screen opens. Tapping the direct-count row opens MemberTuiActivity.
 */
package com.briteren.chaungxinmei.mine.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.api.ApiService;
import com.briteren.chaungxinmei.api.RetrofitClient;
import com.briteren.chaungxinmei.custom.RoundImageView;
import com.briteren.chaungxinmei.entity.BaseResponse;
import com.briteren.chaungxinmei.entity.MineMemberEntity;
import com.briteren.chaungxinmei.login.LoginActivity;
import com.briteren.chaungxinmei.main.BaseActivity;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;
import com.yanzhenjie.sofia.Sofia;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class MemberActivity extends BaseActivity {

    private FrameLayout backButton;
    private ImageView bgImage;
    private RoundImageView portraitImage;
    private TextView nameText;
    private TextView realNameText;
    private TextView teamText;
    private FrameLayout zhituiLayout;
    private TextView zhituiText;
    private TextView jiantuiText;

    private SharedPreferences prefs;

    /**
     * Preferences are read in the constructor so the request in initData can use the stored
     * credentials.
     */
    public MemberActivity() {
        prefs = PrefsManager.getInstance().getPreferences();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_mine_member);
        //沉浸式状态栏
        Sofia.with(this).statusBarBackground(Color.TRANSPARENT).invasionStatusBar();
        backButton = (FrameLayout) findViewById(R.id.fl_member_back);
        bgImage = (ImageView) findViewById(R.id.img_member_bg);
        portraitImage = (RoundImageView) findViewById(R.id.img_member_portrait);
        nameText = (TextView) findViewById(R.id.tv_member_name);
        realNameText = (TextView) findViewById(R.id.tv_member_real_name);
        teamText = (TextView) findViewById(R.id.tv_member_persons_group);
        zhituiLayout = (FrameLayout) findViewById(R.id.fl_member_persons_zhitui);
        zhituiText = (TextView) findViewById(R.id.tv_member_persons_zhitui);
        jiantuiText = (TextView) findViewById(R.id.tv_member_persons_jiantui);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        fetchMemberInfo();
        // The response is delivered on the main thread after this returns, so the indicator is
        // always shown before a callback hides it.
        showLoading();
    }

    @Override
    protected void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bgImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        zhituiLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the paged list of direct members.
                startActivity(new Intent(MemberActivity.this, MemberTuiActivity.class));
            }
        });
    }

    /**
     * 获取团队成员信息
     */
    private void fetchMemberInfo() {
        // Sends the stored user id and token, or empty strings when none are stored.
        Map<String, String> params = new HashMap<>();
        params.put("user_id", prefs.getString("user_id", ""));
        params.put("token", prefs.getString("user_token", ""));
        RetrofitClient.getInstance().createService(ApiService.class)
                .getTeamNumberDetail(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object object) {
                        handleResponse((BaseResponse) object);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e:" + e.toString());
                        hideLoading();
                    }

                    public void handleResponse(BaseResponse response) {
                        if (response.getCode().equals("1")) {
                            // The data arrives as a generic LinkedTreeMap, so it is written back
                            // to JSON and parsed again as MineMemberEntity.
                            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                            MineMemberEntity entity = gson.fromJson(gson.toJson((LinkedTreeMap) response.getData()), MineMemberEntity.class);
                            bindMemberInfo(entity);
                        } else {
                            // Either login error code shows the message and opens the login
                            // screen; any other error only shows the message.
                            if (response.getErrorCode().equals("10001")
                                    || response.getErrorCode().equals("02000")) {
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(MemberActivity.this, LoginActivity.class));
                            } else {
                                //其它错误
                                showToast(response.getErrorMsg());
                            }
                        }
                        hideLoading();
                    }
                });
    }

    /**
     * 绑定成员信息
     */
    private void bindMemberInfo(MineMemberEntity entity) {
        // The portrait loads only for a non-empty URL. The default portrait shows while loading
        // and on failure, and with an empty URL the layout's own image stays.
        if (!StringUtils.isEmpty(entity.getHeadimg())) {
            RequestOptions options
                    = new RequestOptions()
                    .placeholder(R.mipmap.default_portrait)
                    .error(R.mipmap.default_portrait);
            Glide.with(this)
                    .load(entity.getHeadimg())
                    .apply(options)
                    .into(portraitImage);
        }
        nameText.setText(entity.getUser_name());
        if (!StringUtils.isEmpty(entity.getReal_name())) {
            // A user with a real name sees the label resource followed by that name; others see a
            // fixed not-verified text.
            realNameText.setText(getResources().getString(R.string.tv_mine_real_name) + entity.getReal_name());
        } else {
            realNameText.setText("未实名认证");
        }
        // Prefixing "" turns each count into a string, so setText shows it as text rather than
        // reading a number as a resource id.
        teamText.setText("" + entity.getTeam_number());
        zhituiText.setText("" + entity.getDirect_num());
        jiantuiText.setText("" + entity.getIndirect_num());
    }

}
