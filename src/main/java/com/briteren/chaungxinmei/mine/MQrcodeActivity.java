/*
 * Shows a QR code for the user's share link and lets it be shared as an image. initData requests
 * the URL with user_id and token from prefs; on a "1" code the URL is drawn into qrImage by
 * QrCodeGenerator and also rendered into a separate bitmap kept for sharing. The share button in
 * the title bar does nothing until that bitmap exists. The request's subscription is kept so
 * onDestroy can unsubscribe and stop a late response from reaching the views.
 */
package com.briteren.chaungxinmei.mine;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.api.ApiService;
import com.briteren.chaungxinmei.api.RetrofitClient;
import com.briteren.chaungxinmei.entity.BaseResponse;
import com.briteren.chaungxinmei.login.LoginActivity;
import com.briteren.chaungxinmei.main.BaseActivity;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.main.TitleBarHolder;
import com.briteren.chaungxinmei.utils.DensityUtils;
import com.briteren.chaungxinmei.utils.QrCodeBitmapUtils;
import com.briteren.chaungxinmei.utils.QrCodeGenerator;
import com.google.gson.internal.LinkedTreeMap;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class MQrcodeActivity extends BaseActivity {
    
    private TitleBarHolder titleBar;
    
    private ImageView qrImage;
    
    /**
     * Null until the URL loads; it also acts as the flag that enables sharing.
     */
    private Bitmap qrBitmap;
    
    /**
     * Held only so onDestroy can cancel the pending share-URL request.
     */
    private Subscription shareSubscription;
    
    private SharedPreferences prefs = PrefsManager.getInstance().getPreferences();
    
    @Override
    protected void onDestroy () {
        // Unsubscribing means a response arriving after this point never runs its handler on a
        // destroyed screen.
        if (shareSubscription != null) {
            shareSubscription.unsubscribe();
        }
        super.onDestroy();
    }
    
    @Override
    protected void initView (Bundle savedInstanceState) {
        setContentView(R.layout.activity_mine_qrcode);
        titleBar = new TitleBarHolder(getWindow().getDecorView());
        qrImage = (ImageView) findViewById(R.id.img_mine_qrcode);
    }
    
    @Override
    protected void initData (Bundle savedInstanceState) {
        titleBar.titleText.setText(R.string.title_qrcode_gather);
        // The right-hand title text serves as the share button.
        titleBar.rightText.setText(R.string.tv_share);
        titleBar.rightText.setVisibility(View.VISIBLE);
        // Fetches the share URL that the QR code encodes.
        loadShareUrl();
    }
    
    @Override
    protected void bindListeners () {
        titleBar.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                finish();
            }
        });
        titleBar.rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                // A tap before the URL arrives, or after the request failed, is ignored.
                if (qrBitmap != null) {
                    UMImage image = new UMImage(MQrcodeActivity.this, qrBitmap);
                    // Opens the share board limited to the four listed platforms, with outcomes
                    // reported to shareListener.
                    new ShareAction(MQrcodeActivity.this)
                            .withMedia(image)
                            .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                            .setCallback(shareListener).open();
                }
            }
        });
    }
    
    /**
     * Each outcome only shows a toast; onStart does nothing.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart (SHARE_MEDIA platform) {
        
        }
        
        @Override
        public void onResult (SHARE_MEDIA platform) {
            showToast(R.string.tv_share_success);
        }
        
        @Override
        public void onError (SHARE_MEDIA platform, Throwable t) {
            showToast(R.string.tv_share_fail);
        }
        
        @Override
        public void onCancel (SHARE_MEDIA platform) {
            showToast(R.string.tv_share_cancel);
        }
    };
    
    /**
     * shareSubscription is assigned here so onDestroy can cancel it.
     */
    private void loadShareUrl () {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", prefs.getString("user_id", ""));
        map.put("token", prefs.getString("user_token", ""));
        shareSubscription = RetrofitClient.getInstance()
                .createService(ApiService.class)
                .getShareUrl(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext (Object o) {
                        handleResponse((BaseResponse) o);
                    }
        
                    @Override
                    public void onCompleted () {
            
                    }
        
                    @Override
                    public void onError (Throwable e) {
                        Log.e("TAG", "e:" + e.toString());
                        hideLoading();
                    }
        
                    @SuppressWarnings("unchecked")
                    public void handleResponse (BaseResponse response) {
                        if (response.getCode().equals("1")) {
                            // The data is a generic LinkedTreeMap; its "url" entry is the text the
                            // QR code encodes.
                            String hrefUrl = (String) ((LinkedTreeMap) response.getData()).get("url");
                            new QrCodeGenerator(qrImage).showQrCode(hrefUrl);
                            // The shared bitmap is built on its own from 600 converted by
                            // DensityUtils.dpToPx, so its size does not depend on qrImage.
                            qrBitmap = QrCodeBitmapUtils.createQrBitmapWithSize(hrefUrl, DensityUtils.dpToPx(MQrcodeActivity.this, 600.0F));
                        } else {
                            /* 明确错误提示返回登录 */
                            if (response.getErrorCode().equals("10001")) {
                                // Codes "10001" and "02000" show the server message and open
                                // LoginActivity; any other error code leaves the image empty and
                                // sharing off.
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(MQrcodeActivity.this, LoginActivity.class));
                            }
                            if (response.getErrorCode().equals("02000")) {
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(MQrcodeActivity.this, LoginActivity.class));
                            }
                        }
                        hideLoading();
                    }
                });
    }
    
}
