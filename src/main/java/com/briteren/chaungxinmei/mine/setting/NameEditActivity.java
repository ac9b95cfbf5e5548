/*
 * Edits the user's nickname. The current name arrives as the NICKNAME_KEY intent extra and
 * prefills a field capped at ten characters, and a text watcher keeps the confirm button enabled
 * only while the trimmed text is non-empty. Confirming sends the trimmed name to modifyUserInfo;
 * on success the new name is posted on the default EventBus and the editor closes through
 * closeEditor, which the back button also uses.
 */
package com.briteren.chaungxinmei.mine.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.api.ApiService;
import com.briteren.chaungxinmei.api.RetrofitClient;
import com.briteren.chaungxinmei.entity.BaseResponse;
import com.briteren.chaungxinmei.login.LoginActivity;
import com.briteren.chaungxinmei.main.BaseActivity;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.main.TitleBarHolder;
import com.briteren.chaungxinmei.rong.RongBeans;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class NameEditActivity extends BaseActivity {

    /**
     * Intent extra key under which callers pass the current nickname.
     */
    public static final String NICKNAME_KEY = "nickname";

    private SharedPreferences prefs = PrefsManager.getInstance().getPreferences();

    private Intent intent;
    private TitleBarHolder titleBar;
    private EditText nicknameEdit;
    private ImageView divider;
    private Button sureButton;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_info_nickname_edit);
        // The intent is kept so that initData, which runs later, can read the extra.
        intent = getIntent();
        titleBar = new TitleBarHolder(getWindow().getDecorView());
        nicknameEdit = findViewById(R.id.et_nickname);
        divider = findViewById(R.id.img_nickname_divide);
        sureButton = findViewById(R.id.btn_nickname_sure);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar.titleText.setText(R.string.title_nickname_modify);

        // LengthFilter applies to typed, pasted and programmatically set text, so a longer prefill
        // is cut to ten characters.
        nicknameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});

        if (intent != null) {
            if (!TextUtils.isEmpty(intent.getStringExtra(NICKNAME_KEY))) {
                nicknameEdit.setText(intent.getStringExtra(NICKNAME_KEY));
                // The cursor position is read back from the editor rather than the extra, so it
                // stays within the filtered text; a twelve-character extra becomes ten characters
                // with the cursor at 10.
                nicknameEdit.setSelection(nicknameEdit.getText().toString().trim().length());
                divider.setBackgroundResource(R.color.main_color);
                sureButton.setBackgroundResource(R.drawable.bg_oval_main);
                sureButton.setEnabled(true);
            } else {
                divider.setImageResource(R.color.grayF0);
                sureButton.setBackgroundResource(R.drawable.bg_btn_clickable_false);
                sureButton.setEnabled(false);
            }
        }
    }

    @Override
    protected void bindListeners() {
        titleBar.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeEditor();
            }
        });
        nicknameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The check is trimmed, so whitespace alone keeps the button disabled, and the
                // value sent on confirm is trimmed as well.
                if (!TextUtils.isEmpty(s.toString().trim())) {
                    divider.setImageResource(R.color.main_color);
                    sureButton.setBackgroundResource(R.drawable.bg_oval_main);
                    sureButton.setEnabled(true);
                } else {
                    divider.setImageResource(R.color.grayF0);
                    sureButton.setBackgroundResource(R.drawable.bg_btn_clickable_false);
                    sureButton.setEnabled(false);
                }
            }
        });
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 修改昵称
                updateNickname("4", nicknameEdit.getText().toString().trim());
                showLoading();
            }
        });
    }

    // 修改昵称
    private void updateNickname(String type, final String info) {
        Map<String, String> params = new HashMap<>();
        // The credentials come from preferences and are empty strings when absent.
        params.put("user_id", prefs.getString("user_id", ""));
        params.put("token", prefs.getString("user_token", ""));
        params.put("type", type);
        params.put("info", info);
        RetrofitClient.getInstance().createService(ApiService.class)
                .modifyUserInfo(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        handleResponse(baseResponse);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e:" + e.toString());
                        hideLoading();
                    }

                    private void handleResponse(BaseResponse response) {
                        if (response.getCode().equals("1")) {
                            showToast(R.string.prompt_modify_success);
                            // 更新昵称
                            EventBus.getDefault().post(new RongBeans.StringPairFlagBean("nickname", info, true));
                            closeEditor();
                        } else {
                            // Errors 10001 and 02000 show the message and open LoginActivity over
                            // this editor; any other failure only ends the loading.
                            if (response.getErrorCode().equals("10001")) {
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(NameEditActivity.this, LoginActivity.class));
                            }
                            if (response.getErrorCode().equals("02000")) {
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(NameEditActivity.this, LoginActivity.class));
                            }
                        }
                        // Runs after every parsed response; onError ends the loading as well.
                        hideLoading();
                    }
                });
    }

    private void closeEditor() {
        // Hides the soft keyboard through the focused view's window token before finishing, so it
        // does not stay up after the editor closes.
        InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (im.isActive()) {
            im.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        finish();
    }
}
