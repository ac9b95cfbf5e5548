/*
 * Renames a group, starting from the group entity passed serialized in the intent. The title field
 * is limited to 20 characters, and a clear icon is visible only while it holds non-blank text. The
 * finish button submits the trimmed title through refreshGroupTitle. On success the activity posts
 * a "nickname" event with the new title and the group's total, then closes. Error codes 10001 and
 * 02000 open the login screen.
 */
package com.briteren.chaungxinmei.message;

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
import android.widget.EditText;
import android.widget.ImageView;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.api.ApiService;
import com.briteren.chaungxinmei.api.RetrofitClient;
import com.briteren.chaungxinmei.entity.BaseResponse;
import com.briteren.chaungxinmei.entity.GroupEntity;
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

public class GroupNameActivity extends BaseActivity {
    public static final String EXTRA_GROUP = "group";
    private Intent intent;
    private TitleBarHolder titleBar;

    private EditText nameEdit;
    private ImageView clearButton;

    /**
     * Kept so handleResponse can read the group's total for the event.
     */
    private GroupEntity group;

    private String groupId;

    private SharedPreferences prefs = PrefsManager.getInstance().getPreferences();

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_group_name);
        intent = getIntent();
        titleBar = new TitleBarHolder(getWindow().getDecorView());

        nameEdit = (EditText) findViewById(R.id.et_group_name);
        clearButton = (ImageView) findViewById(R.id.img_group_name_clear);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar.titleText.setText(R.string.tv_group_name);
        titleBar.rightText.setText(R.string.tv_finish);
        titleBar.rightText.setVisibility(View.VISIBLE);
        // The filter also applies to setText, so an existing title longer than 20 characters is
        // cut to 20.
        nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});

        if (intent != null) {
            group = (GroupEntity) intent.getSerializableExtra(EXTRA_GROUP);

            // Requires the extra to be present with a base part; the id is sent as gc_id.
            groupId = group.getBase().getGc_id();
            if (!TextUtils.isEmpty(group.getBase().getGc_title())) {
                nameEdit.setText(group.getBase().getGc_title());
                // Puts the cursor after the existing title.
                nameEdit.setSelection(nameEdit.getText().length());
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void bindListeners() {
        titleBar.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboardAndFinish();
            }
        });
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon follows the trimmed text, so spaces alone hide it.
                if (!TextUtils.isEmpty(s.toString().trim())) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.GONE);
                }
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text also triggers the watcher above, which hides the icon as
                // well.
                nameEdit.setText("");
                clearButton.setVisibility(View.GONE);
            }
        });

        titleBar.rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank title only shows a prompt and sends nothing.
                if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
                    showToast(R.string.prompt_et_group_name);
                } else {
                    submitGroupName(nameEdit.getText().toString().trim());
                    // The indicator is hidden in handleResponse or in the request's onError.
                    showLoading();
                }
            }
        });
    }

    /**
     * The title is final so the subscriber can pass it on to handleResponse.
     */
    private void submitGroupName(final String s) {


        Map<String, String> map = new HashMap<>();
        map.put("user_id", prefs.getString("user_id", ""));
        map.put("token", prefs.getString("user_token", ""));
        map.put("gc_id", groupId);
        map.put("gc_title", s);

        RetrofitClient.getInstance().createService(ApiService.class).refreshGroupTitle(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object value) {
                        handleResponse((BaseResponse) value, s);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e:" + e.toString());

                        // A network failure only hides the indicator; no message is shown and the
                        // screen stays open.
                        hideLoading();

                    }
                });

    }

    public void handleResponse(BaseResponse baseResponse, String s) {
        Log.e("TAG", "code:" + baseResponse.getErrorCode() + "--msg=" + baseResponse.getErrorMsg());

        if (baseResponse.getCode().equals("1")) {
            showToast(R.string.prompt_set_success);
            // The event carries "nickname", the new title, the total as text, and the marked flag;
            // GroupMemberActivity ignores it because it reacts only to "kick" or "add".
            EventBus.getDefault().post(new RongBeans.TripleStringFlagBean("nickname", s, "" + group.getTotal(), true));
            finish();
        } else {
            // Codes 10001 and 02000 are handled the same way: show the message, then open login.
            if (baseResponse.getErrorCode().equals("10001")) {
                showToast(baseResponse.getErrorMsg());
                startActivity(new Intent(this, LoginActivity.class));
            }
            if (baseResponse.getErrorCode().equals("02000")) {
                showToast(baseResponse.getErrorMsg());
                startActivity(new Intent(this, LoginActivity.class));
            }
        }
        // Also runs after finish on success, so the indicator is hidden in every case.
        hideLoading();
    }

    private void hideKeyboardAndFinish() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when the input method is active, and the screen then closes.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        finish();
    }
}
