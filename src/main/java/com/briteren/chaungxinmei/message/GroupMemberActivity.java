/*
 * Shows a group's members in a five-column grid for the group id and caller role passed in the
 * intent. loadMembers fetches the list on an IO thread, and handleMembersResponse, on the main
 * thread, rebuilds the shared members list with managers first and then ordinary users, each
 * tagged with a role code. showMembers copies that list into the adapter and adds add and kick
 * tiles when the role is "1" or "2". The search box filters the same list locally by nickname.
 * Marked "add" or "kick" events received by onGroupSetEvent reload the list.
 */
package com.briteren.chaungxinmei.message;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.adapter.GroupMemberAdapter;
import com.briteren.chaungxinmei.api.ApiService;
import com.briteren.chaungxinmei.api.RetrofitClient;
import com.briteren.chaungxinmei.entity.BaseResponse;
import com.briteren.chaungxinmei.entity.GroupMListEntity;
import com.briteren.chaungxinmei.entity.GroupMemberEntity;
import com.briteren.chaungxinmei.login.LoginActivity;
import com.briteren.chaungxinmei.main.BaseActivity;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.main.TitleBarHolder;
import com.briteren.chaungxinmei.rong.RongBeans;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupMemberActivity extends BaseActivity {
    /**
     * Intent extra key for the group id, which is sent to the server as gc_id.
     */
    public static final String EXTRA_ID = "id";
    /**
     * Intent extra key for the caller's role; "1" or "2" adds the add and kick tiles in
     * showMembers.
     */
    public static final String EXTRA_ROLE = "role";
    private Intent intent;
    private TitleBarHolder titleBar;

    private EditText searchEdit;
    private RecyclerView recyclerView;
    private GroupMemberAdapter adapter;

    private String groupId;

    /**
     * Supplies the user_id and user_token sent with each request in this class.
     */
    private SharedPreferences prefs = PrefsManager.getInstance().getPreferences();

    private String role;

    /**
     * Full list from the last successful load; filtering and showMembers both read it, so only
     * handleMembersResponse refills it.
     */
    private List<GroupMemberEntity> members = new ArrayList<>();

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_group_member);
        // initData reads the intent from this field, so it must be set here first.
        intent = getIntent();
        titleBar = new TitleBarHolder(getWindow().getDecorView());

        searchEdit = (EditText) findViewById(R.id.et_group_member_search);
        recyclerView = (RecyclerView) findViewById(R.id.rv_group_member);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 5));
        adapter = new GroupMemberAdapter();
        // The header is added before the adapter is attached to the RecyclerView.
        adapter.addHeaderView(createHeaderView());
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // With no intent, no group id is read and nothing loads.
        if (intent != null) {
            groupId = intent.getStringExtra(EXTRA_ID);
            role = intent.getStringExtra(EXTRA_ROLE);

            loadMembers();

            // The indicator is hidden by handleMembersResponse or by the request's onError.
            showLoading();
        }
    }

    @Override
    protected void bindListeners() {
        titleBar.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text counts as empty and restores the full list, including the
                // manage tiles.
                if (!TextUtils.isEmpty(s.toString().trim())) {
                    filterMembers(s.toString().trim());
                } else {
                    showMembers();
                }
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    case EditorInfo.IME_ACTION_SEARCH:

                        String keyword = searchEdit.getText().toString().trim();
                        // An empty search on the keyboard action shows a prompt instead of
                        // clearing the filter.
                        if (!keyword.equals("")) {
                            filterMembers(keyword);
                            hideKeyboard();
                        } else {
                            showToast(R.string.prompt_et_search);
                        }

                        break;

                }
                // Returns true for every action, so the editor never falls back to its default
                // handling.
                return true;
            }
        });

        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Member tiles do nothing when tapped; only "manage" tiles act, and their avatar
                // resource tells the add tile from the kick tile.
                if (!GroupMemberActivity.this.adapter.getItem(position).getType().equals("member")) {
                    if (GroupMemberActivity.this.adapter.getItem(position).getType().equals("manage")) {
                        if (GroupMemberActivity.this.adapter.getItem(position).getAvator() == R.mipmap.group_add) {
                            Intent intent = new Intent(GroupMemberActivity.this, GroupAddActivity.class);
                            intent.putExtra("id", groupId);
                            startActivity(intent);
                        } else if (GroupMemberActivity.this.adapter.getItem(position).getAvator() == R.mipmap.group_kick) {
                            Intent intent = new Intent(GroupMemberActivity.this, GroupRegulationActivity.class);
                            // Marks the regulation screen as opened for kicking members.
                            intent.putExtra("source", "kick");
                            intent.putExtra("id", groupId);
                            startActivity(intent);
                        }

                    }
                }

            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupSetEvent(final RongBeans.TripleStringFlagBean event) {
        // Only marked events whose first value is "kick" or "add" reload; others, such as the
        // "nickname" event from GroupNameActivity, are ignored.
        if (event.isMarked()) {
            if (event.getFirst().equals("kick")) {
                loadMembers();
            }
            if (event.getFirst().equals("add")) {
                loadMembers();
            }
        }
    }

    private View createHeaderView() {
        // Passing the parent with attach set to false lets the header get layout params without
        // being added to the parent here.
        return LayoutInflater.from(this).inflate(R.layout.header_view_30, (ViewGroup) recyclerView.getParent(), false);
    }

    private void loadMembers() {
        Map<String, String> map = new HashMap<>();
        // Missing preferences are sent as empty strings.
        map.put("user_id", prefs.getString("user_id", ""));
        map.put("token", prefs.getString("user_token", ""));
        map.put("gc_id", groupId);

        RetrofitClient.getInstance().createService(ApiService.class).getGroupUserList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object value) {
                        // Every emitted value is cast to BaseResponse before handling.
                        handleMembersResponse((BaseResponse) value);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e:" + e.toString());

                        // On a network failure the indicator is hidden and a retry toast is shown.
                        hideLoading();
                        showToast("加载失败，请检查网络后重试");

                    }
                });

    }

    private void handleMembersResponse(BaseResponse baseResponse) {
        // A code of "1" is success; any other code is routed by its error code.
        if (baseResponse.getCode().equals("1")) {
            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
            // The data arrives as a LinkedTreeMap, so it is written back to JSON and parsed again
            // into the typed entity.
            GroupMListEntity entity = gson.fromJson(gson.toJson((LinkedTreeMap) baseResponse.getData()),
                    GroupMListEntity.class);
            // Clearing first makes a reload replace the list rather than append to it.
            members.clear();
            for (int i = 0; i < entity.getManagers().size(); i++) {
                // The first manager gets role "1", the rest "2", and every user "3"; managers [A,
                // B] and users [C] give A "1", B "2", C "3".
                if (i == 0) {
                    entity.getManagers().get(i).setU_role("1");
                } else {
                    entity.getManagers().get(i).setU_role("2");
                }
                // Type "member" makes the click listener ignore these tiles.
                entity.getManagers().get(i).setType("member");
                members.add(entity.getManagers().get(i));
            }
            for (int i = 0; i < entity.getUsers().size(); i++) {
                entity.getUsers().get(i).setU_role("3");
                entity.getUsers().get(i).setType("member");
                members.add(entity.getUsers().get(i));
            }
            showMembers();
        } else if (baseResponse.getErrorCode().equals("02000")) {
            showToast(baseResponse.getErrorMsg());
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            showToast(baseResponse.getErrorMsg());
        }
        // Runs in every branch, so the indicator is always hidden after a response.
        hideLoading();
    }


    private void showMembers() {
        // The count comes from members alone, so the manage tiles are not counted; seven members
        // give the label followed by "（7）".
        String memberCount = "" + members.size();
        String label = getResources().getString(R.string.tv_group_member);
        String total = label + "（" + memberCount + "）";
        titleBar.titleText.setText(total);

        // A copy is used so the manage tiles never enter the members field.
        List<GroupMemberEntity> shown = new ArrayList<>();
        shown.addAll(members);
        if ("1".equals(role) || "2".equals(role)) {
            shown.add(new GroupMemberEntity("manage", R.mipmap.group_add));
            shown.add(new GroupMemberEntity("manage", R.mipmap.group_kick));
        }

        adapter.setNewData(shown);
    }


    /**
     * Matches by case-sensitive substring of the nickname; the title is not updated, the manage
     * tiles are left out, and no match leaves the grid empty.
     */
    private void filterMembers(String match) {
        List<GroupMemberEntity> matches = new ArrayList<>();
        for (GroupMemberEntity member : members) {
            if (member.getNickname().contains(match)) {
                matches.add(member);
            }
        }
        adapter.setNewData(matches);

    }

    /**
     * Asks the server to search the group for the given text; the reply goes to handleResponse.
     */
    private void searchMembers(String s) {

        Map<String, String> map = new HashMap<>();
        map.put("user_id", prefs.getString("user_id", ""));
        map.put("token", prefs.getString("user_token", ""));
        map.put("gc_id", groupId);
        map.put("match", s);

        RetrofitClient.getInstance().createService(ApiService.class).searchGroupUsers(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object value) {
                        handleResponse((BaseResponse) value);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e:" + e.toString());

                        hideLoading();

                    }
                });

    }

    /**
     * On success shows the single returned member; on error 10001 only refreshes the adapter, and
     * on 02000 opens login.
     */
    public void handleResponse(BaseResponse baseResponse) {
        if (baseResponse.getCode().equals("1")) {
            if (baseResponse.getData() != null) {
                // An empty object prints as "{}", whose length is 2, so empty data is skipped.
                if (baseResponse.getData().toString().length() > 2) {
                    LinkedTreeMap<String, Object> data = (LinkedTreeMap<String, Object>) baseResponse.getData();

                    showSearchResult(data);
                }

            }
        } else {
            if (baseResponse.getErrorCode().equals("10001")) {
                adapter.notifyDataSetChanged();
            }
            if (baseResponse.getErrorCode().equals("02000")) {
                showToast(baseResponse.getErrorMsg());
                startActivity(new Intent(this, LoginActivity.class));
            }
        }
        hideLoading();
    }


    private void showSearchResult(LinkedTreeMap<String, Object> data) {
        // This local list hides the field, so the full members list stays unchanged.
        List<GroupMemberEntity> members = new ArrayList<>();
        GroupMemberEntity member = new GroupMemberEntity();
        String userId = data.get("user_id").toString();

        // Gson reads untyped JSON numbers as doubles, so a user id of 123 prints as "123.0" (and
        // from ten million on as "1.2345678E7"); its whole value is kept.
        member.setUser_id(Double.valueOf(userId).intValue());
        member.setHeadimg(data.get("headimg").toString());
        member.setUser_name(data.get("user_name").toString());
        member.setNickname(data.get("nickname").toString());
        member.setIs_gag(data.get("is_gag").toString());

        String role = data.get("role").toString();
        // Drops the last two characters of the double-formatted role, so "1.0" becomes "1".
        member.setU_role(role.substring(0, role.length() - 2));

        Log.e("TAG", "role=" + member.getU_role());
        member.setType("member");

        members.add(member);

        // Replaces the grid with the single found member.
        adapter.setNewData(members);
    }

    //隐藏输入法面板
    private void hideKeyboard() {
        // Hides the soft keyboard from the window that holds the focused view.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
    }


}
