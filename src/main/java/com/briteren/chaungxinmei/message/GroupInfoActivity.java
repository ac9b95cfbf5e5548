/*
 * Shows one chat group's details and its chat settings. The group id from the launching intent
 * drives a server fetch whose result fills the header, notice, member grid and role-dependent
 * rows. RongIM separately supplies the do-not-disturb and pin states for the two switches. The
 * fetched GroupEntity and the role string taken from it are shared state read by the click and
 * event handlers, so actions that use them rely on that fetch having completed. Event-bus notices
 * from the editing screens either patch the cached entity in place or start a new fetch.
 */
package com.briteren.chaungxinmei.message;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.adapter.GroupMemberAdapter;
import com.briteren.chaungxinmei.api.ApiService;
import com.briteren.chaungxinmei.api.RetrofitClient;
import com.briteren.chaungxinmei.entity.BaseResponse;
import com.briteren.chaungxinmei.entity.GroupEntity;
import com.briteren.chaungxinmei.entity.GroupMemberEntity;
import com.briteren.chaungxinmei.login.LoginActivity;
import com.briteren.chaungxinmei.main.BaseActivity;
import com.briteren.chaungxinmei.main.MainActivity;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.rong.ConversationHelper;
import com.briteren.chaungxinmei.rong.RongBeans;
import com.briteren.chaungxinmei.utils.StringUtils;
import com.briteren.chaungxinmei.utils.dialog.ConfirmListener;
import com.briteren.chaungxinmei.utils.dialog.DialogUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;
import com.suke.widget.SwitchButton;
import com.yanzhenjie.sofia.Sofia;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Key under which the launching intent supplies the group id; it is read once in initData and
	 * reused for every request, RongIM call and launched screen.
	 */
	public static final String EXTRA_ID = "id";

	private Intent intent;

	private FrameLayout backLayout;
	private ImageView portraitView;
	private TextView nameView;
	private TextView noticeView;
	private LinearLayout memberLayout;
	private TextView memberCountView;
	private RecyclerView memberList;
	private GroupMemberAdapter memberAdapter;
	private FrameLayout manageLayout;
	private TextView manageView;
	private SwitchButton unperturbedSwitch;
	private SwitchButton topSwitch;
	private FrameLayout clearLayout;
	private FrameLayout quitLayout;
	private Button quitButton;

	private String groupId;
	private SharedPreferences prefs = PrefsManager.getInstance().getPreferences();

	/**
	 * Last fetched group, null until the first successful getGroupInfo response; the rename and
	 * notice handlers and the role "2" manage branch dereference it.
	 */
	private GroupEntity group;
	/**
	 * Role of the current user as text; "1" and "2" unlock management entries and the add/kick
	 * tiles, and any other value is treated as a plain member.
	 */
	private String role;
	/**
	 * Full member list from the last fetch; refreshMembers copies only a prefix of it into the
	 * grid.
	 */
	List<GroupMemberEntity> members = new ArrayList<>();

	@Override
	protected void initView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_group_info);
		Sofia.with(this).statusBarBackground(0).invasionStatusBar();

		intent = this.getIntent();

		backLayout = (FrameLayout) findViewById(R.id.fl_group_back);
		portraitView = (ImageView) findViewById(R.id.img_group_portrait);
		nameView = (TextView) findViewById(R.id.tv_group_name);
		noticeView = (TextView) findViewById(R.id.tv_group_notice);
		memberLayout = (LinearLayout) findViewById(R.id.fl_group_member);
		memberCountView = (TextView) findViewById(R.id.tv_group_member);
		memberList = (RecyclerView) findViewById(R.id.rv_group_member);
		memberList.setNestedScrollingEnabled(false);
		// Five columns: refreshMembers caps the grid at ten cells, so it fills at most two rows.
		memberList.setLayoutManager(new GridLayoutManager(this, 5));
		memberAdapter = new GroupMemberAdapter();
		memberList.setAdapter(memberAdapter);
		manageLayout = (FrameLayout) findViewById(R.id.fl_group_manage);
		manageView = (TextView) findViewById(R.id.tv_group_manage);
		unperturbedSwitch = (SwitchButton) findViewById(R.id.sb_group_unperturbed);
		topSwitch = (SwitchButton) findViewById(R.id.sb_group_top);
		clearLayout = (FrameLayout) findViewById(R.id.fl_group_chat_clear);
		quitLayout = (FrameLayout) findViewById(R.id.fl_group_quit);
		quitButton = (Button) findViewById(R.id.btn_group_quit);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		if (intent != null) {
			groupId = intent.getStringExtra(EXTRA_ID);

			// 获取群组信息
			loadGroupInfo();
			// Showing the dialog after starting the request still works because the response is
			// observed on the main thread and cannot be handled before this method returns.
			showLoading();

			// Both switch states come from RongIM's conversation data, independent of the server
			// fetch; nothing is queried when RongIM has no instance.
			if (RongIM.getInstance() != null) {
				// 获取会话免打扰状态
				RongIM.getInstance().getConversationNotificationStatus(
					Conversation.ConversationType.GROUP,
					groupId,
					new RongIMClient.ResultCallback() {
						@Override
						public void onSuccess(Object o) {
							updateNotificationSwitch((Conversation.ConversationNotificationStatus) o);
						}

						@Override
						public void onError(RongIMClient.ErrorCode errorCode) {

						}

						public void updateNotificationSwitch(
							Conversation.ConversationNotificationStatus status) {
							if (status == Conversation.ConversationNotificationStatus.DO_NOT_DISTURB)
								unperturbedSwitch.setChecked(true);
							else
								unperturbedSwitch.setChecked(false);
						}
					}
				);

				// 获取会话置顶状态
				RongIM.getInstance().getConversation(
					Conversation.ConversationType.GROUP,
					groupId,
					new RongIMClient.ResultCallback() {
						@Override
						public void onSuccess(Object object) {
							updateTopSwitch((Conversation) object);
						}

						@Override
						public void onError(RongIMClient.ErrorCode errorCode) {
						}

						public void updateTopSwitch(Conversation conversation) {
							// A null conversation leaves the pin switch at its layout default.
							if (conversation != null) {
								if (conversation.isTop())
									topSwitch.setChecked(true);
								else
									topSwitch.setChecked(false);
							}
						}
					});
			}
		}
	}

	@Override
	protected void bindListeners() {
		backLayout.setOnClickListener(this);
		portraitView.setOnClickListener(this);
		noticeView.setOnClickListener(this);
		memberLayout.setOnClickListener(this);
		memberAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				// Member tiles ignore taps; the two trailing "manage" tiles share the same type
				// string, so they are told apart by their icon resource.
				if (!memberAdapter.getItem(position).getType().equals("member")) {
					if (memberAdapter.getItem(position).getType().equals("manage")) {
						if (memberAdapter.getItem(position).getAvator() == R.mipmap.group_add) {
							Intent intent = new Intent(GroupInfoActivity.this, GroupAddActivity.class);
							intent.putExtra("id", groupId);
							startActivity(intent);
						} else if (memberAdapter.getItem(position).getAvator() == R.mipmap.group_kick) {
							Intent intent = new Intent(GroupInfoActivity.this, GroupRegulationActivity.class);
							intent.putExtra("source", "kick");
							intent.putExtra("id", groupId);
							startActivity(intent);
						}
					}
				}
			}
		});
		manageLayout.setOnClickListener(this);
		// Each toggle writes the new state to RongIM through ConversationHelper with the group id;
		// no request goes to the group server here.
		unperturbedSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(SwitchButton view, boolean isChecked) {
				if (isChecked)
					ConversationHelper.setDoNotDisturb(
						GroupInfoActivity.this,
						Conversation.ConversationType.GROUP,
						groupId,
						true);
				else
					ConversationHelper.setDoNotDisturb(
						GroupInfoActivity.this,
						Conversation.ConversationType.GROUP,
						groupId,
						false);
			}
		});
		topSwitch.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(SwitchButton view, boolean isChecked) {
				if (isChecked)
					ConversationHelper.setTop(
						GroupInfoActivity.this,
						Conversation.ConversationType.GROUP,
						groupId,
						true);
				else
					ConversationHelper.setTop(
						GroupInfoActivity.this,
						Conversation.ConversationType.GROUP,
						groupId,
						false);
			}
		});
		clearLayout.setOnClickListener(this);
		quitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.fl_group_back:
				finish();
				break;
			case R.id.img_group_portrait:
				// Role "1" opens the management screen with the whole fetched entity; other roles
				// open the notice page only when the notice is non-empty and not the literal
				// placeholder string.
				if ("1".equals(role)) {
					Intent manageIntent = new Intent(GroupInfoActivity.this, GroupManageActivity.class);
					manageIntent.putExtra(GroupManageActivity.EXTRA_GROUP, group);
					startActivity(manageIntent);
				} else {
					if (group != null && !TextUtils.isEmpty(group.getBase().getNotice()) && !group.getBase().getNotice().equals("暂无公告")) {
						Intent intent = new Intent(GroupInfoActivity.this, GroupNoticeActivity.class);
						intent.putExtra("id", groupId);
						intent.putExtra("role", role);
						startActivity(intent);
					}
				}
				break;
			case R.id.tv_group_notice:
				// Same notice check as the portrait branch, so an empty or placeholder notice
				// makes this tap do nothing.
				if (group != null && !TextUtils.isEmpty(group.getBase().getNotice()) && !group.getBase().getNotice().equals("暂无公告")) {
					Intent intent = new Intent(GroupInfoActivity.this, GroupNoticeActivity.class);
					intent.putExtra("id", groupId);
					intent.putExtra("role", role);
					startActivity(intent);
				}
				break;
			case R.id.fl_group_member:
				Intent intent = new Intent(GroupInfoActivity.this, GroupMemberActivity.class);
				intent.putExtra("id", groupId);
				intent.putExtra("role", role);
				startActivity(intent);
				break;
			case R.id.fl_group_manage:
				// Role "1" gets the full manage screen and role "2" the member-mute screen with
				// the group master id; for other roles showGroupInfo hides this row.
				if ("1".equals(role)) {
					Intent manageIntent = new Intent(GroupInfoActivity.this, GroupManageActivity.class);
					manageIntent.putExtra(GroupManageActivity.EXTRA_GROUP, group);
					startActivity(manageIntent);
				} else if ("2".equals(role)) {
					Intent manageIntent = new Intent(GroupInfoActivity.this, GroupManageMemberActivity.class);
					manageIntent.putExtra("source", "shut");
					manageIntent.putExtra("gid", groupId);
					manageIntent.putExtra("mid", group.getBase().getMaster_id());
					startActivity(manageIntent);
				}
				break;
			case R.id.fl_group_chat_clear:
				// Clearing runs only after the user confirms and only when RongIM has an instance.
				DialogUtils.showPromptDialog(GroupInfoActivity.this, getResources().getString(R.string.prompt_group_chat_clear),
					null, new ConfirmListener() {
						@Override
						public void onConfirm() {
							if (RongIM.getInstance() != null)
								ConversationHelper.clearMessages(
									GroupInfoActivity.this,
									Conversation.ConversationType.GROUP,
									groupId
								);
						}
					});
				break;
			case R.id.btn_group_quit:
				DialogUtils.showPromptDialog(GroupInfoActivity.this, getResources().getString(R.string.prompt_group_quit),
					null, new ConfirmListener() {
						@Override
						public void onConfirm() {
							quitGroup();
						}
					});
				break;
		}
	}

	/**
	 * Applies change notices from the editing screens on the main thread; only events with the
	 * mark flag set are handled, keyed by their first string.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onGroupSetEvent(RongBeans.TripleStringFlagBean event) {
		if (event.isMarked()) {
			// Portrait, kick and add changes refetch everything, since the new picture, member
			// list and total come from the server.
			if (event.getFirst().equals("portrait"))
				// 刷新群组信息
				loadGroupInfo();
			if (event.getFirst().equals("nickname")) {
				// A rename is applied locally to the label, RongIM's cached title and the stored
				// entity, so a later manage screen receives the new title.
				nameView.setText(event.getSecond());
				String groupTitle = event.getSecond() + "（" + group.getTotal() + "）";
				RongIM.getInstance().refreshGroupInfoCache(new Group(groupId, groupTitle, Uri.parse(group.getBase().getGc_pic())));
				group.getBase().setGc_title(event.getSecond());
			}
			if (event.getFirst().equals("notice")) {
				// The notice is stored on the entity too, so the notice-click checks see the new
				// value; an empty notice shows the no-notice prompt.
				group.getBase().setNotice(event.getSecond());
				if (TextUtils.isEmpty(event.getSecond()))
					noticeView.setText(R.string.prompt_group_notice_none);
				else
					noticeView.setText(event.getSecond());
			}
			if (event.getFirst().equals("kick"))
				// 刷新群组信息
				loadGroupInfo();
			if (event.getFirst().equals("add"))
				// 刷新群组信息
				loadGroupInfo();
		}
	}

	/**
	 * 获取群组信息
	 */
	private void loadGroupInfo() {
		// Credentials come from shared preferences; a missing value is sent as an empty string.
		Map<String, String> params = new HashMap();
		params.put("user_id", prefs.getString("user_id", ""));
		params.put("token", prefs.getString("user_token", ""));
		params.put("gc_id", groupId);

		RetrofitClient.getInstance().createService(ApiService.class)
			.getGroupInfo(params)
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new Subscriber() {
				@Override
				public void onNext(Object o) {
					handleResponse((BaseResponse) o);
				}

				@Override
				public void onCompleted() {

				}

				@Override
				public void onError(Throwable e) {
					Log.e("TAG", "e:" + e.toString());
					hideLoading();
				}

				public void handleResponse(BaseResponse res) {
					// Code "1" is success; otherwise error codes 10001 and 02000 show the message
					// and open the login screen, and any other code only shows the message. Every
					// path ends by hiding the loading dialog.
					if (res.getCode().equals("1")) {
						// The data arrives as a generic Gson map, so it is serialized back to JSON
						// and parsed again to get a typed GroupEntity.
						Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
						GroupEntity groupEntity = gson.fromJson(gson.toJson((LinkedTreeMap) res.getData()), GroupEntity.class);
						showGroupInfo(groupEntity);
					} else if (res.getErrorCode().equals("10001") || res.getErrorCode().equals("02000")) {
						showToast(res.getErrorMsg());
						startActivity(new Intent(GroupInfoActivity.this, LoginActivity.class));
					} else {
						showToast(res.getErrorMsg());
					}
					hideLoading();
				}
			});
	}

	private void showGroupInfo(GroupEntity group) {
		this.group = group;
		// The role is turned into text so the checks below and in the click handlers can compare
		// it as a string.
		this.role = group.getRole() + "";

		// The picture loads only when a URL is present; otherwise the portrait keeps its current
		// image.
		if (!StringUtils.isEmpty(group.getBase().getGc_pic()))
			Glide.with(this).load(group.getBase().getGc_pic()).into(portraitView);
		nameView.setText(group.getBase().getGc_title());
		if (TextUtils.isEmpty(group.getBase().getNotice()))
			noticeView.setText(R.string.prompt_group_notice_none);
		else
			noticeView.setText(group.getBase().getNotice());
		memberCountView.setText(group.getTotal() + "");
		members.clear();
		members.addAll(group.getUsers());
		refreshMembers();

		// Role "1" cannot quit and sees the full manage label; role "2" can quit and sees the mute
		// label; others can quit and have no manage row.
		if (role.equals("1")) {
			manageView.setText(R.string.tv_group_manage);
			quitLayout.setVisibility(View.GONE);
		} else if (role.equals("2")) {
			manageView.setText(R.string.tv_group_manage_chat_shut);
			quitLayout.setVisibility(View.VISIBLE);
		} else {
			manageLayout.setVisibility(View.GONE);
			quitLayout.setVisibility(View.VISIBLE);
		}

		// The cached title appends the member total in full-width parentheses, so "Team" with a
		// total of 12 becomes "Team（12）"; the rename handler builds the same format.
		String groupTitle = group.getBase().getGc_title() + "（" + group.getTotal() + "）";
		RongIM.getInstance().refreshGroupInfoCache(new Group(groupId, groupTitle, Uri.parse(group.getBase().getGc_pic())));
	}

	/**
	 * 刷新群成员排布
	 */
	private void refreshMembers() {
		// The grid is rebuilt from scratch each time. Roles "1" and "2" get at most 8 members
		// followed by the add and kick tiles, and others get at most 10 members, so it never
		// passes ten cells. For example, 12 members with role "2" show members 0–7 and then the
		// two tiles, and 3 members show all three and then the tiles.
		List<GroupMemberEntity> data = new ArrayList<>();
		if (role.equals("1") || role.equals("2")) {
			if (members.size() > 8) {
				for (int i = 0; i < 8; i++) {
					// Marks the shared member entities as "member" so the item click handler
					// ignores them.
					members.get(i).setType("member");
					data.add(members.get(i));
				}
			} else {
				for (int i = 0; i < members.size(); i++) {
					members.get(i).setType("member");
					data.add(members.get(i));
				}
			}
			// The item click handler identifies these tiles by these icon resources.
			data.add(new GroupMemberEntity("manage", R.mipmap.group_add));
			data.add(new GroupMemberEntity("manage", R.mipmap.group_kick));
		} else {
			if (members.size() > 10) {
				for (int i = 0; i < 10; i++) {
					members.get(i).setType("member");
					data.add(members.get(i));
				}
			} else {
				for (int i = 0; i < members.size(); i++) {
					members.get(i).setType("member");
					data.add(members.get(i));
				}
			}
		}

		memberAdapter.setNewData(data);
	}

	/**
	 * 退群
	 */
	private void quitGroup() {
		// Uses the same credential parameters as loadGroupInfo. On success it removes the RongIM
		// group conversation, opens the main screen with index extra 1 and closes this screen.
		Map<String, String> params = new HashMap();
		params.put("user_id", prefs.getString("user_id", ""));
		params.put("token", prefs.getString("user_token", ""));
		params.put("gc_id", groupId);

		RetrofitClient.getInstance().createService(ApiService.class)
			.quitGroup(params)
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new Subscriber() {
				@Override
				public void onNext(Object o) {
					handleResponse((BaseResponse) o);
				}

				@Override
				public void onCompleted() {

				}

				@Override
				public void onError(Throwable e) {
					Log.e("TAG", "e:" + e.toString());
					hideLoading();
				}

				public void handleResponse(BaseResponse res) {
					if (res.getCode().equals("1")) {
						showToast(R.string.tv_quit_success);
						ConversationHelper.removeConversation(
							Conversation.ConversationType.GROUP,
							groupId
						);
						Intent intent = new Intent(GroupInfoActivity.this, MainActivity.class);
						intent.putExtra("index", 1);
						startActivity(intent);
						// Finishing stops back navigation from returning to a group the user has
						// left.
						finish();
					} else {
						// Same handling as loadGroupInfo: 10001 or 02000 shows the message and
						// opens login, and any other code only shows the message.
						if (res.getErrorCode().equals("10001")) {
							showToast(res.getErrorMsg());
							startActivity(new Intent(GroupInfoActivity.this, LoginActivity.class));
						}
						if (res.getErrorCode().equals("02000")) {
							showToast(res.getErrorMsg());
							startActivity(new Intent(GroupInfoActivity.this, LoginActivity.class));
						}
						if (!res.getErrorCode().equals("10001") && !res.getErrorCode().equals("02000")) {
							showToast(res.getErrorMsg());
						}
					}
					hideLoading();
				}
			});
	}
}
