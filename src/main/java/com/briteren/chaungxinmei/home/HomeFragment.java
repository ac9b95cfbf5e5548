/*
 * Builds the home screen: a banner carousel, a grid of category entries, vertical and horizontal
 * strips of pinned goods, and a paged two-column grid of boutique goods. onCreateView sets up the
 * views, then checkLogin starts the first home request. For a logged-in user with a bound phone,
 * it also reports the user's status and fetches the user's role. Each request goes through
 * Retrofit with RxJava: it runs on the io scheduler, and its result arrives on the main thread,
 * where the show methods fill the adapters. pageIndex is shared by pull-to-refresh, which resets
 * it, and load-more, which advances it after each successful page. Login state and credentials
 * come from shared preferences.
 */
package com.briteren.chaungxinmei.home;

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
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.adapter.HomeCategoryAdapter;
import com.briteren.chaungxinmei.adapter.HomeGoodAdapter;
import com.briteren.chaungxinmei.adapter.HomeTopAdapter;
import com.briteren.chaungxinmei.adapter.HomeTopHorAdapter;
import com.briteren.chaungxinmei.api.ApiService;
import com.briteren.chaungxinmei.api.RetrofitClient;
import com.briteren.chaungxinmei.custom.GlideImageLoader;
import com.briteren.chaungxinmei.entity.BannerEntity;
import com.briteren.chaungxinmei.entity.BaseResponse;
import com.briteren.chaungxinmei.entity.GoodEntity;
import com.briteren.chaungxinmei.entity.HomeEntity;
import com.briteren.chaungxinmei.entity.HomeOutEntity;
import com.briteren.chaungxinmei.entity.RoleEntity;
import com.briteren.chaungxinmei.home.detail.GoodDetailActivity;
import com.briteren.chaungxinmei.home.search.SearchActivity;
import com.briteren.chaungxinmei.login.LoginActivity;
import com.briteren.chaungxinmei.login.PhoneBindActivity;
import com.briteren.chaungxinmei.main.BaseFragment;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.mine.jifen.FruitSpreadActivity;
import com.briteren.chaungxinmei.rong.RongBeans;
import com.briteren.chaungxinmei.utils.StringUtils;
import com.briteren.chaungxinmei.utils.dialog.DialogUtils;
import com.briteren.chaungxinmei.utils.dialog.DismissListener;
import com.briteren.chaungxinmei.utils.payment.SignPopup;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;
import com.youth.banner.Banner;

import rx.Subscriber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends BaseFragment implements View.OnClickListener {
    private ImageView searchImage, scanImage;
    private SwipeRefreshLayout refreshLayout;
    private Banner banner;
    private RecyclerView categoryList;
    private LinearLayout topLayout;
    private RecyclerView topList, topHorList, goodList;
    private HomeCategoryAdapter categoryAdapter;
    private HomeTopAdapter topAdapter;
    private HomeTopHorAdapter topHorAdapter;
    private HomeGoodAdapter goodAdapter;

    /**
     * This list is reused across refreshes: showBanners clears and refills it with image URLs
     * before passing it to the banner.
     */
    private List<String> bannerUrls = new ArrayList<>();

    /**
     * A page with fewer boutique goods than this ends paging. The check is in showBoutiqueGoods.
     */
    private static final int LOAD_MORE_THRESHOLD = 3;

    /**
     * Page number sent by the next load-more request. The first load and every refresh ask for
     * page "0", so load-more starts at 1 and moves on only after a successful response.
     */
    private int pageIndex = 1;

    /**
     * Holds the values the methods below read: the login flag, phone, user id, token and last
     * stored role rank.
     */
    private SharedPreferences prefs = PrefsManager.getInstance().getPreferences();

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // onCreateView can run more than once for one fragment instance, while registration lasts
        // until onDestroy. The check keeps EventBus from rejecting a second registration of the
        // same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initViews(view);
        // The requests started here deliver results through the main thread only after this method
        // returns, so setListeners has already attached the listeners by the time any data
        // arrives.
        checkLogin();
        setListeners();
        return view;
    }

    private void initViews(View view) {
        searchImage = (ImageView) view.findViewById(R.id.img_home_search);
        scanImage = (ImageView) view.findViewById(R.id.img_home_scan);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl_home);

        banner = (Banner) view.findViewById(R.id.banner_home);

        categoryList = (RecyclerView) view.findViewById(R.id.rv_home_category);
        categoryList.setNestedScrollingEnabled(false);
        // Four category entries per row.
        categoryList.setLayoutManager(new GridLayoutManager(getHostActivity(), 4));
        categoryAdapter = new HomeCategoryAdapter();
        categoryList.setAdapter(categoryAdapter);

        topLayout = (LinearLayout) view.findViewById(R.id.ll_home_top);
        topList = (RecyclerView) view.findViewById(R.id.rv_home_top);
        topList.setNestedScrollingEnabled(false);
        topList.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        topAdapter = new HomeTopAdapter();
        topList.setAdapter(topAdapter);
        topHorList = (RecyclerView) view.findViewById(R.id.rv_home_top_hor);
        topHorList.setNestedScrollingEnabled(false);
        // The pinned goods in this second strip scroll sideways.
        LinearLayoutManager manager = new LinearLayoutManager(getHostActivity());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        topHorList.setLayoutManager(manager);
        topHorAdapter = new HomeTopHorAdapter();
        topHorList.setAdapter(topHorAdapter);

        goodList = (RecyclerView) view.findViewById(R.id.rv_home);
        goodList.setNestedScrollingEnabled(false);
        // Boutique goods are shown in two columns.
        goodList.setLayoutManager(new GridLayoutManager(getHostActivity(), 2));
        goodAdapter = new HomeGoodAdapter();
        goodList.setAdapter(goodAdapter);
    }

    /**
     * Only a stored "logined" flag counts as logged in. A logged-in user without a phone is sent
     * to PhoneBindActivity and skips the status and role requests. The home data loads in every
     * case, logged in or not.
     */
    private void checkLogin() {
        if (prefs.getString("is_login", "").equals("logined")) {
            if (StringUtils.isEmpty(prefs.getString("phone", ""))) {
                startActivity(new Intent(getHostActivity(), PhoneBindActivity.class));
            } else {
                reportUserStatus();
                fetchUserRole();
            }
        }
        loadHomeData();
    }

    private void setListeners() {
        searchImage.setOnClickListener(this);
        scanImage.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh refetches the first page, so the next load-more must ask for page 1
                // again. Load-more stays disabled until loadHomeData's callbacks turn it back on,
                // so a page append cannot run alongside the refresh.
                pageIndex = 1;
                goodAdapter.setEnableLoadMore(false);
                loadHomeData();
            }
        });
        goodAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadMoreData();
            }
        });

        categoryAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // This relies on showOuterEntries, which puts the mall entry at index 0 and the
                // sign-in entry at the last index. Every entry in between comes from the server
                // and opens its outer URL in HomeOuterDetailActivity.
                if (position == 0) {
                    //易业商城
                    startActivity(new Intent(getHostActivity(), YiYeActivity.class));
                } else if (position == categoryAdapter.getData().size() - 1) {
                    if (prefs.getString("is_login", "").equals("logined")) {
                        if (StringUtils.isEmpty(prefs.getString("phone", ""))) {
                            startActivity(new Intent(getHostActivity(), PhoneBindActivity.class));
                        } else {
                            // Both signIn callbacks hide the loading indicator shown next.
                            signIn(view);
                            showLoading();
                        }
                    } else {
                        startActivity(new Intent(getHostActivity(), LoginActivity.class));
                    }
                } else {
                    Intent intent = new Intent(getHostActivity(), HomeOuterDetailActivity.class);
                    intent.putExtra("title", categoryAdapter.getItem(position).getOuter_title());
                    intent.putExtra("target", categoryAdapter.getItem(position).getOuter_url());
                    startActivity(intent);
                }
            }
        });
        topAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(getHostActivity(), GoodDetailActivity.class);
                intent.putExtra("id", topAdapter.getItem(position).getP_id());
                startActivity(intent);
            }
        });
        topHorAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(getHostActivity(), GoodDetailActivity.class);
                intent.putExtra("id", topHorAdapter.getItem(position).getP_id());
                startActivity(intent);
            }
        });
        goodAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(getHostActivity(), GoodDetailActivity.class);
                intent.putExtra("id", goodAdapter.getItem(position).getP_id());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_home_search:
                // Opens the search screen with source "single".
                Intent intent = new Intent(getHostActivity(), SearchActivity.class);
                intent.putExtra("source", "single");
                startActivity(intent);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPartnerPerfectEvent(RongBeans.ToggleState event) {
        // Events arrive on the main thread. An active toggle dismisses the dialog DialogUtils
        // currently tracks, if it is showing; an inactive one does nothing.
        if (event.isActive()) {
            if (DialogUtils.mCurrentDialog != null && DialogUtils.mCurrentDialog.isShowing()) {
                DialogUtils.mCurrentDialog.dismiss();
            }
        }
    }

    /**
     * 首页加载数据
     */
    private void loadHomeData() {
        // Always asks for page "0", the first page of boutique goods along with every other
        // section.
        RetrofitClient.getInstance().createService(ApiService.class)
                .getHome("0")
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse<HomeEntity>>() {
                    @Override
                    public void onNext(BaseResponse<HomeEntity> baseResponse) {
                        // Only code "1" updates the sections; any other code keeps the current
                        // content. In every case, including onError, the spinner stops and
                        // load-more is turned back on after the refresh turned it off.
                        if (baseResponse.getCode().equals("1")) {
                            showBanners(baseResponse.getData().getCarousel());
                            showOuterEntries(baseResponse.getData().getOuter());
                            showTopGoods(baseResponse.getData().getUpright(),
                                    baseResponse.getData().getTransverse());
                            // true marks a refresh, so the boutique list is replaced rather than
                            // appended.
                            showBoutiqueGoods(true,
                                    baseResponse.getData(),
                                    baseResponse.getData().getBoutique());
                        }
                        refreshLayout.setRefreshing(false);
                        goodAdapter.setEnableLoadMore(true);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e:" + e.toString());
                        refreshLayout.setRefreshing(false);
                        goodAdapter.setEnableLoadMore(true);
                    }
                });
    }

    /**
     * 加载更多
     */
    private void loadMoreData() {
        // Sends the current pageIndex, which is incremented only on success, so a failed page is
        // retried with the same number. Example: after a refresh pageIndex is 1; a successful
        // append makes it 2, while a failure leaves it at 1 for the retry.
        RetrofitClient.getInstance().createService(ApiService.class)
                .getHome("" + pageIndex)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse<HomeEntity>>() {
                    @Override
                    public void onNext(BaseResponse<HomeEntity> baseResponse) {
                        if (baseResponse.getCode().equals("1")) {
                            pageIndex++;
                            showBoutiqueGoods(false,
                                    baseResponse.getData(),
                                    baseResponse.getData().getBoutique());
                        } else {
                            // A non-"1" code is handled like a network error, putting the adapter
                            // into its failed load-more state.
                            goodAdapter.loadMoreFail();
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        goodAdapter.loadMoreFail();
                    }
                });
    }

    /**
     * The URL list follows the order of banners, so a banner position matches an index in banners,
     * which BannerClickListener uses to find the clicked entry.
     */
    private void showBanners(List<BannerEntity> banners) {
        bannerUrls.clear();
        for (int i = 0; i < banners.size(); i++) {
            bannerUrls.add(banners.get(i).getImg());
        }
        banner.setImages(bannerUrls)
                .setImageLoader(new GlideImageLoader())
                .setOnBannerListener(new BannerClickListener(banners))
                .start();
        banner.setIndicatorGravity(6);
    }

    /**
     * 首页分类入口
     */
    private void showOuterEntries(List<HomeOutEntity> entries) {
        //增加【易业商城】
        entries.add(0, new HomeOutEntity("易业商城",
                R.mipmap.home_cat_yiye, ""));
        //增加【签到】
        entries.add(entries.size(), new HomeOutEntity("签到",
                R.mipmap.home_cat_sign, ""));
        // The list now holds the mall entry at index 0 and the sign-in entry last. A server list
        // of 3 becomes 5 with sign-in at index 4, which is the index the category click listener
        // checks.
        categoryAdapter.setNewData(entries);
    }

    /**
     * 竖向与横向的置顶商品
     */
    private void showTopGoods(List<GoodEntity> upright, List<GoodEntity> transverse) {
        // The pinned section hides only when both lists are empty. If one list has items, the
        // section stays visible and the other list is shown empty.
        if (upright.size() == 0 && transverse.size() == 0) {
            topLayout.setVisibility(View.GONE);
        } else {
            topLayout.setVisibility(View.VISIBLE);
        }
        if (upright.size() > 0) {
            for (int i = 0; i < upright.size(); i++) {
                // Each item is stamped with its index, so three items get 0, 1 and 2.
                upright.get(i).setPosition(i);
            }
            topAdapter.setNewData(upright);
        } else {
            // An empty list clears the adapter's existing data in place instead of calling
            // setNewData, then redraws.
            topAdapter.getData().clear();
            topAdapter.notifyDataSetChanged();
        }
        if (transverse.size() > 0) {
            for (int i = 0; i < transverse.size(); i++) {
                transverse.get(i).setPosition(i);
                // Horizontal items also carry the list size. With 4 items, each holds a position
                // from 0 to 3 and a total of 4.
                transverse.get(i).setTotalNum(transverse.size());
            }
            topHorAdapter.setNewData(transverse);
        } else {
            topHorAdapter.getData().clear();
            topHorAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 精品
     *
     * @param type   是否刷新数据
     * @param target 首页最外层数据，需要它的showsale属性
     * @param goods  当前展示的精品商品
     */
    private void showBoutiqueGoods(boolean type,
                                   HomeEntity target,
                                   List<GoodEntity> goods) {
        // Before reaching the adapter, every good is marked type "2" and given the showsale flag
        // of the enclosing HomeEntity.
        for (int i = 0; i < goods.size(); i++) {
            goods.get(i).setP_type("2");
            goods.get(i).setShow_sale(target.getShowsale());
        }
        // On a refresh the page replaces the adapter data, or clears it when empty. On an append,
        // an empty page adds nothing.
        if (type) {
            if (goods.size() > 0) {
                goodAdapter.setNewData(goods);
            } else {
                goodAdapter.getData().clear();
                goodAdapter.notifyDataSetChanged();
            }
        } else {
            if (goods.size() > 0) {
                goodAdapter.addData(goods);
            }
        }
        // Example: a page of 2 goods is below the threshold of 3, so paging ends and load-more
        // stops firing. A page of 3 or more completes the current load, and scrolling can request
        // the next page. On a refresh, type is passed as the adapter's flag for the end-of-list
        // footer.
        if (goods.size() < LOAD_MORE_THRESHOLD) {
            goodAdapter.loadMoreEnd(type);
        } else {
            goodAdapter.loadMoreComplete();
        }
    }

    private void reportUserStatus() {
        // Sends the stored user id and token. The response body goes unused, and only errors are
        // logged.
        Map<String, String> params = new HashMap<>();
        params.put("user_id", prefs.getString("user_id", ""));
        params.put("token", prefs.getString("user_token", ""));
        RetrofitClient.getInstance().createService(ApiService.class)
                .dailyTransaction(params)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        if (baseResponse.getCode().equals("1")) {

                        }
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e:" + e.toString());
                    }
                });
    }

    /**
     * 获取用户角色信息
     */
    private void fetchUserRole() {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", prefs.getString("user_id", ""));
        params.put("token", prefs.getString("user_token", ""));
        RetrofitClient.getInstance().createService(ApiService.class)
                .checkRole(params)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        if (baseResponse.getCode().equals("1")) {
                            int currentRole = prefs.getInt("user_role", 0);
                            // getData is untyped, so Gson delivers it as a LinkedTreeMap.
                            // Serializing the map back to JSON and parsing that into RoleEntity
                            // turns it into a typed object.
                            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                            RoleEntity roleEntity = gson.fromJson(gson.toJson((LinkedTreeMap) baseResponse.getData()),
                                    RoleEntity.class);
                            // The spread dialog shows for rank 2 or higher when the rank rose
                            // above the stored one or hasSaved is 0. Example: stored 2 and new 3
                            // shows it; stored 3 and new 3 with hasSaved 1 does not; rank 1 never
                            // does.
                            if (roleEntity.getRoleRank() >= 2) {
                                if (roleEntity.getRoleRank() > currentRole || roleEntity.getHasSaved() == 0) {
                                    DialogUtils.showSpreadDialog(getHostActivity(),
                                            roleEntity.getRoleRank() + "",
                                            roleEntity.getHasSaved() + "");
                                }
                            }
                            // The stored rank is overwritten on every successful response, so the
                            // next check compares against this value. With the default of 0, the
                            // first fetch treats any rank of 2 or more as a rise.
                            prefs.edit().putInt("user_role", roleEntity.getRoleRank()).apply();
                        } else {
                            // Only error codes "10001" and "02000" show a prompt, and dismissing
                            // it opens LoginActivity. Other failing codes are dropped without
                            // notice.
                            if (baseResponse.getErrorCode().equals("10001")
                                    || baseResponse.getErrorCode().equals("02000")) {
                                DialogUtils.showPromptWithDismiss(getHostActivity(),
                                        "登录已过期，请重新登录", null,
                                        new DismissListener() {
                                            @Override
                                            public void onDismiss() {
                                                startActivity(new Intent(getHostActivity(), LoginActivity.class));
                                            }
                                        });
                            }
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e:" + e.toString());
                    }
                });
    }


    /**
     * 签到
     */
    private void signIn(View view) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", prefs.getString("user_id", ""));
        params.put("token", prefs.getString("user_token", ""));
        RetrofitClient.getInstance().createService(ApiService.class)
                .signIn(params)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        if (baseResponse.getCode().equals("1")) {
                            // The success payload is read as a map. Its "consume_score" value is
                            // shown in a popup anchored at the clicked category view, then a
                            // balance event tells other subscribers to refresh.
                            LinkedTreeMap map = (LinkedTreeMap) baseResponse.getData();
                            SignPopup.getInstance()
                                    .withActivity(getHostActivity(), map.get("consume_score").toString())
                                    .showAtCenter(view);
                            //通知刷新余额
                            EventBus.getDefault().post(new RongBeans.StringPairFlagBean("balance", true));
                        } else {
                            // "10001" and "02000" both toast the server message and open
                            // LoginActivity, "20004" only toasts, and any other code shows
                            // nothing.
                            if (baseResponse.getErrorCode().equals("10001")) {
                                showToast(baseResponse.getErrorMsg());
                                startActivity(new Intent(getHostActivity(), LoginActivity.class));
                            }
                            if (baseResponse.getErrorCode().equals("02000")) {
                                showToast(baseResponse.getErrorMsg());
                                startActivity(new Intent(getHostActivity(), LoginActivity.class));
                            }
                            if (baseResponse.getErrorCode().equals("20004")) {
                                showToast(baseResponse.getErrorMsg());
                            }
                        }
                        // Runs for every response code, pairing with the showLoading call that
                        // follows signIn in the click listener.
                        hideLoading();
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "sign-e:" + e.toString());
                        hideLoading();
                    }
                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreateView; the check skips unregistering when EventBus
        // no longer holds this fragment.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Maps a clicked banner position to the BannerEntity at the same index in the list the banner
     * was built from.
     */
    private class BannerClickListener implements com.youth.banner.listener.OnBannerListener {
        List<BannerEntity> bannerList;

        public BannerClickListener(List<BannerEntity> banners) {
            bannerList = banners;
        }

        @Override
        public void OnBannerClick(int position) {
            // "goods" opens the detail page with itemid as the good id. "link" opens
            // HomeOuterDetailActivity with itemid as the target. "fruit_game" applies the same
            // login and phone checks as sign-in before opening FruitSpreadActivity. Any other type
            // does nothing.
            if (bannerList.get(position).getType().equals("goods")) {
                Intent intent = new Intent(getHostActivity(), GoodDetailActivity.class);
                intent.putExtra("id", bannerList.get(position).getItemid());
                startActivity(intent);
            } else if (bannerList.get(position).getType().equals("link")) {
                Intent intent = new Intent(getHostActivity(), HomeOuterDetailActivity.class);
                intent.putExtra("title", "详情");
                intent.putExtra("target", bannerList.get(position).getItemid());
                startActivity(intent);
            } else if (bannerList.get(position).getType().equals("fruit_game")) {
                if (prefs.getString("is_login", "").equals("logined")) {
                    if (StringUtils.isEmpty(prefs.getString("phone", ""))) {
                        startActivity(new Intent(getHostActivity(), PhoneBindActivity.class));
                    } else {
                        Intent intent = new Intent(getHostActivity(), FruitSpreadActivity.class);
                        startActivity(intent);
                    }
                } else {
                    startActivity(new Intent(getHostActivity(), LoginActivity.class));
                }
            }
        }
    }
}
