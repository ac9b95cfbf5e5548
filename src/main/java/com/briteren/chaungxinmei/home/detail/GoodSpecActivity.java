/*
 * Shows a product's parameters as a list of name and value rows. initView sets up the RecyclerView
 * with its divider and GoodSpecAdapter. initData requests the parameters for the intent's "id"
 * extra and shows a loading indicator. On success, showSpecs turns each entry of the returned map
 * into one GoodSpecEntity row, and the cancel area closes the screen.
 */
package com.briteren.chaungxinmei.home.detail;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.adapter.GoodSpecAdapter;
import com.briteren.chaungxinmei.api.ApiService;
import com.briteren.chaungxinmei.api.RetrofitClient;
import com.briteren.chaungxinmei.entity.BaseResponse;
import com.briteren.chaungxinmei.entity.GoodSpecEntity;
import com.briteren.chaungxinmei.main.BaseActivity;
import com.briteren.chaungxinmei.utils.decoration.DividerDecoration;
import com.google.gson.internal.LinkedTreeMap;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/****
 *   商品规格参数页面
 *
 */
public class GoodSpecActivity extends BaseActivity{

    private FrameLayout cancelLayout;
    private RecyclerView specList;

    private GoodSpecAdapter adapter;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_good_spec_param);
        cancelLayout = (FrameLayout) findViewById(R.id.fl_good_cancel);
        specList = (RecyclerView) findViewById(R.id.rv_good_spec);

        specList.setLayoutManager(new LinearLayoutManager(this));
        // Thin gray divider between rows, inset by the same margin on both sides.
        specList.addItemDecoration(new DividerDecoration.DividerBuilder(this)
                .color(getResources().getColor(R.color.grayF0))
                .sizeResId(R.dimen.list_divider_1)
                .marginResId(R.dimen.list_divider_15,R.dimen.list_divider_15)
                .build());
        adapter = new GoodSpecAdapter();
        specList.setAdapter(adapter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        loadSpec();
        // Hidden again in both onError and handleResponse of loadSpec.
        showLoading();
    }

    @Override
    protected void bindListeners() {
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void loadSpec(){
        RetrofitClient.getInstance().createService(ApiService.class).getProductParameters(getIntent().getStringExtra("id"))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e:" + e.toString());
                        showToast("网络异常，请稍后重试");
                        hideLoading();
                    }

                    @Override
                    public void onNext(Object response) {
                        handleResponse((BaseResponse) response);
                    }

                    public void handleResponse(BaseResponse response){
                        // Gson turns an untyped JSON object into a LinkedTreeMap, which is why the
                        // data is cast to one here; error "30001" shows the message and closes the
                        // screen.
                        if (response.getCode().equals("1")){
                            showSpecs((LinkedTreeMap<String,String>) response.getData());
                        }else if (response.getErrorCode().equals("30001")){
                            showToast(response.getErrorMsg());
                            finish();
                        }
                        hideLoading();
                    }
                });
    }

    /**
     * LinkedTreeMap keeps insertion order, so rows appear in the order the keys came in the JSON,
     * one GoodSpecEntity per key with its value.
     */
    private void showSpecs(LinkedTreeMap<String,String> response){
        List<GoodSpecEntity> list = new ArrayList<>();
        Set<Map.Entry<String,String>> entries = response.entrySet();
        for (Map.Entry<String,String> entry : entries){
            GoodSpecEntity entity = new GoodSpecEntity(entry.getKey().toString(),entry.getValue().toString());
            list.add(entity);
        }
        // Hands the finished row list to the adapter in one call, after the whole map has been
        // converted.
        adapter.setNewData(list);
    }


}
