/*
 * Shows the editing entries for a group whose GroupEntity arrives as a serializable intent extra.
 * Each entry opens the portrait, name, notice, manager-set or member-mute screen with the id,
 * picture, master id or whole entity taken from it. An event-bus handler patches that entity when
 * the picture or title changes, so later launches carry current values.
 */
package com.briteren.chaungxinmei.message;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.entity.GroupEntity;
import com.briteren.chaungxinmei.main.BaseActivity;
import com.briteren.chaungxinmei.main.TitleBarHolder;
import com.briteren.chaungxinmei.rong.RongBeans;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GroupManageActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Key for the serialized GroupEntity; GroupInfoActivity uses it to launch this screen, and
	 * this screen uses it to launch GroupNameActivity.
	 */
	public static final String EXTRA_GROUP = "group";

	private Intent intent;

	private TitleBarHolder titleBar;
	private FrameLayout portraitLayout;
	private FrameLayout nameLayout;
	private FrameLayout noticeLayout;
	private FrameLayout managerSetLayout;
	private FrameLayout memberShutLayout;

	/**
	 * Entity received at launch; every entry except back dereferences it, so this screen expects
	 * the extra to be present.
	 */
	private GroupEntity group;

	@Override
	protected void initView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_group_manage);

		intent = this.getIntent();

		titleBar = new TitleBarHolder(getWindow().getDecorView());
		portraitLayout = (FrameLayout) findViewById(R.id.fl_group_portrait);
		nameLayout = (FrameLayout) findViewById(R.id.fl_group_name);
		noticeLayout = (FrameLayout) findViewById(R.id.fl_group_notice);
		managerSetLayout = (FrameLayout) findViewById(R.id.fl_group_manager_set);
		memberShutLayout = (FrameLayout) findViewById(R.id.fl_group_member_shut);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		titleBar.titleText.setText(R.string.tv_group_manage);

		if (intent != null)
			group = (GroupEntity) intent.getSerializableExtra(EXTRA_GROUP);
	}

	@Override
	protected void bindListeners() {
		titleBar.backLayout.setOnClickListener(this);
		portraitLayout.setOnClickListener(this);
		nameLayout.setOnClickListener(this);
		noticeLayout.setOnClickListener(this);
		managerSetLayout.setOnClickListener(this);
		memberShutLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.fl_back:
				finish();
				break;
			case R.id.fl_group_portrait:
				Intent portraitIntent = new Intent(GroupManageActivity.this, GroupPortraitActivity.class);
				portraitIntent.putExtra("id", group.getBase().getGc_id());
				portraitIntent.putExtra("portrait", group.getBase().getGc_pic());
				startActivity(portraitIntent);
				break;
			case R.id.fl_group_name:
				Intent nameIntent = new Intent(GroupManageActivity.this, GroupNameActivity.class);
				nameIntent.putExtra(GroupManageActivity.EXTRA_GROUP, group);
				startActivity(nameIntent);
				break;
			case R.id.fl_group_notice:
				Intent intent = new Intent(GroupManageActivity.this, GroupNoticeActivity.class);
				intent.putExtra("id", group.getBase().getGc_id());
				// The role is sent as text, the same form GroupInfoActivity passes to the notice
				// screen.
				intent.putExtra("role", group.getRole() + "");
				startActivity(intent);
				break;
			case R.id.fl_group_manager_set:
				Intent managerIntent = new Intent(GroupManageActivity.this, GroupManageMemberActivity.class);
				// The two GroupManageMemberActivity launches differ only in the source extra:
				// "set" from the manager-set row and "shut" from the member-shut row.
				managerIntent.putExtra("source", "set");
				managerIntent.putExtra("gid", group.getBase().getGc_id());
				managerIntent.putExtra("mid", group.getBase().getMaster_id());
				startActivity(managerIntent);
				break;
			case R.id.fl_group_member_shut:
				Intent memberIntent = new Intent(GroupManageActivity.this, GroupManageMemberActivity.class);
				memberIntent.putExtra("source", "shut");
				memberIntent.putExtra("gid", group.getBase().getGc_id());
				memberIntent.putExtra("mid", group.getBase().getMaster_id());
				startActivity(memberIntent);
				break;
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onGroupSetEvent(RongBeans.TripleStringFlagBean event) {
		// Only marked portrait and nickname events apply; updating the cached entity makes
		// reopening the portrait or name editor show the new value.
		if (event.isMarked()) {
			if (event.getFirst().equals("portrait"))
				group.getBase().setGc_pic(event.getSecond());
			if (event.getFirst().equals("nickname"))
				group.getBase().setGc_title(event.getSecond());
		}
	}
}
