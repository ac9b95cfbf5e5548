/*
 * Shows one red packet's details, looked up by the EXTRA_ID extra. initData starts
 * loadRedPacketDetail, which posts the saved user id and token with the packet id via Retrofit on
 * an IO thread and handles the reply on the main thread. A successful reply's untyped data is
 * converted to RPDetailEntity and drawn by showDetail. showUserAmount looks up the current user's
 * share among the grab rows or shows a status message. The loading indicator is hidden on success,
 * on error codes, and on request failure.
 */
package com.briteren.chaungxinmei.rong;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.adapter.RPGrabAdapter;
import com.briteren.chaungxinmei.api.ApiService;
import com.briteren.chaungxinmei.api.RetrofitClient;
import com.briteren.chaungxinmei.custom.RoundImageView;
import com.briteren.chaungxinmei.entity.BaseResponse;
import com.briteren.chaungxinmei.entity.RPDetailEntity;
import com.briteren.chaungxinmei.entity.RPGrabEntity;
import com.briteren.chaungxinmei.login.LoginActivity;
import com.briteren.chaungxinmei.main.BaseActivity;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.main.TitleBarHolder;
import com.briteren.chaungxinmei.utils.StringUtils;
import com.briteren.chaungxinmei.utils.decoration.DividerDecoration;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MRPDetailActivity extends BaseActivity {
    public static final String EXTRA_ID = "id";

    private Intent intent;
    private TitleBarHolder titleBar;

    private RoundImageView portraitImage;
    private TextView nicknameText;
    private TextView remarkText;
    private TextView moneyText;
    private TextView grabbedText;
    private TextView totalText;
    private RecyclerView grabListView;

    private RPGrabAdapter grabAdapter;
    /**
     * Read when the field is initialised; user_id serves both as a request parameter and as the
     * key for finding the current user's row.
     */
    private SharedPreferences sharedPreferences2 = PrefsManager.getInstance().getPreferences();

    private String redPacketId;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_red_packet_detail);
        // setStatusBarColor exists only from API 21, and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be
        // set for the colour to be drawn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.rp_color));
        }
        intent = getIntent();

        titleBar = new TitleBarHolder(getWindow().getDecorView());

        portraitImage = (RoundImageView) findViewById(R.id.img_rp_portrait);
        nicknameText = (TextView) findViewById(R.id.tv_rp_nickname);
        remarkText = (TextView) findViewById(R.id.tv_rp_remark);
        moneyText = (TextView) findViewById(R.id.tv_rp_money);
        grabbedText = (TextView) findViewById(R.id.tv_rp_grabbed);
        totalText = (TextView) findViewById(R.id.tv_rp_total);
        grabListView = (RecyclerView) findViewById(R.id.rv_rp_list);
        grabListView.setNestedScrollingEnabled(false);

        grabListView.setLayoutManager(new LinearLayoutManager(this));
        grabListView.addItemDecoration(new DividerDecoration.DividerBuilder(this)
                .setColor(getResources().getColor(R.color.grayF0))
                .mainSize(R.dimen.list_divider_1)
                .side(R.dimen.list_divider_15, R.dimen.list_divider_15)
                .build());

        grabAdapter = new RPGrabAdapter();
        grabListView.setAdapter(grabAdapter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar.titleLayout.setBackgroundResource(R.color.rp_color);
        titleBar.titleText.setText(R.string.title_rp_detail);

        if (intent != null) {
            redPacketId = intent.getStringExtra(EXTRA_ID);

            // With an empty or missing id, no request is sent and no loading indicator appears.
            if (!StringUtils.isEmpty(redPacketId)) {
                loadRedPacketDetail();

                // Calling this after starting the request is fine: observeOn(mainThread) delivers
                // results later on the main thread, so hideLoading cannot run before this call
                // returns.
                showLoading();
            }
        }
    }

    @Override
    protected void bindListeners() {
        titleBar.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void loadRedPacketDetail() {
        Map<String, String> requestParams = new HashMap<>();
        // Missing preferences are sent as empty strings rather than omitted.
        requestParams.put("user_id", sharedPreferences2.getString("user_id", ""));
        requestParams.put("token", sharedPreferences2.getString("user_token", ""));
        requestParams.put("rp_id", redPacketId);

        RetrofitClient.getInstance()
                .createService(ApiService.class)
                .getRedPacketDetail(requestParams)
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

                    public void handleResponse(BaseResponse bean) {
                        // Code "1" is handled as success; every other code shows the server's
                        // error message as a toast.
                        if (bean.getCode().equals("1")) {
                            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                            // The data arrives as Gson's generic LinkedTreeMap, so it is
                            // serialised back to JSON and parsed again to get a typed
                            // RPDetailEntity.
                            RPDetailEntity rpDetailEntity = gson.fromJson(gson.toJson((LinkedTreeMap) bean.getData()), RPDetailEntity.class);

                            showDetail(rpDetailEntity);
                        } else {
                            // "02000": the session is no longer valid
                            if (bean.getErrorCode().equals("02000")) {
                                showToast(bean.getErrorMsg());

                                // Opens the login screen on top of this one without finishing it.
                                startActivity(new Intent(MRPDetailActivity.this, LoginActivity.class));
                            } else {
                                showToast(bean.getErrorMsg());
                            }
                        }
                        hideLoading();
                    }
                });
    }

    private void showDetail(RPDetailEntity data) {
        // The portrait is loaded only for a non-empty URL, using the default portrait as
        // placeholder and on error; otherwise the layout's image stays.
        if (!StringUtils.isEmpty(data.getMaster_headimg())) {
            com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions()
                    .placeholder(R.mipmap.default_portrait)
                    .error(R.mipmap.default_portrait);
            com.bumptech.glide.Glide.with(this).load(data.getMaster_headimg()).apply(options).into(portraitImage);
        }

        nicknameText.setText(data.getMaster_nickname() + getResources().getString(R.string.tv_rp_sender));

        // rp_type 1 selects one title string and any other value selects the other.
        if (data.getRp_type() == 1) {
            titleBar.titleText.setText(getResources().getString(R.string.title_rp_detail_xiao));
        } else {
            titleBar.titleText.setText(getResources().getString(R.string.title_rp_detail_t));
        }

        showUserAmount(data.getLists(), data.getRp_status() + "");

        remarkText.setText(data.getRp_notes());

        // Both counters show taken over total, e.g. 3 of 10 packets shown as "3/10".
        grabbedText.setText(data.getTakenNum() + "/" + data.getRp_num());
        totalText.setText(data.getTakenMoney() + "/" + data.getRp_money());

        // Copies the packet-level status into every row before handing the list to the adapter, so
        // each row has the status.
        for (int i = 0; i < data.getLists().size(); i++) {
            data.getLists().get(i).setRp_status(data.getRp_status() + "");
        }

        grabAdapter.setNewData(data.getLists());
    }

    /**
     * Compares ids as strings; if several rows match, the last one wins. When no row matches,
     * status "2" and "3" get fixed messages, any other status leaves the text unchanged, and every
     * unmatched case shrinks the text to 10sp.
     */
    private void showUserAmount(List<RPGrabEntity> data, String status) {
        String money = "";
        for (int i = 0; i < data.size(); i++) {
            if (sharedPreferences2.getString("user_id", "").equals(data.get(i).getUser_id() + "")) {
                money = data.get(i).getRd_amount();
            }
        }

        if (!StringUtils.isEmpty(money)) {
            moneyText.setText(StringUtils.formatMoney(money));
        } else {
            if (status.equals("2")) {
                moneyText.setText("红包已抢完");
            } else if (status.equals("3")) {
                moneyText.setText("红包已过期");
            }
            moneyText.setTextSize(10);
        }
    }
}
