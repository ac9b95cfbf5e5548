/*
 * Lists a group's members so the user can either change who is a manager or mute members,
 * depending on the "source" extra. The member list is fetched from the server into allMembers, and
 * buildDisplayList turns it into displayedMembers: managers first in server order, then ordinary
 * users sorted by GroupMemberComparator. That list is handed to the adapter. The search box and
 * sidebar work on those lists, and row actions call the server. A manager change reloads
 * everything, while a mute change edits both lists in place. In mute mode the title bar's right
 * label mutes or unmutes the whole group and holds its current state.
 */
package com.briteren.chaungxinmei.message;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.adapter.GroupMemberManageAdapter;
import com.briteren.chaungxinmei.api.ApiService;
import com.briteren.chaungxinmei.api.RetrofitClient;
import com.briteren.chaungxinmei.custom.SideBar;
import com.briteren.chaungxinmei.entity.BaseResponse;
import com.briteren.chaungxinmei.entity.GroupMListEntity;
import com.briteren.chaungxinmei.entity.GroupMemberEntity;
import com.briteren.chaungxinmei.entity.GroupMemberModel;
import com.briteren.chaungxinmei.login.LoginActivity;
import com.briteren.chaungxinmei.main.BaseActivity;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.main.TitleBarHolder;
import com.briteren.chaungxinmei.utils.PinyinHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群管理
 */
public class GroupManageMemberActivity extends BaseActivity {

    /**
     * Intent key whose value, VALUE_SET or VALUE_SHUT, picks the title and is copied onto every
     * row as its type; only VALUE_SHUT also copies mute status and shows the group-wide mute
     * label.
     */
    public static final String EXTRA_SOURCE = "source";
    public static final String VALUE_SET = "set";   // 群管理
    public static final String VALUE_SHUT= "shut";  // 群禁言

    /**
     * Group id sent as gc_id with every request.
     */
    public static final String EXTRA_GID = "gid";
    /**
     * The fetched manager whose user_id equals this extra gets role "1" and the other managers get
     * "2"; it defaults to 0 when absent.
     */
    public static final String EXTRA_MID = "mid";

    private TitleBarHolder titleBar;
    private EditText searchInput;   // 搜索

    private ListView memberListView;
    private GroupMemberManageAdapter memberAdapter;
    /**
     * The same list instance is given to the adapter here and again through setMembers, so it is
     * cleared and refilled in place rather than replaced.
     */
    private List<GroupMemberModel> displayedMembers = new ArrayList<>();
    /**
     * Full member list from the last successful load; both the full rebuild and the search filter
     * read from it, so it must hold current mute status.
     */
    private List<GroupMemberEntity> allMembers = new ArrayList<>();
    /**
     * Recreated on every rebuild or filter; only used for sorting ordinary users.
     */
    private GroupMemberComparator memberComparator;
    private TextView promptView;
    private SideBar sideBar;

    /**
     * Captured in initView and read by initData, buildDisplayList and filterMembers, so initView
     * must have run before any of them.
     */
    private Intent intent;

    private String groupId;
    private int memberId;

    /**
     * Supplies user_id and user_token, which are sent as user_id and token with every request.
     */
    private SharedPreferences preferences = PrefsManager.getInstance().getPreferences();


    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_group_manage_member);
        intent = getIntent();

        titleBar = new TitleBarHolder(getWindow().getDecorView());
        searchInput = (EditText) findViewById(R.id.et_group_member_search);
        memberListView = (ListView) findViewById(R.id.lv_group_member);
        memberAdapter = new GroupMemberManageAdapter(this, displayedMembers);
        memberListView.setAdapter(memberAdapter);

        promptView = (TextView) findViewById(R.id.tv_group_prompt);
        sideBar = (SideBar) findViewById(R.id.sidebar_group);
        sideBar.setTextView(promptView);
        // A sidebar label of "群管理" jumps to the top, where the managers are; any other label jumps
        // to the first row of its section.
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnLetterChangedListener() {
            @Override
            public void onLetterChanged(String s) {
                if (s.equals("群管理")) {
                    memberListView.setSelection(0);
                } else {
                    // Only the label's first character is used as the section key; -1 means no row
                    // has that section, so the list keeps its current scroll position.
                    int position = memberAdapter.getPositionForSection(s.charAt(0));
                    if (position != -1) {
                        memberListView.setSelection(position);
                    }
                }
            }
        });
    }

    @Override
    protected void initData(Bundle savedInstanceState) {

        // The title is set from the source extra; if it matches neither value the title is left as
        // the layout provides it.
        if (intent != null) {
            if (intent.getStringExtra(EXTRA_SOURCE).equals(VALUE_SET)) {     // 群设置 --> 群管理
                titleBar.titleText.setText(R.string.tv_group_manager_set);
            } else if (intent.getStringExtra(EXTRA_SOURCE).equals(VALUE_SHUT)) {     // 群禁言 --> 禁言
                titleBar.titleText.setText(R.string.title_group_manage_shut);
            }

            groupId = intent.getStringExtra(EXTRA_GID);
            memberId = intent.getIntExtra(EXTRA_MID, 0);

            // The request is asynchronous and its result is delivered on the main thread, so
            // hideLoading in the callback cannot run before the showLoading below returns.
            loadGroupMembers();

            showLoading();
        }

    }

    @Override
    protected void bindListeners() {

        // 返回
        titleBar.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // 全体禁言 / 取消全体禁言
        titleBar.rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label text is the state: it shows the action to take next, and the success
                // handlers flip it. If the text matches neither string, as when it was never set,
                // a tap does nothing.
                if (titleBar.rightText.getText().toString().equals(getResources().getString(R.string.tv_group_manage_shut_all))) {
                    muteAllMembers();
                    showLoading();
                } else if (titleBar.rightText.getText().toString().equals(getResources().getString(R.string.tv_group_manage_shut_none))) {
                    unmuteAllMembers();
                    showLoading();
                }
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-blank text filters the list immediately; clearing the box, or leaving
                // only spaces, restores the full list from allMembers.
                if (!TextUtils.isEmpty(s.toString().trim())) {
                    filterMembers(s.toString().trim());
                } else {
                    buildDisplayList();
                }
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key runs the same filter as typing but also hides the keyboard; blank
                // input shows a prompt instead.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String content = searchInput.getText().toString().trim();
                    if (!content.equals("")) {
                        filterMembers(content);
                        hideKeyboard();
                    } else {
                        showToast(R.string.prompt_et_search);
                    }
                }
                // Returns true for every editor action, not only search, so the default handling
                // of other actions is also consumed.
                return true;
            }
        });
        // 设置/取消管理
        memberAdapter.setOnManageClickListener(new GroupMemberManageAdapter.OnManageClickListener() {
            @Override
            public void onManageClick(View v, int position, String type) {
                // Both the set and cancel labels send the same dealManager request for the row;
                // the server's result is then shown by the reload that follows success.
                if (type.equals(getResources().getString(R.string.tv_group_manager_setting))) {
                    toggleManager(position);
                } else if (type.equals(getResources().getString(R.string.tv_group_manager_cancel))) {
                    toggleManager(position);
                } else if (type.equals(getResources().getString(R.string.tv_member_shut))) {
                    // The second argument becomes the row's new shut status on success: "1" when
                    // muting, "0" when unmuting.
                    shutMember(position, "1");
                } else if (type.equals(getResources().getString(R.string.tv_member_shut_cancel))) {
                    unshutMember(position, "0");
                }
            }
        });
    }

    /**
     * 获取群成员列表
     */
    private void loadGroupMembers() {
        // Builds the request parameters in the same form used by every request below: the stored
        // user id, the token and the group id.
        Map<String, String> map = new HashMap<>();
        map.put("user_id", preferences.getString("user_id", ""));
        map.put("token", preferences.getString("user_token", ""));
        map.put("gc_id", groupId); // gc_id: 群ID

        RetrofitClient.getInstance().createService(ApiService.class)
                .getGroupUserList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object response) {
                        handleResponse((BaseResponse) response);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On a network or parsing error the list is left unchanged and only the
                        // loading state is cleared.
                        Log.e("TAG", "e:" + e.toString());
                        hideLoading();
                    }

                    public void handleResponse(BaseResponse groupMemberResp) {
                        // Code "1" means success; error code "02000" shows the message and opens
                        // the login screen, and any other failure only shows the message.
                        if (groupMemberResp.getCode().equals("1")) {
                            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                            // The response data arrives as Gson's generic LinkedTreeMap, so it is
                            // serialized back to JSON and parsed again to get a typed
                            // GroupMListEntity.
                            GroupMListEntity groupMLResp = gson.fromJson(gson.toJson((LinkedTreeMap) groupMemberResp.getData()), GroupMListEntity.class);

                            if (intent.getStringExtra(EXTRA_SOURCE).equals(VALUE_SHUT)) {
                                // A group status of 1 shows the mute-all label, and any other
                                // value shows the unmute-all label; this label sets what the next
                                // tap does.
                                if (groupMLResp.getBase().getGc_status() == 1) {
                                    titleBar.rightText.setText(R.string.tv_group_manage_shut_all);
                                } else {
                                    titleBar.rightText.setText(R.string.tv_group_manage_shut_none);
                                }
                                titleBar.rightText.setVisibility(View.VISIBLE);
                            }

                            // Cleared before refilling so that a reload after a manager change
                            // does not duplicate members.
                            allMembers.clear();
                            for (int i=0; i<groupMLResp.getManagers().size(); i++) {
                                // Role is assigned here on the client: "1" for the manager
                                // matching EXTRA_MID, "2" for the other managers, and "3" for
                                // every ordinary user below. buildDisplayList splits rows on "3"
                                // versus anything else.
                                if (groupMLResp.getManagers().get(i).getUser_id() == memberId) {
                                    groupMLResp.getManagers().get(i).setU_role("1");
                                } else {
                                    groupMLResp.getManagers().get(i).setU_role("2");
                                }

                                // An empty or null nickname is replaced by "#", so later
                                // substring(0, 1) calls and contains() searches always have at
                                // least one character to work on.
                                if (TextUtils.isEmpty(groupMLResp.getManagers().get(i).getNickname())) {
                                    groupMLResp.getManagers().get(i).setNickname("#");
                                }
                                allMembers.add(groupMLResp.getManagers().get(i));
                            }
                            for (int i=0; i<groupMLResp.getUsers().size(); i++) {
                                if (TextUtils.isEmpty(groupMLResp.getUsers().get(i).getNickname())) {
                                    groupMLResp.getUsers().get(i).setNickname("#");
                                }
                                groupMLResp.getUsers().get(i).setU_role("3");
                                allMembers.add(groupMLResp.getUsers().get(i));
                            }

                            // The display list is rebuilt from scratch, so any search text still
                            // in the box is not re-applied after a reload.
                            buildDisplayList();
                        } else if (groupMemberResp.getErrorCode().equals("02000")) {
                            showToast(groupMemberResp.getErrorMsg());
                            startActivity(new Intent(GroupManageMemberActivity.this, LoginActivity.class));
                        } else {
                            showToast(groupMemberResp.getErrorMsg());
                        }

                        // Runs after success and after both failure paths.
                        hideLoading();
                    }
                });
    }

    /**
     * 获取列表数据
     */
    private void buildDisplayList() {
        // Cleared in place because the adapter holds this same list.
        displayedMembers.clear();
        List<GroupMemberModel> managers = new ArrayList<>();
        List<GroupMemberModel> members = new ArrayList<>();
        for (int i=0; i<allMembers.size(); i++) {
            GroupMemberModel memberEntity = new GroupMemberModel();
            memberEntity.setM_id(allMembers.get(i).getUser_id() + "");
            memberEntity.setM_headimg(allMembers.get(i).getHeadimg());
            memberEntity.setM_role(allMembers.get(i).getU_role());
            // Every row carries the screen mode so the adapter can choose which action the row
            // shows.
            memberEntity.setType(intent.getStringExtra(EXTRA_SOURCE));
            if (intent.getStringExtra(EXTRA_SOURCE).equals(VALUE_SHUT)) {
                memberEntity.setShut_status(allMembers.get(i).getIs_gag());
            }
            final String nickname = allMembers.get(i).getNickname();
            memberEntity.setM_name(nickname);
            // The section letter comes from the first character of the nickname only: PinyinHelper
            // tokenizes that character, the adapter maps the first token's letter to a section,
            // and the sidebar jump uses that section.
            ArrayList<PinyinHelper.PinyinToken> tokens = PinyinHelper.getInstance().getTokens(nickname.substring(0, 1));
            memberEntity.setFirstName(memberAdapter.getSectionLetter(tokens.get(0).letter));
            // Role "3" rows are ordinary users; roles "1" and "2" both go into the managers group,
            // which keeps the order the server returned.
            if (allMembers.get(i).getU_role().equals("3")) {
                members.add(memberEntity);
            } else {
                managers.add(memberEntity);
            }
        }
        memberComparator = new GroupMemberComparator();
        if (members != null) {
            // Only ordinary users are sorted; managers are never sorted.
            Collections.sort(members, memberComparator);
            if (managers.size() > 0) {
                // The manager count is stored only on the first manager row, for example "3" when
                // there are three managers; the other rows do not carry it.
                managers.get(0).setManagers(managers.size() + "");
            }
            // Managers come first in the final list, so position 0 is the first manager when any
            // exist, which is where the "群管理" sidebar label jumps.
            displayedMembers.addAll(managers);
            displayedMembers.addAll(members);
            memberAdapter.setMembers(displayedMembers);
        }
    }

    /**
     * 按昵称筛选成员
     */
    private void filterMembers(String keyword) {
        displayedMembers.clear();
        List<GroupMemberModel> managers = new ArrayList<>();
        List<GroupMemberModel> members = new ArrayList<>();
        for (int i=0; i<allMembers.size(); i++) {
            // The match is a plain, case-sensitive substring test on the nickname. For example,
            // keyword "an" keeps "Dan" and "Anna" but not "ANN", and keyword "#" also matches
            // members whose empty nickname was replaced.
            if (allMembers.get(i).getNickname().contains(keyword)) {
                GroupMemberModel memberEntity = new GroupMemberModel();
                memberEntity.setM_id(allMembers.get(i).getUser_id() + "");
                memberEntity.setM_headimg(allMembers.get(i).getHeadimg());
                memberEntity.setM_role(allMembers.get(i).getU_role());
                memberEntity.setType(intent.getStringExtra(EXTRA_SOURCE));
                if (intent.getStringExtra(EXTRA_SOURCE).equals(VALUE_SHUT)) {
                    memberEntity.setShut_status(allMembers.get(i).getIs_gag());
                }
                final String nickname = allMembers.get(i).getNickname();
                memberEntity.setM_name(nickname);
                ArrayList<PinyinHelper.PinyinToken> tokens = PinyinHelper.getInstance().getTokens(nickname.substring(0, 1));
                memberEntity.setFirstName(memberAdapter.getSectionLetter(tokens.get(0).letter));
                if (allMembers.get(i).getU_role().equals("3")) {
                    members.add(memberEntity);
                } else {
                    managers.add(memberEntity);
                }
            }
        }
        // Matches go through the same grouping, sorting and manager count as the full list, so the
        // count on the first manager row is the number of matching managers.
        memberComparator = new GroupMemberComparator();
        if (members != null) {
            Collections.sort(members, memberComparator);
            if (managers.size() > 0) {
                managers.get(0).setManagers(managers.size() + "");
            }
            displayedMembers.addAll(managers);
            displayedMembers.addAll(members);
            memberAdapter.setMembers(displayedMembers);
        }
    }

    /**
     * 设置/取消管理员
     */
    private void toggleManager(final int position) {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", preferences.getString("user_id", ""));
        map.put("token", preferences.getString("user_token", ""));
        map.put("gc_id", groupId); // gc_id: 群ID
        // other_uid is the member whose manager role is switched.
        map.put("other_uid", displayedMembers.get(position).getM_id()); // other_uid: 被设置的人UID

        RetrofitClient.getInstance().createService(ApiService.class)
                .dealManager(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object response) {
                        handleResponse((BaseResponse) response);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e:" + e.toString());
                        hideLoading();
                    }

                    public void handleResponse(BaseResponse baseResponse) {
                        if (baseResponse.getCode().equals("1")) {
                            // On success the whole list is fetched again rather than edited
                            // locally, because a role change moves the member between the manager
                            // and user groups and changes its role value.
                            loadGroupMembers();
                        } else {
                            // Error codes "10001" and "02000" both show the message and open the
                            // login screen; any other failure code is dropped without a message.
                            if (baseResponse.getErrorCode().equals("10001")) {
                                showToast(baseResponse.getErrorMsg());
                                startActivity(new Intent(GroupManageMemberActivity.this, LoginActivity.class));
                            }
                            if (baseResponse.getErrorCode().equals("02000")) {
                                showToast(baseResponse.getErrorMsg());
                                startActivity(new Intent(GroupManageMemberActivity.this, LoginActivity.class));
                            }
                        }

                        // Called while the reload started above may still be in flight; that
                        // reload calls hideLoading again when it finishes.
                        hideLoading();
                    }
                });
    }

    /**
     * 群主设置全体禁言
     */
    private void muteAllMembers() {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", preferences.getString("user_id", ""));
        map.put("token", preferences.getString("user_token", ""));
        map.put("gc_id", groupId); // gc_id: 群ID

        RetrofitClient.getInstance().createService(ApiService.class)
                .addGroupBan(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object response) {
                        handleResponse((BaseResponse) response);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e:" + e.toString());
                        hideLoading();
                    }

                    public void handleResponse(BaseResponse baseResponse) {
                        if (baseResponse.getCode().equals("1")) {
                            // On success the label flips to the unmute-all action, so the next tap
                            // sends the opposite request; on failure it is left as it was.
                            titleBar.rightText.setText(R.string.tv_group_manage_shut_none);
                        } else {
                            if (baseResponse.getErrorCode().equals("10001")) {
                                showToast(baseResponse.getErrorMsg());
                                startActivity(new Intent(GroupManageMemberActivity.this, LoginActivity.class));
                            }
                            if (baseResponse.getErrorCode().equals("02000")) {
                                showToast(baseResponse.getErrorMsg());
                                startActivity(new Intent(GroupManageMemberActivity.this, LoginActivity.class));
                            }
                        }

                        hideLoading();
                    }
                });
    }

    /**
     * 群主取消全体禁言
     */
    private void unmuteAllMembers() {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", preferences.getString("user_id", ""));
        map.put("token", preferences.getString("user_token", ""));
        map.put("gc_id", groupId); // gc_id: 群ID

        RetrofitClient.getInstance().createService(ApiService.class)
                .rollbackGroupBan(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object response) {
                        handleResponse((BaseResponse) response);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e:" + e.toString());
                        hideLoading();
                    }

                    public void handleResponse(BaseResponse baseResponse) {
                        if (baseResponse.getCode().equals("1")) {
                            // The row list is not reloaded after a group-wide change, so each
                            // member's own mute status is left as it was.
                            titleBar.rightText.setText(R.string.tv_group_manage_shut_all);
                        } else {
                            if (baseResponse.getErrorCode().equals("10001")) {
                                showToast(baseResponse.getErrorMsg());
                                startActivity(new Intent(GroupManageMemberActivity.this, LoginActivity.class));
                            }
                            if (baseResponse.getErrorCode().equals("02000")) {
                                showToast(baseResponse.getErrorMsg());
                                startActivity(new Intent(GroupManageMemberActivity.this, LoginActivity.class));
                            }
                        }

                        hideLoading();
                    }
                });
    }

    /**
     * 管理员设置禁言
     */
    private void shutMember(final int position, final String type) {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", preferences.getString("user_id", ""));
        map.put("token", preferences.getString("user_token", ""));
        map.put("gc_id", groupId); // gc_id: 群ID
        // gag_uid is the member being muted, read from the row shown at the moment of the tap.
        map.put("gag_uid", displayedMembers.get(position).getM_id()); // gag_uid: 设置禁言用户ID

        RetrofitClient.getInstance().createService(ApiService.class)
                .addGroupUserGag(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object response) {
                        handleResponse((BaseResponse) response);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e:" + e.toString());
                        hideLoading();
                    }

                    public void handleResponse(BaseResponse baseResponse) {
                        if (baseResponse.getCode().equals("1")) {
                            // Only the local rows are updated, without a reload. The position was
                            // captured when the request was sent.
                            displayedMembers.get(position).setShut_status(type);
                            // The change is also written to allMembers, because clearing or
                            // changing the search rebuilds rows from that list and would otherwise
                            // bring back the old status.
                            storeShutStatus(displayedMembers.get(position).getM_id(), type);
                            // Redraws from the edited row objects; the list order is unchanged
                            // because mute status plays no part in grouping or sorting.
                            memberAdapter.notifyDataSetChanged();
                        } else {
                            if (baseResponse.getErrorCode().equals("10001")) {
                                showToast(baseResponse.getErrorMsg());
                                startActivity(new Intent(GroupManageMemberActivity.this, LoginActivity.class));
                            }
                            if (baseResponse.getErrorCode().equals("02000")) {
                                showToast(baseResponse.getErrorMsg());
                                startActivity(new Intent(GroupManageMemberActivity.this, LoginActivity.class));
                            }
                        }

                        hideLoading();
                    }
                });
    }

    /**
     * 管理员取消禁言
     */
    private void unshutMember(final int position, final String type) {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", preferences.getString("user_id", ""));
        map.put("token", preferences.getString("user_token", ""));
        map.put("gc_id", groupId); // gc_id: 群ID
        map.put("gag_uid", displayedMembers.get(position).getM_id()); // gag_uid: 设置禁言用户ID

        RetrofitClient.getInstance().createService(ApiService.class)
                .rollbackGroupUserGag(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object response) {
                        handleResponse((BaseResponse) response);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e:" + e.toString());
                        hideLoading();
                    }

                    public void handleResponse(BaseResponse baseResponse) {
                        if (baseResponse.getCode().equals("1")) {
                            // The status is updated locally in both lists, exactly as in
                            // shutMember, with no reload.
                            displayedMembers.get(position).setShut_status(type);
                            storeShutStatus(displayedMembers.get(position).getM_id(), type);
                            memberAdapter.notifyDataSetChanged();
                        } else {
                            if (baseResponse.getErrorCode().equals("10001")) {
                                showToast(baseResponse.getErrorMsg());
                                startActivity(new Intent(GroupManageMemberActivity.this, LoginActivity.class));
                            }
                            if (baseResponse.getErrorCode().equals("02000")) {
                                showToast(baseResponse.getErrorMsg());
                                startActivity(new Intent(GroupManageMemberActivity.this, LoginActivity.class));
                            }
                        }

                        hideLoading();
                    }
                });
    }

    /**
     * Keeps the member's mute status in allMembers, which the list is rebuilt from.
     */
    private void storeShutStatus(String memberId, String type) {
        // Ids are compared as strings because display rows keep the id as a string, for example
        // user_id 42 becomes "42". Every entity with that id is updated, whether it is listed as a
        // manager or as a user.
        for (GroupMemberEntity member : allMembers) {
            if (memberId.equals(member.getUser_id() + "")) {
                member.setIs_gag(type);
            }
        }
    }

    /**
     * 隐藏键盘
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when the input method reports it is active; the window token
        // is taken from the view that currently has focus.
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(GroupManageMemberActivity.this.getCurrentFocus().getWindowToken(), 0);
        }
    }
}
