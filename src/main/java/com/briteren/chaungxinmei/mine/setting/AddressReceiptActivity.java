/*
 * Shows the user's receipt addresses in a swipe-to-refresh list and lets the user add, edit,
 * delete or make one the default. Each network call sends user_id and user_token from the shared
 * preferences, runs on the io scheduler, and handles its BaseResponse on the main thread. The
 * handlers hide the loading indicator and update the adapter and the empty-state image. The source
 * extra of the launching intent decides what tapping a row does: from mine it opens
 * AddressHandleActivity to edit, and from confirm it posts the chosen address on EventBus and
 * closes. A SwitchState event with isOn true reloads the list.
 */
package com.briteren.chaungxinmei.mine.setting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.adapter.AddressListAdapter;
import com.briteren.chaungxinmei.api.ApiService;
import com.briteren.chaungxinmei.api.RetrofitClient;
import com.briteren.chaungxinmei.entity.AddressEntity;
import com.briteren.chaungxinmei.entity.BaseResponse;
import com.briteren.chaungxinmei.login.LoginActivity;
import com.briteren.chaungxinmei.main.BaseActivity;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.main.TitleBarHolder;
import com.briteren.chaungxinmei.rong.RongBeans;
import com.briteren.chaungxinmei.utils.decoration.DividerDecoration;
import com.briteren.chaungxinmei.utils.dialog.ConfirmListener;
import com.briteren.chaungxinmei.utils.dialog.DialogUtils;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 收货地址
 */
public class AddressReceiptActivity extends BaseActivity {

    /**
     * Intent extra keys and values: EXTRA_SOURCE brings mine or confirm into this screen and
     * carries add or edit to AddressHandleActivity, and EXTRA_ADDRESS carries the AddressEntity to
     * edit.
     */
    public static final String EXTRA_SOURCE = "source";
    public static final String VALUE_MINE = "mine";
    public static final String VALUE_CONFIRM = "confirm";
    public static final String EXTRA_ADDRESS = "address";

    /**
     * Read for user_id and user_token on every request; a missing key sends an empty string.
     */
    private SharedPreferences prefs = PrefsManager.getInstance().getPreferences();
    private TitleBarHolder titleBar;
    private SwipeRefreshLayout swipeRefresh;
    private FrameLayout rootLayout;
    private RecyclerView recyclerView;
    private AddressListAdapter adapter;
    /**
     * Shown only in the empty state; its visibility and the root background color are switched
     * together by the response handlers.
     */
    private ImageView emptyImage;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_recycle_swipe);
        titleBar = new TitleBarHolder(getWindow().getDecorView());
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        rootLayout = (FrameLayout) findViewById(R.id.fl_root);
        recyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(
                this));
        // Gray divider between rows, with size and side margins taken from dimension resources.
        recyclerView.addItemDecoration(
                new DividerDecoration.DividerBuilder(this)
                        .color(getResources().getColor(R.color.grayF0))
                        .sizeResId(R.dimen.list_divider_10)
                        .marginResId(R.dimen.list_divider_left_margin, R.dimen.list_divider_right_margin)
                        .build());
        adapter = new AddressListAdapter();
        // The header is added before the adapter is attached to the list, so it sits above the
        // address rows.
        adapter.addHeaderView(createHeaderView());
        recyclerView.setAdapter(adapter);
        emptyImage = (ImageView) findViewById(R.id.img_none);
        emptyImage.setImageResource(R.mipmap.no_address);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar.titleText.setText(R.string.title_receipt_address);
        titleBar.plusImage.setVisibility(View.VISIBLE);
        // The request returns at once and its callbacks are delivered on the main thread, so the
        // loading indicator shown next is hidden by those callbacks when the list arrives or the
        // call fails.
        loadAddressList();
        showLoading();
    }

    @Override
    protected void bindListeners() {
        titleBar.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads without the loading dialog; the spinner is stopped by
                // setRefreshing(false) in the handlers.
                loadAddressList();
            }
        });
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // A tap from mine opens the editor with the tapped entity. A tap from confirm
                // returns the entity to listeners as an AddressBean with action select and closes
                // the screen. Any other source value makes the tap do nothing.
                if (getIntent() != null && getIntent().getStringExtra(EXTRA_SOURCE).equals(VALUE_MINE)) {
                    Intent intent = new Intent(new Intent(AddressReceiptActivity.this, AddressHandleActivity.class));
                    intent.putExtra(EXTRA_SOURCE, "edit");
                    intent.putExtra(EXTRA_ADDRESS, (Serializable) AddressReceiptActivity.this.adapter.getItem(position));
                    startActivity(intent);
                } else if (getIntent() != null && getIntent().getStringExtra(EXTRA_SOURCE).equals(VALUE_CONFIRM)) {
                    EventBus.getDefault()
                            .post(new RongBeans.AddressBean("select", AddressReceiptActivity.this.adapter.getItem(position), true));
                    finish();
                }
            }
        });
        adapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                switch (view.getId()) {
                    case R.id.tv_item_address_default_set:// 设为默认
                        // Only a row whose address_default is not 1 sends the request, so tapping
                        // the current default does nothing.
                        String addressDefault = AddressReceiptActivity.this.adapter.getData()
                                .get(position).getAddress_default();
                        if (!addressDefault.equals("1")) {
                            setDefaultAddress(position, addressDefault);
                            showLoading();
                        }
                        break;
                    case R.id.tv_item_address_delete:// 删除
                        String prompt = getResources().getString(R.string.prompt_address_delete);
                        // Deleting waits for confirmation in the prompt dialog; position is final
                        // so the listener can still read it when the user confirms.
                        DialogUtils.showPromptDialog(AddressReceiptActivity.this, prompt, null,
                                new ConfirmListener() {
                                    @Override
                                    public void onConfirm() {
                                        deleteAddress(position);
                                        showLoading();
                                    }
                                });
                        break;
                    case R.id.tv_item_address_edit:// 编辑
                        // Same edit launch as a row tap from mine, but the entity is taken
                        // straight from the adapter's data list.
                        Intent intent = new Intent(new Intent(AddressReceiptActivity.this,
                                AddressHandleActivity.class));
                        intent.putExtra(EXTRA_SOURCE, "edit");
                        intent.putExtra(EXTRA_ADDRESS, (Serializable) AddressReceiptActivity.this.adapter.getData()
                                .get(position));
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        });
        // The plus button opens AddressHandleActivity with source add and no address extra.
        titleBar.plusImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(new Intent(AddressReceiptActivity.this,
                        AddressHandleActivity.class));
                intent.putExtra(EXTRA_SOURCE, "add");
                startActivity(intent);
            }
        });
    }

    /**
     * Inflated with the RecyclerView's parent for layout params but not attached, because the
     * adapter attaches it as its header.
     */
    private View createHeaderView() {
        return LayoutInflater.from(this).inflate(R.layout.header_view_1,
                (ViewGroup) recyclerView.getParent(), false);
    }

    /**
     * Reloads the list when a SwitchState event with isOn true is delivered on the main thread;
     * events with isOn false are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddressHandleEvent(RongBeans.SwitchState state) {
        if (state.isOn()) {
            loadAddressList();
        }
    }

    /**
     * 获取地址列表
     */
    private void loadAddressList() {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", prefs.getString("user_id", ""));
        map.put("token", prefs.getString("user_token", ""));
        RetrofitClient.getInstance().createService(ApiService.class).getAddressList(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleResponse((BaseResponse<List<AddressEntity>>) o);
                    }

                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request stops both the loading dialog and the refresh spinner,
                        // and the rows already shown stay as they are.
                        Log.e("TAG", "e:" + e.toString());
                        hideLoading();
                        swipeRefresh.setRefreshing(false);
                    }

                    public void handleResponse(BaseResponse<List<AddressEntity>> response) {
                        // On code 1, a non-empty list fills the adapter on a gray background and
                        // hides the empty image, while an empty list shows the image on white.
                        // Error code 10001 or 02000 shows the message and opens LoginActivity. Any
                        // other error only shows the message.
                        if (response.getCode().equals("1")) {
                            if (response.getData().size() > 0) {
                                showAddresses(response.getData());
                                rootLayout.setBackgroundColor(getResources().getColor(R.color.grayF0));
                                emptyImage.setVisibility(View.GONE);
                            } else {
                                // The adapter's own list is cleared and notified so rows from an
                                // earlier load disappear.
                                adapter.getData().clear();
                                adapter.notifyDataSetChanged();
                                rootLayout.setBackgroundColor(getResources().getColor(R.color.white));
                                emptyImage.setVisibility(View.VISIBLE);
                            }
                        } else if (response.getErrorCode().equals("10001")
                                || response.getErrorCode().equals("02000")) {
                            showToast(response.getErrorMsg());
                            startActivity(new Intent(AddressReceiptActivity.this,
                                    LoginActivity.class));
                        } else {
                            showToast(response.getErrorMsg());
                        }
                        // Runs after every branch, so the loading dialog and refresh spinner
                        // always stop once a response arrives.
                        hideLoading();
                        swipeRefresh.setRefreshing(false);
                    }
                });
    }

    /**
     * 设为默认地址
     */
    private void setDefaultAddress(final int position, String defaultAddress) {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", prefs.getString("user_id", ""));
        map.put("token", prefs.getString("user_token", ""));
        // The id sent is the address_id of the row at the tapped position.
        map.put("id", adapter.getItem(position).getAddress_id());
        RetrofitClient.getInstance().createService(ApiService.class).setDefaultAddress(map)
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
                        // On failure only the loading dialog is hidden, and the rows keep their
                        // previous default flags.
                        hideLoading();
                    }

                    public void handleResponse(BaseResponse response) {
                        // On code 1 the local list is updated instead of reloaded: the tapped
                        // position gets 1 and every other row gets 0, so exactly one default
                        // shows. With three rows and position 2, the flags become 0, 0, 1. Other
                        // codes change nothing and show no message.
                        if (response.getCode().equals("1")) {
                            showToast(R.string.prompt_set_success);
                            for (int i = 0; i < AddressReceiptActivity.this.adapter.getData().size();
                                 i++) {
                                if (i == position) {
                                    AddressReceiptActivity.this.adapter.getItem(i)
                                            .setAddress_default("1");
                                } else {
                                    AddressReceiptActivity.this.adapter.getItem(i)
                                            .setAddress_default("0");
                                }
                            }
                            adapter.notifyDataSetChanged();
                        }
                        hideLoading();
                    }
                });
    }

    /**
     * 删除地址
     */
    private void deleteAddress(final int position) {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", prefs.getString("user_id", ""));
        map.put("token", prefs.getString("user_token", ""));
        // The delete request identifies the row by its address_id.
        map.put("id", adapter.getItem(position).getAddress_id());
        RetrofitClient.getInstance().createService(ApiService.class).deleteAddress(map)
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
                        hideLoading();
                    }

                    public void handleResponse(BaseResponse response) {
                        if (response.getCode().equals("1")) {
                            showToast(R.string.prompt_delete_success);
                            // The deleted entity is posted as an AddressBean with action delete
                            // before removal, while position still points at it in the list.
                            EventBus.getDefault().post(new RongBeans.AddressBean("delete", adapter.getData()
                                    .get(position), true));
                            adapter.getData().remove(position);
                            adapter.notifyDataSetChanged();
                            // When the last row is removed, the screen switches to the same empty
                            // state as an empty load.
                            if (adapter.getData().size() == 0) {
                                rootLayout.setBackgroundColor(getResources().getColor(
                                        R.color.white));
                                emptyImage.setVisibility(View.VISIBLE);
                            }
                        } else if (response.getErrorCode().equals("10001")
                                || response.getErrorCode().equals("02000")) {
                            showToast(response.getErrorMsg());
                            startActivity(new Intent(AddressReceiptActivity.this,
                                    LoginActivity.class));
                        } else {
                            showToast(response.getErrorMsg());
                        }
                        hideLoading();
                    }
                });
    }

    /**
     * Splits each area containing a hyphen into province, city and district before handing the
     * list to the adapter; areas without a hyphen are left unsplit. For example, A-B-C sets
     * province A, city B and district C.
     */
    private void showAddresses(List<AddressEntity> data) {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getArea().contains("-")) {
                String[] area = data.get(i).getArea().split("-");
                data.get(i).setProvince(area[0]);
                data.get(i).setCity(area[1]);
                data.get(i).setDistrict(area[2]);
            }
        }
        // setNewData replaces the adapter's rows with this list, header kept.
        adapter.setNewData(data);
    }
}
