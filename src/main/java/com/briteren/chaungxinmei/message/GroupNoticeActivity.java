/*
 * Shows a group's notice and lets the user edit and publish it only when the launching intent's
 * role extra is "1". initView binds the views and keeps the launching intent, then initData reads
 * the group id and role and starts loadNotice, whose result reaches handleNoticeResponse and
 * showNotice on the main thread. The right title-bar text sends the trimmed text through
 * submitNotice to handleUpdateResponse, which on success posts an EventBus event with the new text
 * and closes the screen. Both requests identify the caller with the user id and token read from
 * shared preferences.
 */
package com.briteren.chaungxinmei.message;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.api.ApiService;
import com.briteren.chaungxinmei.api.RetrofitClient;
import com.briteren.chaungxinmei.custom.RoundImageView;
import com.briteren.chaungxinmei.entity.BaseResponse;
import com.briteren.chaungxinmei.login.LoginActivity;
import com.briteren.chaungxinmei.main.BaseActivity;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.main.TitleBarHolder;
import com.briteren.chaungxinmei.rong.RongBeans;
import com.briteren.chaungxinmei.utils.StringUtils;
import com.google.gson.internal.LinkedTreeMap;

import rx.schedulers.Schedulers;
import rx.Subscriber;

import java.util.HashMap;
import java.util.Map;

public class GroupNoticeActivity extends BaseActivity {

    /**
     * Intent extra keys the caller sets: the group id, sent to the server as gc_id, and the role
     * whose value "1" turns on editing.
     */
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_ROLE = "role";
    private TitleBarHolder titleBar;
    private RelativeLayout issuerLayout;
    private RoundImageView issuerPortrait;
    private TextView issuerName;
    private TextView noticeTime;
    private EditText noticeEdit;
    private TextView lengthText;

    private String groupId;
    /**
     * Read once at construction; each request reads user_id and user_token from it, sending an
     * empty string when a key is absent.
     */
    private SharedPreferences preferences = PrefsManager.getInstance().getPreferences();
    /**
     * Kept as a field because showNotice reads the role extra again after the notice arrives.
     */
    private Intent intent;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_group_notice);
        intent = getIntent();
        titleBar = new TitleBarHolder(getWindow().getDecorView());
        issuerLayout = (RelativeLayout) findViewById(R.id.rl_notice_issuer);
        issuerPortrait = (RoundImageView) findViewById(R.id.img_notice_issuer_portrait);
        issuerName = (TextView) findViewById(R.id.tv_notice_issuer_name);
        noticeTime = (TextView) findViewById(R.id.tv_notice_time);
        noticeEdit = (EditText) findViewById(R.id.et_notice);
        lengthText = (TextView) findViewById(R.id.tv_notice_length);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar.titleText.setText(R.string.tv_group_notice);
        if (intent != null) {
            groupId = intent.getStringExtra(EXTRA_ID);
            // role "1" may edit the notice
            if (intent.getStringExtra(EXTRA_ROLE).equals("1")) {
                titleBar.rightText.setText(R.string.tv_edit);
                titleBar.rightText.setVisibility(View.VISIBLE);
                noticeEdit.setEnabled(true);
            }else {
                noticeEdit.setEnabled(false);
            }
            loadNotice();
            // loadNotice only subscribes and returns, so the loading indicator shown here is
            // hidden later by handleNoticeResponse or by the request's onError.
            showLoading();
        }
    }

    @Override
    protected void bindListeners() {
        titleBar.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboardAndFinish();
            }
        });

        titleBar.rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whitespace-only input counts as empty, so it shows the prompt instead of sending
                // a request.
                if (TextUtils.isEmpty(noticeEdit.getText().toString().trim())){
                    showToast(R.string.prompt_et_group_notice);
                }else {
                    // The trimmed text is both sent and, on success, posted in the event, so
                    // leading and trailing spaces are dropped from the stored notice.
                    submitNotice(noticeEdit.getText().toString().trim());
                    showLoading();
                }
            }
        });

        noticeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!TextUtils.isEmpty(s.toString())) {
                    lengthText.setText(s.toString().length() + "/300");
                } else {
                    lengthText.setText("0/300");
                }
            }
        });
    }

    // Loads the current notice of the group.
    private void loadNotice() {

        Map<String, String> infoMap = new HashMap<>();
        infoMap.put("user_id", preferences.getString("user_id", ""));
        infoMap.put("token", preferences.getString("user_token", ""));
        infoMap.put("gc_id", groupId);

        // The request runs on the IO scheduler and its result is delivered on the main thread, so
        // the callbacks below may touch views directly.
        RetrofitClient.getInstance().createService(ApiService.class)
                .getNotice(infoMap)
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e:" + e.toString());
                        hideLoading();
                    }

                    @Override
                    public void onNext(Object itemModel) {
                        // The subscriber is raw, so each item arrives as Object and is cast to
                        // BaseResponse here.
                        handleNoticeResponse((BaseResponse) itemModel);
                    }
                });
    }

    /**
     * Code "1" means success and shows the issuer row and the notice. Otherwise the error code
     * decides: "10001" or "02000" toast the message and open LoginActivity without finishing this
     * screen, "50002" hides the issuer row without a toast, and any other code only toasts.
     * hideLoading runs on every branch.
     */
    public void handleNoticeResponse(BaseResponse response) {
        if (response.getCode().equals("1")) {
            issuerLayout.setVisibility(View.VISIBLE);
            showNotice((LinkedTreeMap)response.getData());
        } else if (response.getErrorCode().equals("10001") || response.getErrorCode().equals("02000")) {
            showToast(response.getErrorMsg());
            Intent intent = new Intent(GroupNoticeActivity.this, LoginActivity.class);
            startActivity(intent);
        } else if(response.getErrorCode().equals("50002")){
            issuerLayout.setVisibility(View.GONE);
        }else {
            showToast(response.getErrorMsg());
        }
        hideLoading();
    }

    /**
     * Reads the keys headimg, nickname, gcn_gmt_create and gcn_content from the Gson map. The
     * portrait is loaded only when headimg is non-empty; otherwise the view keeps its layout
     * image.
     */
    private void showNotice(LinkedTreeMap<String, Object> notice) {
        if (!StringUtils.isEmpty(notice.get("headimg").toString())){
            RequestOptions options = new RequestOptions().placeholder(R.mipmap.default_portrait).error(R.mipmap.default_portrait);
            Glide.with(GroupNoticeActivity.this).load(notice.get("headimg").toString()).apply(options).into(issuerPortrait);
        }
        issuerName.setText(notice.get("nickname").toString());
        noticeTime.setText(notice.get("gcn_gmt_create").toString());
        noticeEdit.setText(notice.get("gcn_content").toString());
        // The cursor goes to the trimmed length, so content "abc  " puts it after the "c", not at
        // the very end.
        noticeEdit.setSelection(noticeEdit.getText().toString().trim().length());

        // Editors see the current count; for everyone else the counter becomes INVISIBLE, so it
        // still takes its layout space.
        if (intent.getStringExtra(EXTRA_ROLE).equals("1")) {
            lengthText.setText(noticeEdit.getText().toString().length() + "/300");
        }else {
            lengthText.setVisibility(View.INVISIBLE);
        }
    }


    // Publishes the edited notice of the group.
    private void submitNotice(final String notice) {

        Map<String, String> infoMap = new HashMap<>();
        infoMap.put("user_id", preferences.getString("user_id", ""));
        infoMap.put("token", preferences.getString("user_token", ""));
        infoMap.put("gc_id", groupId);
        // The only extra key compared with loadNotice; the other three identify the user and the
        // group in the same way.
        infoMap.put("notice", notice);

        RetrofitClient.getInstance().createService(ApiService.class)
                .publishNotice(infoMap)
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e:" + e.toString());
                        hideLoading();
                    }

                    @Override
                    public void onNext(Object itemModel) {
                        handleUpdateResponse((BaseResponse) itemModel, notice);
                    }
                });
    }

    public void handleUpdateResponse(BaseResponse response, String notice) {
        if (response.getCode().equals("1")) {
            showToast(R.string.prompt_edit_success);
            // The event carries the tag "notice", the submitted text and the flag true, and is
            // posted on the default EventBus before this screen closes.
            org.greenrobot.eventbus.EventBus.getDefault().post(new RongBeans.TripleStringFlagBean("notice", notice, true));
            hideKeyboardAndFinish();
        } else if (response.getErrorCode().equals("10001") || response.getErrorCode().equals("02000")) {
            showToast(response.getErrorMsg());
            Intent intent = new Intent(GroupNoticeActivity.this, LoginActivity.class);
            startActivity(intent);
        }else {
            showToast(response.getErrorMsg());
        }
        hideLoading();
    }

    /**
     * The keyboard is hidden only when the input manager is active and a view has focus, because
     * hiding needs that view's window token; finish runs either way.
     */
    private void hideKeyboardAndFinish() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        View focusedView = getCurrentFocus();
        if (inputMethodManager.isActive() && focusedView != null) {
            inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
        finish();
    }
}
