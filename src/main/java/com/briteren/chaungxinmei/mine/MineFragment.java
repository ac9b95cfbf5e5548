/*
 * Builds the personal account page: a header with portrait, nickname, inviter and level,
 * order-status buttons with count badges, a three-column grid of balances, and two shortcut lists,
 * each opening another activity. Login state is read from shared preferences each time it is
 * needed. Most taps go through checkLogin, which sends the user to login or phone binding instead
 * of the target screen. Each time the fragment becomes visible it resets badges, grid and lists to
 * defaults. For a logged-in user with an id it also requests the profile through Retrofit and
 * RxJava, and the reply arrives on the main thread and overwrites those defaults. The
 * customer-service button asks the server for a chat target and opens a RongIM private chat.
 */
package com.briteren.chaungxinmei.mine;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.adapter.MineListAdapter;
import com.briteren.chaungxinmei.adapter.MineManageAdapter;
import com.briteren.chaungxinmei.api.ApiService;
import com.briteren.chaungxinmei.api.RetrofitClient;
import com.briteren.chaungxinmei.custom.DragPointView;
import com.briteren.chaungxinmei.custom.RoundImageView;
import com.briteren.chaungxinmei.entity.AuthInfo;
import com.briteren.chaungxinmei.entity.BaseResponse;
import com.briteren.chaungxinmei.entity.MineInfoEntity;
import com.briteren.chaungxinmei.entity.MineManageEntity;
import com.briteren.chaungxinmei.home.YiYeActivity;
import com.briteren.chaungxinmei.login.LoginActivity;
import com.briteren.chaungxinmei.login.PhoneBindActivity;
import com.briteren.chaungxinmei.main.BaseFragment;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.mine.account.AActiveActivity;
import com.briteren.chaungxinmei.mine.account.ABalanceActivity;
import com.briteren.chaungxinmei.mine.account.AGemRedActivity;
import com.briteren.chaungxinmei.mine.account.ATeamAwardActivity;
import com.briteren.chaungxinmei.mine.account.AXiaoActivity;
import com.briteren.chaungxinmei.mine.account.MAccountActivity;
import com.briteren.chaungxinmei.mine.jifen.MBPActivity;
import com.briteren.chaungxinmei.mine.jifen.MDetailRecordActivity;
import com.briteren.chaungxinmei.mine.jifen.MTeamScoreActivity;
import com.briteren.chaungxinmei.mine.order.MHDanActivity;
import com.briteren.chaungxinmei.mine.order.OrderActivity;
import com.briteren.chaungxinmei.mine.order.OrderYiyeActivity;
import com.briteren.chaungxinmei.mine.setting.MemberActivity;
import com.briteren.chaungxinmei.mine.setting.MemberTuiNoActivity;
import com.briteren.chaungxinmei.mine.shop.MShopActivity;
import com.briteren.chaungxinmei.utils.ThrottleClickListener;
import com.briteren.chaungxinmei.utils.StringUtils;
import com.briteren.chaungxinmei.utils.auth.EventReporter;
import com.briteren.chaungxinmei.utils.decoration.DividerDecoration;
import com.briteren.chaungxinmei.utils.dialog.CancelListener;
import com.briteren.chaungxinmei.utils.dialog.ConfirmListener;
import com.briteren.chaungxinmei.utils.dialog.DialogUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;

import rx.Subscriber;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人页面
 * */
public class MineFragment extends BaseFragment implements View.OnClickListener {

    private ImageView settingImage, serviceImage;
    private TextView titleText;
    private SwipeRefreshLayout refreshLayout;
    private FrameLayout infoLayout;
    private RoundImageView portraitImage;
    private TextView nicknameText, parentText, levelText;
    private FrameLayout orderLayout;
    private ImageView orderPayImage, orderDeliverImage, orderReceiptImage, orderEvaluateImage, orderAfterSaleImage;
    /**
     * Count badges over the order buttons; bindMineInfo sets the first four from the server's
     * order counts and showDefaultData hides those four.
     */
    private DragPointView payPoint, deliverPoint, receiptPoint, evaluatePoint, afterSalePoint;
    /**
     * manageRecycler is the balance grid, listRecycler the shortcut list and listRecycler2 the
     * settings row; each adapter item carries an icon resource id that the matching click listener
     * switches on.
     */
    private RecyclerView manageRecycler, listRecycler, listRecycler2;
    private MineManageAdapter manageAdapter;
    private MineListAdapter listAdapter, listAdapter2;
    /**
     * Fetched once when the fragment object is created and read by every handler when it runs, so
     * a login or logout elsewhere takes effect on the next tap or visit. Keys used here are
     * is_login (logged in only when equal to "logined"), user_id, user_token, phone and user_role;
     * a missing key reads as an empty string or 0.
     */
    private SharedPreferences prefs = PrefsManager.getInstance().getPreferences();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching; the fragment framework adds the returned view to the
        // container.
        View viewContent = inflater.inflate(R.layout.fragment_mine, container, false);
        // Views and adapters must exist before setListeners, which registers handlers on them.
        initViews(viewContent);
        initExtras();
        setListeners();
        // These five views are looked up only here, not kept as fields, and route to onClick like
        // the header and order buttons; an id missing from the layout would make findViewById
        // return null and fail on this line.
        for (int id : new int[]{R.id.ll_mine_collect, R.id.ll_mine_concerned_shop, R.id.img_mine_shop, R.id.ll_mine_hdan, R.id.ll_mine_bp}) {
            viewContent.findViewById(id).setOnClickListener(this);
        }
        return viewContent;
    }

    private void initViews(@NonNull View view) {
        settingImage = (ImageView) view.findViewById(R.id.img_mine_setting);
        titleText = (TextView) view.findViewById(R.id.tv_mine_title);
        serviceImage = (ImageView) view.findViewById(R.id.img_mine_service);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl_mine);
        infoLayout = (FrameLayout) view.findViewById(R.id.fl_mine_info);
        portraitImage = (RoundImageView) view.findViewById(R.id.img_mine_portrait);
        nicknameText = (TextView) view.findViewById(R.id.tv_mine_nickname);
        parentText = (TextView) view.findViewById(R.id.tv_mine_parent);
        levelText = (TextView) view.findViewById(R.id.tv_mine_consume_level);
        orderLayout = (FrameLayout) view.findViewById(R.id.fl_mine_order);
        orderPayImage = (ImageView) view.findViewById(R.id.img_order_pay);
        orderDeliverImage = (ImageView) view.findViewById(R.id.img_order_deliver);
        orderReceiptImage = (ImageView) view.findViewById(R.id.img_order_receipt);
        orderEvaluateImage = (ImageView) view.findViewById(R.id.img_order_evaluate);
        orderAfterSaleImage = (ImageView) view.findViewById(R.id.img_order_after_sale);
        payPoint = (DragPointView) view.findViewById(R.id.dpv_order_pay);
        deliverPoint = (DragPointView) view.findViewById(R.id.dpv_order_deliver);
        receiptPoint = (DragPointView) view.findViewById(R.id.dpv_order_receipt);
        evaluatePoint = (DragPointView) view.findViewById(R.id.dpv_order_evaluate);
        afterSalePoint = (DragPointView) view.findViewById(R.id.dpv_order_after_sale);
        manageRecycler = (RecyclerView) view.findViewById(R.id.rv_mine_manage);
        // Turning off nested scrolling makes this list move with its scrolling parent rather than
        // on its own; both lists below do the same.
        manageRecycler.setNestedScrollingEnabled(false);
        // Three columns, so the six balance entries fill two rows.
        manageRecycler.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        manageAdapter = new MineManageAdapter();
        manageRecycler.setAdapter(manageAdapter);
        listRecycler = (RecyclerView) view.findViewById(R.id.rv_mine_list);
        listRecycler.setNestedScrollingEnabled(false);
        listRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Divider of list_divider_1 thickness in grayF0 with list_divider_10 margins on both
        // sides; listRecycler2 gets an identical one.
        listRecycler.addItemDecoration(new DividerDecoration.DividerBuilder(getActivity())
                .color(getResources().getColor(R.color.grayF0))
                .sizeResId(R.dimen.list_divider_1)
                .marginResId(R.dimen.list_divider_10, R.dimen.list_divider_10)
                .build());
        listAdapter = new MineListAdapter();
        listRecycler.setAdapter(listAdapter);
        listRecycler2 = (RecyclerView) view.findViewById(R.id.rv_mine_list2);
        listRecycler2.setNestedScrollingEnabled(false);
        listRecycler2.setLayoutManager(new LinearLayoutManager(getActivity()));
        listRecycler2.addItemDecoration(new DividerDecoration.DividerBuilder(getActivity())
                .color(getResources().getColor(R.color.grayF0))
                .sizeResId(R.dimen.list_divider_1)
                .marginResId(R.dimen.list_divider_10, R.dimen.list_divider_10)
                .build());
        listAdapter2 = new MineListAdapter();
        listRecycler2.setAdapter(listAdapter2);
    }

    private void initExtras() {
    }

    private void setListeners() {
        // Settings needs only is_login; unlike checkLogin it does not also require a stored phone
        // number.
        settingImage.setOnClickListener(new ThrottleClickListener() {
            @Override
            protected void onThrottledClick(View view) {
                if (!prefs.getString("is_login", "").equals("logined")){
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(intent);
                }else{
                    startActivity(new Intent(getActivity(), MSettingActivity.class));
                }

            }
        });
        // The service button goes through onClick, so it is gated by checkLogin and shows the
        // loading indicator.
        serviceImage.setOnClickListener(this);
        // Only a logged-in user with a stored user_id triggers a network load, and that load stops
        // the spinner when it replies or fails; every other case stops it at once so it does not
        // keep spinning.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(prefs.getString("is_login", "").equals("logined")){
                    if(!StringUtils.isEmpty(prefs.getString("user_id", ""))){
                        loadMineInfo();
                    } else {
                        refreshLayout.setRefreshing(false);
                    }
                }else{
                    refreshLayout.setRefreshing(false);
                }

            }
        });
        infoLayout.setOnClickListener(this);
        orderLayout.setOnClickListener(this);
        orderPayImage.setOnClickListener(this);
        orderDeliverImage.setOnClickListener(this);
        orderReceiptImage.setOnClickListener(this);
        orderEvaluateImage.setOnClickListener(this);
        orderAfterSaleImage.setOnClickListener(this);
        // Each grid cell is identified by its icon resource rather than its position, so the order
        // of entries in bindMineInfo and showDefaultData can change, but changing a cell's icon
        // changes where it leads. When checkLogin fails, the only effect is the login or phone
        // screen it opens.
        manageAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if(checkLogin()){
                    switch (manageAdapter.getItem(position).getAvatar()){
                        case R.mipmap.mine_wallet://账户
                            startActivity(new Intent(getActivity(), ABalanceActivity.class));
                            break;
                        case R.mipmap.mine_bp_mei://美丽币
                            startActivity(new Intent(getActivity(), AGemRedActivity.class));
                            break;
                        case R.mipmap.mine_bp_xiao://消费币
                            startActivity(new Intent(getActivity(), AXiaoActivity.class));
                            break;
                        case R.mipmap.mine_team_award://团队所得
                            startActivity(new Intent(getActivity(), ATeamAwardActivity.class));
                            break;
                        case R.mipmap.mine_score://积分
                            startActivity(new Intent(getActivity(), MTeamScoreActivity.class));
                            break;
                        case R.mipmap.mine_coupon:
                            startActivity(new Intent(getActivity(), YiYeActivity.class));
                            break;
                    }
                }
            }
        });
        // Same icon-keyed dispatch as the grid; both mine_detail and mine_bp_detail lead to
        // MDetailRecordActivity.
        listAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                if(checkLogin()){
                    switch (listAdapter.getItem(position).getAvatar()){
                        case R.mipmap.mine_transfer://转账记录
                            startActivity(new Intent(getActivity(), MTransferRecordActivity.class));
                            break;
                        case R.mipmap.mine_balance://充值记录
                            startActivity(new Intent(getActivity(), MAccountActivity.class));
                            break;
                        case R.mipmap.mine_bp_detail://BP明细
                            startActivity(new Intent(getActivity(), MDetailRecordActivity.class));
                            break;
                        case R.mipmap.mine_apply_record://申请记录
                            startActivity(new Intent(getActivity(), MApplyRecordActivity.class));
                            break;
                        case R.mipmap.mine_qrcode://二维码
                            startActivity(new Intent(getActivity(), MQrcodeActivity.class));
                            break;
                        case R.mipmap.mine_yiye_order:
                            startActivity(new Intent(getActivity(), OrderYiyeActivity.class));
                            break;
                        case R.mipmap.mine_group://会员
                            startActivity(new Intent(getActivity(), MemberActivity.class));
                            break;
                        case R.mipmap.mine_detail://明细
                            startActivity(new Intent(getActivity(), MDetailRecordActivity.class));
                            break;
                        case R.mipmap.mine_active://消费积分
                            startActivity(new Intent(getActivity(), AActiveActivity.class));
                            break;
                        case R.mipmap.mine_zhuitui:
                            startActivity(new Intent(getActivity(), MemberTuiNoActivity.class));
                            break;
                    }
                }
            }
        });
        // The settings row repeats the settings-button check and is not gated by checkLogin, so a
        // logged-in user without a phone can still open settings.
        listAdapter2.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                switch (listAdapter2.getItem(position).getAvatar()){
                    case R.mipmap.mine_list_setting: //设置
                        if(!prefs.getString("is_login", "").equals("logined")){
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            startActivity(intent);
                        }else{
                            startActivity(new Intent(getActivity(), MSettingActivity.class));
                        }
                        break;
                }
            }
        });
    }

    /**
     * Handles the header, order buttons, service button and the five views wired in onCreateView.
     * checkLogin runs first for every one, so a logged-out tap opens login and does nothing else;
     * an id with no case does nothing.
     */
    @Override
    public void onClick(View view) {
        if(checkLogin()){
            switch (view.getId()){
                case R.id.fl_mine_info://个人信息
                    startActivity(new Intent(getActivity(), MInfoActivity.class));
                    break;
                case R.id.img_mine_member: //会员
                    startActivity(new Intent(getActivity(), MemberActivity.class));
                    break;
                case R.id.img_mine_shop: //个人店铺
                    startActivity(new Intent(getActivity(), MShopActivity.class));
                    break;
                case R.id.img_mine_shop_apply: //入驻申请
                    String shopApply = getResources().getString(R.string.prompt_shop_apply);
                    // Shows the shop-apply prompt with no cancel or confirm callback.
                    DialogUtils.showPromptDialog((Context) getActivity(), shopApply,
                            (CancelListener) null, (ConfirmListener) null);
                    break;
                case R.id.fl_mine_order: //我的订单
                    // openOrder's index selects the order tab: 0 for all orders, then 1 to 4 for
                    // pay, deliver, receipt and evaluate as in the cases below.
                    openOrder(0);
                    break;
                case R.id.img_order_pay: //待付款
                    openOrder(1);
                    break;
                case R.id.img_order_deliver: //待发货
                    openOrder(2);
                    break;
                case R.id.img_order_receipt: //待收货
                    openOrder(3);
                    break;
                case R.id.img_order_evaluate: //待评价
                    openOrder(4);
                    break;
                case R.id.ll_mine_hdan: //好单
                    startActivity(new Intent(getActivity(), MHDanActivity.class));
                    break;
                case R.id.ll_mine_collect: //收藏
                    startActivity(new Intent(getActivity(), MCollectActivity.class));
                    break;
                case R.id.ll_mine_concerned_shop: //关注的店铺
                    startActivity(new Intent(getActivity(), MShopConcernedActivity.class));
                    break;
                case R.id.ll_mine_bp: //bp余额
                    startActivity(new Intent(getActivity(), MBPActivity.class));
                    break;
                case R.id.img_mine_service: //客服
                    // showLoading runs after the request is started, but the reply is posted to
                    // the main thread later, so handleResponse's hideLoading comes after it.
                    openService();
                    showLoading();
                    break;
            }
        }
    }

    /**
     * Runs each time the fragment becomes visible. refreshUserInfo may start a request, and
     * showDefaultData then resets badges, grid and lists; because the reply is posted to the main
     * thread later, real values from bindMineInfo replace these defaults rather than the reverse.
     */
    @Override
    protected void onVisible() {
        super.onVisible();
        refreshUserInfo();
        showDefaultData();
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
    }

    /**
     * Three states decide the header. Logged in with a user_id fetches the profile from the
     * server. Logged in without one shows portrait and nickname from the AuthInfo held by
     * EventReporter plus a prompt to finish the account, leaving the level label as it was. Logged
     * out shows the default portrait, the not-logged-in texts and the registered-member level
     * style.
     */
    private void refreshUserInfo(){
        if(prefs.getString("is_login", "").equals("logined")){
            if(!StringUtils.isEmpty(prefs.getString("user_id", ""))){
                loadMineInfo();
            } else {
                AuthInfo authInfo = EventReporter.getInstance().getAuthInfo();
                // With no AuthInfo the header keeps whatever it showed before.
                if(authInfo!=null){
                    if(!StringUtils.isEmpty(authInfo.getHeadimg())){
                        // The default portrait shows while loading and if the image fails; an
                        // empty headimg leaves the current image in place.
                        RequestOptions requestOptions = new RequestOptions()
                                .placeholder(R.mipmap.default_portrait)
                                .error(R.mipmap.default_portrait);
                        Glide.with(getHostActivity())
                                .load(authInfo.getHeadimg())
                                .apply(requestOptions)
                                .into(portraitImage);
                    }
                    nicknameText.setText(authInfo.getNickname());
                    parentText.setText("继续完善账户信息");
                }
            }
        }else{
            portraitImage.setImageResource(R.mipmap.default_portrait);
            nicknameText.setText(R.string.login_no);
            parentText.setText(R.string.login_prompt);
            levelText.setText("注册会员");
            levelText.setTextColor(getResources().getColor(R.color.member_register_color));
            levelText.setBackground(getResources().getDrawable(R.drawable.bg_member_register));
        }
    }

    /**
     * 获取个人信息
     * */
    private void loadMineInfo() {
        // Sends user_id and user_token as the request map; prefs that are absent go out as empty
        // strings. The request runs on the io scheduler and the subscriber methods run on the main
        // thread, so they may touch views directly.
        Map<String, String> map = new HashMap<>();
        map.put("user_id", prefs.getString("user_id", ""));
        map.put("token", prefs.getString("user_token", ""));
        RetrofitClient.getInstance().createService(ApiService.class)
                .getUserInfo(map)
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
                        // Transport or parse failures only log and stop the spinner; the defaults
                        // from showDefaultData stay on screen.
                        Log.e("TAG", "e:" + e.toString());
                        refreshLayout.setRefreshing(false);
                    }

                    public void handleResponse(@NonNull BaseResponse response) {
                        // Code "1" is success. Otherwise error codes 10001 and 02000 both show the
                        // server message and open login; any other error code changes nothing but
                        // the spinner.
                        if (response.getCode().equals("1")) {
                            // The data arrives as Gson's generic LinkedTreeMap, so it is written
                            // back to JSON and read again to get a typed MineInfoEntity.
                            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                            final MineInfoEntity mineInfoEntity
                                    = gson.fromJson(gson.toJson((LinkedTreeMap) response.getData()), MineInfoEntity.class);
                            bindMineInfo(mineInfoEntity);
                        } else {
                            if (response.getErrorCode().equals("10001")) {
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(getHostActivity(), LoginActivity.class));
                            }
                            if (response.getErrorCode().equals("02000")) {
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(getHostActivity(), LoginActivity.class));
                            }
                        }
                        // Reached after success and failure replies alike, so the pull-to-refresh
                        // spinner stops after every server reply; onError stops it for failed
                        // requests.
                        refreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * Fills the header, the four order badges and the balance grid from the server profile.
     * getOrder_counts() is read without a null check, so the response must include it.
     */
    private void bindMineInfo(@NonNull MineInfoEntity mineInfoEntity){
        if (!StringUtils.isEmpty(mineInfoEntity.getHeadimg())){
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.mipmap.default_portrait)
                    .error(R.mipmap.default_portrait);
            Glide.with(getHostActivity())
                    .load(mineInfoEntity.getHeadimg())
                    .apply(requestOptions)
                    .into(portraitImage);
        }
        nicknameText.setText(mineInfoEntity.getNickname());
        // has_invite of 1 appends invite_name to the tv_mine_parent label, so an inviter named X
        // reads as that label followed by X; any other value appends "无".
        if(mineInfoEntity.getHas_invite() == 1){
            parentText.setText(getResources().getString(R.string.tv_mine_parent) + mineInfoEntity.getInvite_name());
        }else{
            parentText.setText(getResources().getString(R.string.tv_mine_parent) + "无");
        }

        // The level style comes from the stored user_role, not from the response: role 0 gets the
        // registered-member colour and background, any other role the main colour; the label text
        // is the server's degree in both cases.
        if (prefs.getInt("user_role", 0)==0){//注册会员
            levelText.setText(mineInfoEntity.getDegree());
            levelText.setTextColor(getResources().getColor(R.color.member_register_color));
            levelText.setBackground(getResources().getDrawable(R.drawable.bg_member_register));
        }else{
            levelText.setText(mineInfoEntity.getDegree());
            levelText.setTextColor(getResources().getColor(R.color.main_color));
            levelText.setBackground(getResources().getDrawable(R.drawable.bg_recrou_main_block));
        }
        //待处理订单更新
        if(mineInfoEntity.getOrder_counts().getWaitPay_num()>0){
            // A badge shows only when its count is above zero, with the count as text, so 3 unpaid
            // orders shows "3"; zero or less hides it.
            payPoint.setVisibility(View.VISIBLE);
            payPoint.setText(mineInfoEntity.getOrder_counts().getWaitPay_num()+"");
        }else{
            payPoint.setVisibility(View.GONE);
        }
        if(mineInfoEntity.getOrder_counts().getWaitSend_num()>0){
            deliverPoint.setVisibility(View.VISIBLE);
            deliverPoint.setText(mineInfoEntity.getOrder_counts().getWaitSend_num()+"");
        }else{
            deliverPoint.setVisibility(View.GONE);
        }
        if(mineInfoEntity.getOrder_counts().getWaitSure_num()>0){
            receiptPoint.setVisibility(View.VISIBLE);
            receiptPoint.setText(mineInfoEntity.getOrder_counts().getWaitSure_num()+"");
        }else{
            receiptPoint.setVisibility(View.GONE);
        }
        if(mineInfoEntity.getOrder_counts().getWaitComment_num()>0){
            evaluatePoint.setVisibility(View.VISIBLE);
            evaluatePoint.setText(mineInfoEntity.getOrder_counts().getWaitComment_num()+"");
        }else{
            evaluatePoint.setVisibility(View.GONE);
        }
        // Same six cells, colours and icons as showDefaultData, now with server values;
        // getTotal_t_score feeds the wallet cell that opens ABalanceActivity and getTp_num the
        // score cell that opens MTeamScoreActivity.
        List<MineManageEntity> manageEntities = new ArrayList<>();
        manageEntities.add(new MineManageEntity(R.color.mine_manage_light, R.mipmap.mine_wallet, R.string.tv_mine_bp_t, mineInfoEntity.getTotal_t_score()));
        manageEntities.add(new MineManageEntity(R.color.mine_manage_dark, R.mipmap.mine_bp_mei, R.string.tv_mine_bp_h, mineInfoEntity.getTotal_m_score()));
        manageEntities.add(new MineManageEntity(R.color.mine_manage_light, R.mipmap.mine_bp_xiao, R.string.tv_mine_bp_xiao, mineInfoEntity.getUseable_consume_score()));
        manageEntities.add(new MineManageEntity(R.color.mine_manage_dark, R.mipmap.mine_coupon, R.string.tv_mine_coupon, mineInfoEntity.getUseable_coupon_score()));
        manageEntities.add(new MineManageEntity(R.color.mine_manage_light, R.mipmap.mine_team_award, R.string.tv_mine_team_award, mineInfoEntity.getGold_pool()));
        manageEntities.add(new MineManageEntity(R.color.mine_manage_dark, R.mipmap.mine_score, R.string.tv_mine_score, mineInfoEntity.getTp_num()));
        manageAdapter.setNewData(manageEntities);
    }

    /**
     * Resets the page to its default look: four badges hidden, all six grid values zero, and the
     * fixed shortcut and settings lists. The lists are built only here, so their contents do not
     * depend on the server reply.
     */
    private void showDefaultData(){
        //待处理订单更新
        payPoint.setVisibility(View.GONE);
        deliverPoint.setVisibility(View.GONE);
        receiptPoint.setVisibility(View.GONE);
        evaluatePoint.setVisibility(View.GONE);
        List<MineManageEntity> manageEntities = new ArrayList<>();
        // Placeholders use two decimals for the amount cells and a plain "0" for the coupon cell.
        manageEntities.add(new MineManageEntity(R.color.mine_manage_light, R.mipmap.mine_wallet, R.string.tv_mine_bp_t, "0.00"));
        manageEntities.add(new MineManageEntity(R.color.mine_manage_dark, R.mipmap.mine_bp_mei, R.string.tv_mine_bp_h, "0.00"));
        manageEntities.add(new MineManageEntity(R.color.mine_manage_light, R.mipmap.mine_bp_xiao, R.string.tv_mine_bp_xiao, "0.00"));
        manageEntities.add(new MineManageEntity(R.color.mine_manage_dark, R.mipmap.mine_coupon, R.string.tv_mine_coupon, "0"));
        manageEntities.add(new MineManageEntity(R.color.mine_manage_light, R.mipmap.mine_team_award, R.string.tv_mine_team_award, "0.00"));
        manageEntities.add(new MineManageEntity(R.color.mine_manage_dark, R.mipmap.mine_score, R.string.tv_mine_score, "0.00"));
        manageAdapter.setNewData(manageEntities);

        List<MineManageEntity> listEntities = new ArrayList<>();
        // Two-argument entries hold only an icon and a label; the icon is what listAdapter's click
        // listener switches on.
        listEntities.add(new MineManageEntity(R.mipmap.mine_qrcode, R.string.tv_mine_qrcode));
        listEntities.add(new MineManageEntity(R.mipmap.mine_yiye_order, R.string.tv_mine_yiye_order));
        listEntities.add(new MineManageEntity(R.mipmap.mine_detail, R.string.tv_mine_detail));
        listEntities.add(new MineManageEntity(R.mipmap.mine_group, R.string.tv_mine_group));
        listEntities.add(new MineManageEntity(R.mipmap.mine_active, R.string.tv_mine_consume_active));
        listAdapter.setNewData(listEntities);

        List<MineManageEntity> listEntities2 = new ArrayList<>();
        // The only entry of the second list; its icon is the one case listAdapter2's listener
        // handles.
        listEntities2.add(new MineManageEntity(R.mipmap.mine_list_setting, R.string.title_setting));
        listAdapter2.setNewData(listEntities2);

    }

    /**
     * Passes the tab index as the "index" extra for OrderActivity to read.
     */
    private void openOrder(int index){
        Intent intent = new Intent(getHostActivity(), OrderActivity.class);
        intent.putExtra("index", index);
        startActivity(intent);
    }

    /**
     * 客服
     * */
    private void openService(){
        // Same request pattern as loadMineInfo with type "4" added. Every path through
        // handleResponse and onError ends with hideLoading, which pairs with the showLoading in
        // onClick.
        Map<String, String> map = new HashMap<>();
        map.put("user_id", prefs.getString("user_id", ""));
        map.put("token", prefs.getString("user_token", ""));
        map.put("type", "4");
        RetrofitClient.getInstance().createService(ApiService.class)
                .getCustomService(map)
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
                        // A failed request only logs and hides the loading indicator; no message
                        // is shown to the user.
                        Log.e("TAG", "e:" + e.toString());
                        hideLoading();
                    }

                    public void handleResponse(@NonNull BaseResponse response) {
                        // Code "1" carries the service account id as its data.
                        if(response.getCode().equals("1")){
                            try {
                                // The chat target is the whole value of the id that Gson read as a
                                // Double. The data must be a number, and the catch below covers
                                // only ActivityNotFoundException.
                                String service = String.valueOf(Double.valueOf(response.getData().toString()).longValue());
                                String title = getResources().getString(R.string.tv_service);
                                // Opens a private chat from the host activity with that id as
                                // target and the tv_service string as title; a missing chat
                                // activity is only logged.
                                RongIM.getInstance().startPrivateChat(getHostActivity(), service, title);
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            }
                        }else if(response.getErrorCode().equals("10001")){
                            showToast(response.getErrorMsg());
                            startActivity(new Intent(getHostActivity(), LoginActivity.class));
                        }else if(response.getErrorCode().equals("02000")){
                            showToast(response.getErrorMsg());
                            startActivity(new Intent(getHostActivity(), LoginActivity.class));
                        }else if(response.getErrorCode().equals("20005")){
                            showToast(response.getErrorMsg());
                        }else{
                            showToast(response.getErrorMsg());
                        }
                        hideLoading();
                    }
                });
    }

    //检测是否登录
    private boolean checkLogin(){
        // Returns true only when is_login equals "logined" and a phone number is stored. Otherwise
        // it starts a screen itself and returns false: login with "index" 4 for a logged-out user,
        // or phone binding for a logged-in user without a phone. Callers therefore only need to
        // skip their own action.
        boolean isLogin = false;
        if(!prefs.getString("is_login", "").equals("logined")){
            Intent intent = new Intent(getHostActivity(), LoginActivity.class);
            intent.putExtra("index", 4);
            startActivity(intent);
        }else{
            if (StringUtils.isEmpty(prefs.getString("phone", ""))){
                startActivity(new Intent(getHostActivity(), PhoneBindActivity.class));
            }else{
                isLogin = true;
            }
        }
        return isLogin;
    }
}
