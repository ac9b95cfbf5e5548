/*
 * A common base for screens: a fixed chain of empty hooks run in onCreate, toast helpers, a
 * loading dialog created on first use, and EventBus registration kept in step with the lifecycle.
 * Subclasses override only the hooks they need. Both names of each similar pair run, so an
 * override under either name is called. resumeWithNewVoucher connects an upload client to a fresh
 * credential request.
 */
package com.briteren.chaungxinmei.main;

import android.os.Bundle;
import android.util.Log;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.alibaba.sdk.android.vod.upload.VODUploadClient;
import com.briteren.chaungxinmei.api.ApiService;
import com.briteren.chaungxinmei.api.RetrofitClient;
import com.briteren.chaungxinmei.custom.LoadingDialog;
import com.briteren.chaungxinmei.entity.BaseResponse;
import com.briteren.chaungxinmei.entity.PictureVoucherEntity;

import java.lang.reflect.Method;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Base of every screen: onCreate runs the hooks in order (the view hooks call setContentView),
 * then registers the screen on EventBus when it has @Subscribe methods.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Created by the first showLoading and reused after that, so each screen has at most one
     * dialog.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view hooks run first so initData and the listener hooks can find views; each hook
        // runs once per onCreate, including after recreation with a non-null savedInstanceState.
        initView(savedInstanceState);
        initViews(savedInstanceState);
        initData(savedInstanceState);
        bindListeners();
        initListener();
        initListeners();
        // Registration comes after every hook so events reach a screen whose views exist; the
        // isRegistered check keeps EventBus from throwing on a second register.
        if (hasSubscriber() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private boolean hasSubscriber() {
        // getMethods returns only public methods, inherited ones included, so a non-public
        // @Subscribe method does not cause registration.
        for (Method method : getClass().getMethods()) {
            if (method.isAnnotationPresent(Subscribe.class)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Empty by default; a screen calls setContentView here or in initViews.
     */
    protected void initView(Bundle savedInstanceState) {
    }

    protected void initViews(Bundle savedInstanceState) {
    }

    protected void initData(Bundle savedInstanceState) {
    }

    protected void bindListeners() {
    }

    protected void initListener() {
    }

    protected void initListeners() {
    }

    protected void showToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
    }

    protected void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    protected void showLoading() {
        // A finishing screen gets no dialog, so no new window is attached to a screen that is
        // going away.
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
        }
        // Repeated calls while the dialog shows do nothing, so overlapping loads share one dialog
        // and a single hideLoading closes it for all of them.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    protected void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissed before destruction so the dialog's window is not left attached to a destroyed
        // activity.
        hideLoading();
        // Mirrors the conditional register in onCreate: unregister only screens that were
        // registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    /**
     * For an upload whose token expired: fetches a new voucher, hands it to onVoucher and resumes
     * the uploader with its credentials. A failed request hides the loading view.
     */
    protected void resumeWithNewVoucher(final VODUploadClient uploader,
                                        final Action1<PictureVoucherEntity> onVoucher) {
        // The request runs on an IO thread and its answer arrives on the main thread, where
        // hideLoading and the uploader callbacks are called.
        RetrofitClient.getInstance()
                .createService(ApiService.class)
                .assumeRole()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse<PictureVoucherEntity>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the upload stays paused and only the loading view closes.
                        Log.e("TAG", "e:" + e.toString());
                        hideLoading();
                    }

                    @Override
                    public void onNext(BaseResponse<PictureVoucherEntity> response) {
                        // Success means code "1" with non-null data; any other code or null data
                        // is handled like a failure. The code is expected to be non-null.
                        if (response.getCode().equals("1") && response.getData() != null) {
                            PictureVoucherEntity voucher = response.getData();
                            // onVoucher runs before the resume, so the caller can store the new
                            // credentials before the uploader continues.
                            onVoucher.call(voucher);
                            // Resumes the paused upload with the key id, secret, security token
                            // and expiration of the fresh voucher.
                            uploader.resumeWithToken(voucher.getAccessKeyId(), voucher.getAccessKeySecret(), voucher.getSecurityToken(), voucher.getExpiration());
                        } else {
                            hideLoading();
                        }
                    }
                });
    }
}
