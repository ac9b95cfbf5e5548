/*
 * Lets the user search for one user by a typed string and add that user to the group whose id
 * arrives as the EXTRA_ID intent extra. initView builds the list and its adapter, and initData
 * reads the group id. bindListeners wires the keyboard search action to searchUsers and each row's
 * add button to addMember. Both requests send the stored user_id and token with the group id, run
 * on the io scheduler, and update the shared adapter and empty view from the response. A row's
 * status string gates its add button: only "1" sends a request, and the join response can change
 * it to "3" or "2".
 */
package com.briteren.chaungxinmei.message;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.adapter.GroupAddAdapter;
import com.briteren.chaungxinmei.api.ApiService;
import com.briteren.chaungxinmei.api.RetrofitClient;
import com.briteren.chaungxinmei.entity.BaseResponse;
import com.briteren.chaungxinmei.entity.GroupMemberEntity;
import com.briteren.chaungxinmei.login.LoginActivity;
import com.briteren.chaungxinmei.main.BaseActivity;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.main.TitleBarHolder;
import com.briteren.chaungxinmei.rong.RongBeans;
import com.briteren.chaungxinmei.utils.decoration.DividerDecoration;
import com.google.gson.internal.LinkedTreeMap;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupAddActivity extends BaseActivity {

    /**
     * Key of the group id extra; if the extra is absent, groupId stays null and both requests send
     * a null gc_id.
     */
    public static final String EXTRA_ID = "id";

    private TitleBarHolder titleBar;
    private EditText searchInput;
    private RecyclerView memberList;
    private GroupAddAdapter adapter;
    private FrameLayout emptyView;

    /**
     * Set once in initData and sent as gc_id with every search and add request.
     */
    private String groupId;

    /**
     * Captured in initView so initData can read the extra, which means initView has to run before
     * initData.
     */
    private Intent intent;
    /**
     * Read when the activity is constructed; user_id and user_token fall back to an empty string
     * when not stored.
     */
    private SharedPreferences prefs = PrefsManager.getInstance().getPreferences();

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_group_add);

        intent = getIntent();
        titleBar = new TitleBarHolder(getWindow().getDecorView());
        searchInput = (EditText) findViewById(R.id.et_group_member_search);
        memberList = (RecyclerView) findViewById(R.id.rv_group_member);
        memberList.setLayoutManager(new LinearLayoutManager(this));
        memberList.addItemDecoration(new DividerDecoration.DividerBuilder(this)
                .color(getResources().getColor(R.color.grayF0)).size(R.dimen.list_divider_1)
                .margin(R.dimen.list_divider_left_margin, R.dimen.list_divider_right_margin)
                .build());

        // The single adapter instance that showSearchResult fills and addMember reads and modifies
        // by row position.
        adapter = new GroupAddAdapter();
        memberList.setAdapter(adapter);
        // Shown when a search finds no user or fails with error 10001, and hidden when a result
        // arrives.
        emptyView = (FrameLayout) findViewById(R.id.fl_group_none);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar.titleText.setText(R.string.title_group_add);
        if (intent != null)
            groupId = intent.getStringExtra(EXTRA_ID);
    }

    @Override
    protected void bindListeners() {
        titleBar.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (!TextUtils.isEmpty(editable.toString().trim())) {

                }
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action starts a query, but the listener returns true for every
                // action, so other editor actions are consumed without effect.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String match = searchInput.getText().toString().trim();
                    // Input is trimmed first, so whitespace-only text counts as empty and shows a
                    // prompt instead of sending a request.
                    if (match.equals("")) {
                        showToast(R.string.prompt_et_group_add_search);
                    } else {
                        searchUsers(match);
                        hideKeyboard();
                    }
                }
                return true;
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                switch (view.getId()) {
                    case R.id.btn_item_member_add:
                        // Only a row with status "1" sends a join request; once the join response
                        // sets "3" or "2", later taps on that row do nothing.
                        if(GroupAddActivity.this.adapter.getItem(position).getStatus().equals("1")){
                            addMember(position);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 查询用户
     */
    private void searchUsers(String content) {
        // The search request carries the caller's credentials, the group id and the trimmed search
        // text as match.
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", prefs.getString("user_id", ""));
        params.put("token", prefs.getString("user_token", ""));
        params.put("gc_id", groupId);
        params.put("match", content);
        // Results are observed on AndroidSchedulers.mainThread(), so handleResponse can touch views directly.
        RetrofitClient.getInstance().createService(ApiService.class).searchUser(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object value) {
                       handleResponse((BaseResponse) value);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    private void handleResponse(BaseResponse response) {
                        // A code of "1" means success; any other code falls through to the
                        // error-code checks, and codes not listed there only hide the loading
                        // indicator.
                        if (response.getCode().equals("1")) {

                            // The data is checked through its string form: an empty map prints as
                            // "{}", which has length 2, so the empty view is shown instead of a
                            // result.
                            if (response.getData() != null && response.getData().toString().length() > 2) {
                                showSearchResult((LinkedTreeMap) response.getData());
                                emptyView.setVisibility(View.GONE);
                            } else {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // Error 10001 shows the empty view, and error 02000 shows the server
                            // message and opens LoginActivity without finishing this screen.
                            if (response.getErrorCode().equals("10001")) {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                            if (response.getErrorCode().equals("02000")) {
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(GroupAddActivity.this, LoginActivity.class));
                            }
                        }
                        hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A network or parsing failure is only logged; the list and empty view
                        // keep their previous state.
                        Log.e("TAG", "e:" + e.toString());
                        hideLoading();
                    }
                });
    }

    /**
     * Builds a single entry from the response map and passes it to setNewData, which replaces any
     * earlier result, so the list shows at most one user.
     */
    private void showSearchResult(LinkedTreeMap<String, Object> data) {
        List<GroupMemberEntity> groupMemberEntities = new ArrayList<>();
        GroupMemberEntity groupMemberEntity = new GroupMemberEntity();
        // user_id arrives as a double string such as "12.0" or "1.0E7"; its whole value is kept
        groupMemberEntity.setUser_id(Double.valueOf(data.get("user_id").toString()).intValue());
        groupMemberEntity.setHeadimg(data.get("headimg").toString());
        groupMemberEntity.setUser_name(data.get("user_name").toString());
        groupMemberEntity.setMobile_phone(data.get("mobile_phone").toString());
        groupMemberEntity.setNickname(data.get("nickname").toString());
        // A freshly found user always starts as addable; the server's view of existing membership
        // is learned only from the join response.
        groupMemberEntity.setStatus("1");
        groupMemberEntities.add(groupMemberEntity);
        adapter.setNewData(groupMemberEntities);
    }

    /**
     * 添加群成员
     */
    private void addMember(final int position) {
        // Sends the same credentials and group id as the search, plus the target user as add_uid.
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", prefs.getString("user_id", ""));
        params.put("token", prefs.getString("user_token", ""));
        params.put("gc_id", groupId);
        // The int id is turned into text by concatenation; for example, 12 becomes "12".
        params.put("add_uid", adapter.getItem(position).getUser_id()+"");
        RetrofitClient.getInstance().createService(ApiService.class).joinGroup(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object value) {
                        handleResponse((BaseResponse) value);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    private void handleResponse(BaseResponse response) {
                        // On success the row's status becomes "3" and only that row is redrawn, so
                        // its add button stops sending requests.
                        if (response.getCode().equals("1")) {
                            showToast(R.string.prompt_add_success);
                            adapter.getItem(position).setStatus("3");
                            adapter.notifyItemChanged(position);
                            // Posts a flag event on the default EventBus with "add" and true, so
                            // other screens that subscribe can react to the new member.
                            org.greenrobot.eventbus.EventBus.getDefault().post(new RongBeans.TripleStringFlagBean("add", true));
                        } else {
                            if (response.getErrorCode().equals("10001")) {
                               showToast(response.getErrorMsg());
                            }
                            if (response.getErrorCode().equals("02000")) {
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(GroupAddActivity.this, LoginActivity.class));
                            }
                            // Error 50001 shows the server message, sets the row's status to "2"
                            // and redraws the row, which also blocks further join requests from
                            // it.
                            if (response.getErrorCode().equals("50001")) {
                                showToast(response.getErrorMsg());
                                adapter.getItem(position).setStatus("2");
                                adapter.notifyItemChanged(position);
                            }
                        }
                        // Runs after every handled response, whatever the code.
                        hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e:" + e.toString());
                        hideLoading();
                    }
                });
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The soft keyboard is hidden only when the input method manager reports it is active,
        // using the window token of the currently focused view.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }
}
