/*
 * Lets a group manager pick ordinary members of a group to remove, or, in add mode, pick from a
 * fixed sample list. initData reads the mode and group id from the launching Intent and fills
 * memberEntities either from the server or from the sample names. refreshMemberList and
 * searchMembers then rebuild memberModels, the list the adapter shows, from those entities.
 * Selections live in selectedIds as member id strings, so they survive each rebuild and each
 * search filter. The confirm button in the title bar sends the kick request; on success it clears
 * the selection, reloads the members and posts an event announcing the kick.
 */
package com.briteren.chaungxinmei.message;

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
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.adapter.GroupMemberRegulationAdapter;
import com.briteren.chaungxinmei.api.ApiService;
import com.briteren.chaungxinmei.api.RetrofitClient;
import com.briteren.chaungxinmei.custom.SideBar2;
import com.briteren.chaungxinmei.entity.BaseResponse;
import com.briteren.chaungxinmei.entity.GroupMListEntity;
import com.briteren.chaungxinmei.entity.GroupMemberEntity;
import com.briteren.chaungxinmei.entity.GroupMemberModel;
import com.briteren.chaungxinmei.login.LoginActivity;
import com.briteren.chaungxinmei.main.BaseActivity;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.main.TitleBarHolder;
import com.briteren.chaungxinmei.rong.RongBeans;
import com.briteren.chaungxinmei.utils.PinyinHelper;
import com.briteren.chaungxinmei.utils.dialog.ConfirmListener;
import com.briteren.chaungxinmei.utils.dialog.DialogUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;

import rx.Subscriber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class GroupRegulationActivity extends BaseActivity {

    /**
     * Intent extra keys and the two mode values: SOURCE_EXTRA must hold ADD_SOURCE or KICK_SOURCE,
     * and ID_EXTRA holds the group id sent to the server as gc_id.
     */
    public static final String SOURCE_EXTRA = "source";
    public static final String ADD_SOURCE = "add";
    public static final String KICK_SOURCE = "kick";
    public static final String ID_EXTRA = "id";

    /**
     * Kept from initView so that initData and the confirm click can both reread the mode extra.
     */
    private Intent intent;
    private String groupId;

    private SharedPreferences preferences = PrefsManager.getInstance().getPreferences();

    private TitleBarHolder titleBar;


    // groupMember views
    private EditText searchEdit;
    private ListView listView;
    private GroupMemberRegulationAdapter adapter;
    /**
     * Rows the adapter shows. Every rebuild clears and refills this same list object, so the
     * adapter and the item click handler always index the same rows.
     */
    private List<GroupMemberModel> memberModels = new ArrayList<>();
    /**
     * Full member set from the last load, managers included; every list rebuild and search filters
     * from it.
     */
    private List<GroupMemberEntity> memberEntities = new ArrayList<>();
    private TextView promptView;
    private SideBar2 sideBar;
    private GroupMemberComparator nameComparator;

    /**
     * Plain confirm label, kept so the selection count can be appended to it and later dropped
     * again.
     */
    private String confirmText;

    // add / kick selected memberId
    private List<String> selectedIds = new ArrayList<>();

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_group_regulation);
        intent = getIntent();
        titleBar = new TitleBarHolder(getWindow().getDecorView());

        searchEdit = (EditText) findViewById(R.id.et_group_member_search);
        listView = (ListView) findViewById(R.id.lv_group_member);
        adapter = new GroupMemberRegulationAdapter(this,memberModels);
        listView.setAdapter(adapter);
        promptView = (TextView)findViewById(R.id.tv_group_prompt);
        sideBar = (SideBar2)findViewById(R.id.sidebar_group);
        sideBar.setTextView(promptView);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (intent != null) {
            titleBar.titleText.setText(R.string.title_group_regulation);
            confirmText = getResources().getString(R.string.tv_confirm);
            titleBar.rightText.setText(confirmText);
            titleBar.rightText.setVisibility(View.VISIBLE);

            // Callers must supply SOURCE_EXTRA. Kick mode fetches the group's members from the
            // server, add mode uses the local sample list, and any other value leaves the list
            // empty.
            groupId = intent.getStringExtra(ID_EXTRA);
            if (intent.getStringExtra(SOURCE_EXTRA).equals(KICK_SOURCE)) {
                loadGroupMembers();

                // The spinner is raised after the request is queued; the response arrives later on
                // the main thread, where handleResponse or onError hides it.
                showLoading();
            } else if (intent.getStringExtra(SOURCE_EXTRA).equals(ADD_SOURCE)) {
                loadSampleMembers();
            }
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
        titleBar.rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Kick mode asks for confirmation first, and only the confirm callback calls
                // removeMembers; add mode calls confirmAdd directly.
                if (intent.getStringExtra(SOURCE_EXTRA).equals(KICK_SOURCE)) {
                    String content = getResources().getString(R.string.prompt_group_kick);
                    DialogUtils.showPromptDialog(GroupRegulationActivity.this, content, null, new ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            removeMembers();
                        }
                    });
                } else if (intent.getStringExtra(SOURCE_EXTRA).equals(ADD_SOURCE)) {
                    confirmAdd();
                }
            }
        });

        // groupMember view listener
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A non-empty trimmed query filters the list live as the user types; clearing it
                // restores the full sorted list, with selections restored from selectedIds.
                if (!TextUtils.isEmpty(s.toString().trim())) {
                    searchMembers(s.toString().trim());
                } else {
                    refreshMemberList();
                }
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes every editor action, not just search; an empty query
                // only shows a prompt toast and keeps the keyboard up.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String search = searchEdit.getText().toString().trim();
                    if (!search.equals("")) {
                        searchMembers(search);
                        hideKeyboard();
                    } else {
                        showToast(R.string.prompt_et_search);
                    }
                }
                return true;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggles one row. Deselecting removes the first matching id from selectedIds, and
                // selecting appends the id. The title then shows the count, so two picks give the
                // confirm text followed by （2）.
                if (memberModels.get(position).isSelected()) {
                    memberModels.get(position).setSelected(false);
                    for (int i=0;i<selectedIds.size();i++) {
                        if (memberModels.get(position).getM_id().equals(selectedIds.get(i))) {
                            selectedIds.remove(i);
                            break;
                        }
                    }
                } else {
                    memberModels.get(position).setSelected(true);
                    selectedIds.add(memberModels.get(position).getM_id());
                }
                adapter.notifyDataSetChanged();
                titleBar.rightText.setText(confirmText + "（" + selectedIds.size() + "）");
            }
        });

        sideBar.setOnTouchingLetterChangedListener(new SideBar2.OnLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String letter) {
                // Only the letter's first character is used. getPositionForSection returns -1 when
                // no row falls under that letter, and the list then stays where it is.
                char c = letter.charAt(0);
                int position = adapter.getPositionForSection(c);
                if (position != -1) {
                    listView.setSelection(position);
                }
            }
        });
    }

    /**
     * Posts the stored user id, token and group id. The result is handled on the main thread and
     * replaces memberEntities wholesale.
     */
    private void loadGroupMembers() {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", preferences.getString("user_id", ""));
        params.put("token", preferences.getString("user_token", ""));
        params.put("gc_id", groupId);

        RetrofitClient.getInstance()
                .createService(ApiService.class)
                .getGroupUserList(params)
                .subscribeOn(rx.schedulers.Schedulers.io())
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
                    public void onNext(Object o) {
                        handleResponse((BaseResponse) o);
                    }

                    private void handleResponse(BaseResponse response) {
                        // Code "1" means success. The data comes back as a generic LinkedTreeMap,
                        // so it is serialized back to JSON and parsed again into GroupMListEntity.
                        if (response.getCode().equals("1")) {
                            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                            GroupMListEntity entity = gson.fromJson(gson.toJson((LinkedTreeMap) response.getData()), GroupMListEntity.class);
                            memberEntities.clear();
                            // load managers
                            for (int i=0;i<entity.getManagers().size();i++) {
                                // Managers come first: index 0 gets role "1", every later manager
                                // gets "2", and every user below gets "3". Only role "3" rows
                                // reach the list, so managers can never be picked for removal.
                                if (i==0) {
                                    entity.getManagers().get(i).setU_role("1");
                                } else {
                                    entity.getManagers().get(i).setU_role("2");
                                }
                                // An empty nickname becomes "#", so the later rebuild can always
                                // take a first character for its pinyin lookup.
                                if (TextUtils.isEmpty(entity.getManagers().get(i).getNickname())) {
                                    entity.getManagers().get(i).setNickname("#");
                                }
                                memberEntities.add(entity.getManagers().get(i));
                            }
                            // load users
                            for (int i=0;i<entity.getUsers().size();i++) {
                                if (TextUtils.isEmpty(entity.getUsers().get(i).getNickname())) {
                                    entity.getUsers().get(i).setNickname("#");
                                }
                                entity.getUsers().get(i).setU_role("3");
                                memberEntities.add(entity.getUsers().get(i));
                            }
                            refreshMemberList();
                        } else {
                            // Error code "02000" opens the login screen after the toast; any other
                            // error only shows the message.
                            if (response.getErrorCode().equals("02000")) {
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(GroupRegulationActivity.this, LoginActivity.class));
                            } else {
                                showToast(response.getErrorMsg());
                            }
                        }
                        // Runs after both branches, so the spinner closes whether or not the load
                        // succeeded.
                        hideLoading();
                    }
                });
    }

    // fills the list with fixed sample members
    private void loadSampleMembers () {
        String[] names = {"水月心","羽灵儿","南侨","无月","星月巧克力","甲子风云","南天","阿lin","小仙女儿",
                "鲸鱼","小小妮妮","钟某人","陈某人","老夫子","至圣先师","青帝","龙华","10000000001","夜月","10000000002"};
        // Ids run from 1 to 20 in array order, and every sample member gets role "3", so all of
        // them are listed and selectable.
        memberEntities.clear();
        for (int i = 0; i<names.length;i++) {
            GroupMemberEntity entity = new GroupMemberEntity();
            entity.setUser_id(i+1);
            entity.setHeadimg("");
            entity.setNickname(names[i]);
            entity.setU_role("3");

            memberEntities.add(entity);
        }
        refreshMemberList();
    }

    // rebuilds the sorted list of ordinary members
    private void refreshMemberList() {
        // Rebuilds memberModels in place from memberEntities. Each entity becomes a model holding
        // its id as a string, its head image, role, name and section letter. Its selected flag is
        // restored from selectedIds.
        memberModels.clear();
        List<GroupMemberModel> mapDatas = new ArrayList<>();
        for (int i = 0; i < memberEntities.size(); i++) {
            GroupMemberModel model = new GroupMemberModel();

            model.setM_id("" + memberEntities.get(i).getUser_id());
            model.setM_headimg(memberEntities.get(i).getHeadimg());
            model.setM_role(memberEntities.get(i).getU_role());

            // keep members that were selected before
            model.setSelected(false);
            for (int j = 0;j<selectedIds.size();j++) {
                if (model.getM_id().equals(selectedIds.get(j))) {
                    model.setSelected(true);
                    break;
                }
            }

            String name = memberEntities.get(i).getNickname();
            model.setM_name(name);
            // Only the first character of the name is converted to pinyin, and the adapter maps
            // the first token's pinyin to a sidebar letter. Names must therefore be non-empty,
            // which the "#" placeholder set during loading ensures.
            ArrayList<PinyinHelper.PinyinToken> pys = PinyinHelper.getInstance().getTokens(name.substring(0, 1));
            String s = pys.get(0).pinyin;
            model.setFirstName(adapter.getSectionLetter(s));
            // A model is built for every entity, but only role "3" models are kept.
            if (memberEntities.get(i).getU_role().equals("3")) {
                mapDatas.add(model);
            }
        }

        nameComparator = new GroupMemberComparator();
        if (mapDatas != null) {
            // Sorted with GroupMemberComparator, then handed to the adapter as the same
            // memberModels list that the click handler indexes.
            Collections.sort(mapDatas, nameComparator);
            memberModels.addAll(mapDatas);
            adapter.setMembers(memberModels);
        }
    }

    /**
     * Same rebuild as refreshMemberList, limited to entities whose nickname contains the query as
     * a case-sensitive substring. For example, the query 月 keeps 水月心, 无月, 星月巧克力 and 夜月 from the
     * sample list.
     */
    private void searchMembers(String search) {
        memberModels.clear();
        List<GroupMemberModel> mapDatas = new ArrayList<>();
        for (int i=0;i<memberEntities.size();i++) {
            if (memberEntities.get(i).getNickname().contains(search)) {
                GroupMemberModel model = new GroupMemberModel();

                model.setM_id("" + memberEntities.get(i).getUser_id());
                model.setM_headimg(memberEntities.get(i).getHeadimg());
                model.setM_role(memberEntities.get(i).getU_role());
                // keep members that were selected before
                model.setSelected(false);
                for (int j = 0;j<selectedIds.size();j++) {
                    if (model.getM_id().equals(selectedIds.get(j))) {
                        model.setSelected(true);
                        break;
                    }
                }

                String name = memberEntities.get(i).getNickname();
                model.setM_name(name);
                ArrayList<PinyinHelper.PinyinToken> pys = PinyinHelper.getInstance().getTokens(name.substring(0, 1));
                String s = pys.get(0).pinyin;
                model.setFirstName(adapter.getSectionLetter(s));
                if (memberEntities.get(i).getU_role().equals("3")) {
                    mapDatas.add(model);
                }
            }
        }

        nameComparator = new GroupMemberComparator();
        if (mapDatas != null) {
            Collections.sort(mapDatas, nameComparator);
            memberModels.addAll(mapDatas);
            adapter.setMembers(memberModels);
        }
    }

    private void confirmAdd() {

    }

    /**
     * Sends the selected ids as delete_uids together with the credentials and group id; with
     * nothing selected the array is "[]".
     */
    private void removeMembers() {
        Map<String,String> params = new HashMap<>();
        params.put("user_id", preferences.getString("user_id", ""));
        params.put("token", preferences.getString("user_token", ""));
        params.put("gc_id", groupId);
        params.put("delete_uids", selectedIdsJson());

        RetrofitClient.getInstance()
                .createService(ApiService.class)
                .quitGroup(params)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e:" + e.toString());
                        // A network failure shows a fixed retry message and closes any spinner.
                        showToast("网络异常，请稍后重试");
                        hideLoading();
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse((BaseResponse) o);
                    }

                    private void handleResponse(BaseResponse response) {
                        if (response.getCode().equals("1")) {
                            // 移出成功则重新加载数据
                            selectedIds.clear();
                            // With the selection cleared, the label drops its count and the reload
                            // rebuilds every row unselected. The event carries KICK_SOURCE and
                            // true for other screens listening on the default EventBus.
                            titleBar.rightText.setText(confirmText);
                            loadGroupMembers();
                            org.greenrobot.eventbus.EventBus.getDefault().post(new RongBeans.TripleStringFlagBean(KICK_SOURCE,true));
                        } else {
                            // Both "10001" and "02000" lead to the login screen; any other error
                            // code shows nothing to the user.
                            if (response.getErrorCode().equals("10001")) {
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(GroupRegulationActivity.this, LoginActivity.class));
                            }
                            if (response.getErrorCode().equals("02000")) {
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(GroupRegulationActivity.this, LoginActivity.class));
                            }
                        }
                        hideLoading();
                    }
                });
    }

    /**
     * Builds a JSON array of the id strings; for example, ids 12 and 40 give ["12","40"].
     */
    private String selectedIdsJson() {
        JSONArray array = new JSONArray();
        for (int i=0;i<selectedIds.size();i++) {
            array.put(selectedIds.get(i));
        }
        return array.toString();
    }

    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the soft keyboard from the focused view's window once a search has been submitted.
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(GroupRegulationActivity.this.getCurrentFocus().getWindowToken(), 0);
        }
    }
}
