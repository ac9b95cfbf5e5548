/*
 * Shows a group's portrait and replaces it: the user picks an image from the camera or the album,
 * crops it to a square, uploads it to object storage, and the server is then told the uploaded
 * key. initData shows the current portrait URL and at once requests an upload voucher;
 * applyUploadVoucher initialises the upload client with its credentials, and the set button does
 * nothing until a voucher with an endpoint and a bucket has arrived. Picking passes through a
 * camera-permission check, PortraitSourcePopup and PhotoUtils, and results return through
 * onActivityResult to startCrop and then to the crop branch, which stores the local path and
 * reveals the delete and set controls. A successful upload calls submitPortrait, and its success
 * posts an EventBus event and closes the screen.
 */
package com.briteren.chaungxinmei.message;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alibaba.sdk.android.vod.upload.VODUploadClient;
import com.bumptech.glide.Glide;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.api.ApiService;
import com.briteren.chaungxinmei.api.RetrofitClient;
import com.briteren.chaungxinmei.entity.BaseResponse;
import com.briteren.chaungxinmei.entity.PictureVoucherEntity;
import com.briteren.chaungxinmei.login.LoginActivity;
import com.briteren.chaungxinmei.main.BaseActivity;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.main.TitleBarHolder;
import com.briteren.chaungxinmei.rong.RongBeans;
import com.briteren.chaungxinmei.utils.StringUtils;
import com.briteren.chaungxinmei.utils.dialog.ConfirmListener;
import com.briteren.chaungxinmei.utils.dialog.DialogUtils;
import com.briteren.chaungxinmei.utils.imgbrowser.ImageBrowserActivity;
import com.briteren.chaungxinmei.utils.payment.PortraitSourcePopup;
import com.briteren.chaungxinmei.utils.payment.SelectListener;
import com.briteren.chaungxinmei.utils.PhotoUtils;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import rx.Subscriber;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class GroupPortraitActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Intent extra keys for the group id, sent as gc_id, and the current portrait URL, which is
     * shown first and restored on delete.
     */
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_PORTRAIT = "portrait";
    private TitleBarHolder titleBar;
    private ImageView portraitView;
    private ImageView deleteButton;
    private ImageView showButton;
    private FrameLayout settingLayout;
    private Button setButton;

    /**
     * Remembers the clicked view while the camera permission is requested, so the source popup can
     * anchor to it once permission is granted.
     */
    private View pendingView;

    /**
     * Null until handleVoucherResponse succeeds; it supplies the endpoint and bucket checked
     * before each upload and is replaced when the upload token expires.
     */
    private PictureVoucherEntity voucher;
    /**
     * Empty means no cropped image is pending; it decides what the preview opens and which file is
     * uploaded.
     */
    private String localPortraitPath  = "";
    private String portraitUrl;
    private VODUploadClient uploader;
    /**
     * Built anew on each set click; the storage object name is "data/" plus this key, while the
     * server receives the key alone as gc_pic.
     */
    private String objectKey;
    private String groupId;
    private SharedPreferences preferences = PrefsManager.getInstance().getPreferences();
    private Intent intent;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_group_portrait);
        intent = getIntent();
        // The upload client exists from initView on but cannot upload until applyUploadVoucher has
        // initialised it with credentials.
        uploader = new com.alibaba.sdk.android.vod.upload.VODUploadClientImpl(getApplicationContext());
        titleBar = new TitleBarHolder(getWindow().getDecorView());
        portraitView = (ImageView) findViewById(R.id.img_group_portrait);
        deleteButton = (ImageView) findViewById(R.id.img_group_portrait_delete);
        showButton = (ImageView) findViewById(R.id.img_group_portrait_show);
        settingLayout = (FrameLayout) findViewById(R.id.fl_group_portrait_set);
        setButton = (Button) findViewById(R.id.btn_group_portrait_set);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar.titleText.setText(R.string.tv_group_portrait);
        if (intent != null) {
            groupId = intent.getStringExtra(EXTRA_ID);
            portraitUrl = intent.getStringExtra(EXTRA_PORTRAIT);
            Glide.with(GroupPortraitActivity.this).load(portraitUrl).into(portraitView);
            Glide.with(GroupPortraitActivity.this).load(portraitUrl).into(showButton);
        }
        requestUploadVoucher();
        showLoading();
    }

    @Override
    protected void bindListeners() {
        titleBar.backLayout.setOnClickListener(this);
        portraitView.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        showButton.setOnClickListener(this);
        setButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fl_back:
                finish();
                break;

            case R.id.img_group_portrait:
                // Without camera permission the request is made and the clicked view is saved;
                // onRequestPermissionsResult with the same code 0x100 opens the popup later.
                if (ContextCompat.checkSelfPermission(GroupPortraitActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(GroupPortraitActivity.this, new String[]{Manifest.permission.CAMERA}, 0x100);
                    pendingView = view;
                } else {
                    showPhotoSourceDialog(view);
                }
                break;

            // Discards the cropped image: the path is cleared, both images go back to the original
            // URL, and the delete and set controls are hidden again.
            case R.id.img_group_portrait_delete:
                localPortraitPath = "";
                Glide.with(GroupPortraitActivity.this).load(portraitUrl).into(portraitView);
                Glide.with(GroupPortraitActivity.this).load(portraitUrl).into(showButton);
                deleteButton.setVisibility(View.GONE);
                settingLayout.setVisibility(View.GONE);
                break;

            case R.id.img_group_portrait_show:
                ArrayList<String> pics = new ArrayList<>();
                // With no cropped image the browser opens the remote URL marked "network";
                // otherwise it opens the local crop path marked "local".
                if (StringUtils.isEmpty(localPortraitPath)) {
                    pics.add(portraitUrl);
                    openImageBrowser(pics, "network");
                }else {
                    pics.add(localPortraitPath);
                    openImageBrowser(pics, "local");
                }
                break;

            case R.id.btn_group_portrait_set:
                // Each check must pass, otherwise the click does nothing and shows no loading
                // indicator.
                if (uploader != null && voucher != null && !TextUtils.isEmpty(voucher.getEndPoint()) && !TextUtils.isEmpty(voucher.getBucket())) {
                    uploader.clearFiles();
                    // The key joins the current time in milliseconds with a whole number from 0 to
                    // 99, so a time of 1000 and a random 7 give "appImage/10007.jpg".
                    objectKey = "appImage/" + System.currentTimeMillis() + (int)(Math.random() * 100) + ".jpg";
                    // Earlier files are cleared first, so only the newest crop is queued for this
                    // upload.
                    uploader.addFile(localPortraitPath, voucher.getEndPoint(), voucher.getBucket(), "data/" +objectKey);
                    uploader.start();
                    showLoading();
                }
                break;
        }
    }

    /**
     * The browser opens at position 0 of the list; the "source" extra tells it whether the entries
     * are remote URLs or local paths.
     */
    private void openImageBrowser(ArrayList<String> pics, String source) {
        Intent intent = new Intent(GroupPortraitActivity.this, ImageBrowserActivity.class);
        intent.putExtra("position", 0);
        intent.putExtra("albums", pics);
        intent.putExtra("source", source);
        startActivity(intent);
        overridePendingTransition(R.anim.zoom_enter, 0);
    }

    // Fetches the upload voucher for the image storage.
    private void requestUploadVoucher() {

        // The voucher request carries no parameters, unlike the other requests here, which all
        // send user id and token.
        RetrofitClient.getInstance().createService(ApiService.class)
                .assumeRole()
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
                    public void onNext(Object itemModel) {
                        handleVoucherResponse((BaseResponse<PictureVoucherEntity>) itemModel);
                    }
                });
    }

    /**
     * Only code "1" applies the voucher; any other code is ignored without a message, and the
     * loading indicator started in initData is hidden either way.
     */
    public void handleVoucherResponse(BaseResponse<PictureVoucherEntity> response) {
        if (response.getCode().equals("1")) {
            applyUploadVoucher(response.getData());
        }
        hideLoading();
    }

    /**
     * The voucher is stored even when its credentials are blank, but the client is initialised
     * only when all four credential fields are non-empty. The part size is 500 × 1024 = 512000
     * bytes.
     */
    private void applyUploadVoucher(PictureVoucherEntity data) {
        voucher = data;
        if (!TextUtils.isEmpty(voucher.getAccessKeyId())
                && !TextUtils.isEmpty(voucher.getAccessKeySecret())
                && !TextUtils.isEmpty(voucher.getSecurityToken())
                && !TextUtils.isEmpty(voucher.getExpiration())) {
            uploader.init(voucher.getAccessKeyId(), voucher.getAccessKeySecret(),
                    voucher.getSecurityToken(), voucher.getExpiration(), uploadListener);
            uploader.setPartSize(500 * 1024L);
        }
    }

    /**
     * Most callbacks only log; the token-expiry, success and failure callbacks are the ones that
     * change state or the screen.
     */
    private com.alibaba.sdk.android.vod.upload.VODUploadCallback uploadListener = new com.alibaba.sdk.android.vod.upload.VODUploadCallback() {
        @Override
        public void onUploadRetryResume() {
            Log.e("TAG", "onUploadRetryResume ------------- ");
        }

        @Override
        public void onUploadRetry(String code, String msg) {
            Log.e("TAG", "onUploadRetry ------------- ");
        }

        @Override
        public void onUploadTokenExpired() {
            Log.e("TAG", "onExpired ------------- ");
            // On expiry, a new voucher is fetched and its fields are handed to the uploader.
            resumeWithNewVoucher(uploader, new rx.functions.Action1<PictureVoucherEntity>() {
                @Override
                public void call(PictureVoucherEntity newVoucher) {
                    voucher = newVoucher;
                }
            });
        }

        @Override
        public void onUploadStarted(com.alibaba.sdk.android.vod.upload.model.UploadFileInfo task) {
            Log.e("TAG", "onUploadStarted ------------- ");
            Log.e("TAG", "file path:" + task.getFilePath()
                    + ", endpoint: " + task.getEndpoint()
                    + ", bucket:" + task.getBucket()
                    + ", object:" + task.getObject()
                    + ", status:" + task.getStatus());
        }

        @Override
        public void onUploadSucceed(com.alibaba.sdk.android.vod.upload.model.UploadFileInfo task) {
            Log.e("TAG", "onsucceed ------------------" + task.getObject());
            submitPortrait();
            hideLoading();
        }

        @Override
        public void onUploadFailed(com.alibaba.sdk.android.vod.upload.model.UploadFileInfo task, String code, String msg) {
            Log.e("TAG", "onfailed ------------------ "  + task.getFilePath() + " " + code + " " + msg );
            hideLoading();
        }

        @Override
        public void onUploadProgress(com.alibaba.sdk.android.vod.upload.model.UploadFileInfo task, long current, long total) {
            Log.e("TAG", "onProgress ------------------ " + task.getFilePath() + " " + current + " " + total );
        }
    };

    /**
     * The popup reports "camera" or "album"; each starts an activity whose result comes back to
     * onActivityResult as REQUEST_CAMERA or REQUEST_ALBUM.
     */
    private void showPhotoSourceDialog(View v) {
        PortraitSourcePopup.getInstance()
                .withActivity(this)
                .showAtBottom(v, new SelectListener() {
                    @Override
                    public void onSelected(String source) {
                        if (source.equals("camera")) {
                            PhotoUtils.takePhoto(GroupPortraitActivity.this);
                        }
                        if (source.equals("album")) {
                            PhotoUtils.pickAlbum(GroupPortraitActivity.this);
                        }

                    }
                });
    }

    /**
     * The crop output goes to the cache directory under a name built from the current time
     * formatted as yyyyMMdd_HHmmss plus ".jpeg". The local portraitUrl only names that file and
     * leaves the field unchanged. The crop is fixed at 1:1, capped at 1000×1000, and returns under
     * UCrop.REQUEST_CROP.
     */
    private void startCrop(Uri uri) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
        long time = System.currentTimeMillis();
        String portraitUrl = sdf.format(new Date(time));
        String cachePath = getCacheDir() + File.separator + portraitUrl + ".jpeg";
        Uri uCropUri = Uri.fromFile(new File(cachePath));
        UCrop.Options options = new UCrop.Options();
        options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.ROTATE, UCropActivity.ALL);
        options.setToolbarColor(ActivityCompat.getColor(this, R.color.main_color));
        options.setStatusBarColor(ActivityCompat.getColor(this, R.color.colorPrimaryDark));
        options.setMaxScaleMultiplier(5);
        options.setImageToCropBoundsAnimDuration(666);
        UCrop.of(uri, uCropUri)
                .withAspectRatio(1, 1)
                .withMaxResultSize(1000, 1000)
                .withOptions(options)
                .start(GroupPortraitActivity.this, UCrop.REQUEST_CROP);
    }

    /**
     * Runs after the upload succeeds and sends objectKey, the key without the "data/" prefix, as
     * gc_pic for this group.
     */
    private void submitPortrait() {

        Map<String, String> infoMap = new HashMap<>();
        infoMap.put("user_id", preferences.getString("user_id", ""));
        infoMap.put("token", preferences.getString("user_token", ""));
        infoMap.put("gc_id", groupId);
        infoMap.put("gc_pic", objectKey);
        RetrofitClient.getInstance().createService(ApiService.class)
                .refreshGroupImg(infoMap)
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
                    public void onNext(Object itemModel) {
                        handleSubmitResponse((BaseResponse) itemModel);
                    }
                });
    }

    /**
     * On success the event carries the tag "portrait" and the string form of the response data,
     * and the screen closes. Error codes "10001" and "02000" toast and open LoginActivity; any
     * other failure code shows nothing. hideLoading runs in every case.
     */
    public void handleSubmitResponse(BaseResponse response) {
        if (response.getCode().equals("1")) {
            showToast(R.string.prompt_set_success);
            org.greenrobot.eventbus.EventBus.getDefault().post(new RongBeans.TripleStringFlagBean("portrait", response.getData().toString(), true));
            finish();
        } else if (response.getErrorCode().equals("10001")) {
            showToast(response.getErrorMsg());
            Intent intent = new Intent(GroupPortraitActivity.this, LoginActivity.class);
            startActivity(intent);
        } else if (response.getErrorCode().equals("02000")) {
            showToast(response.getErrorMsg());
            Intent intent = new Intent(GroupPortraitActivity.this, LoginActivity.class);
            startActivity(intent);
        }
        hideLoading();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results skip the switch, so the current portrait and path stay as
        // they were.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // photo taken with the camera
                case PhotoUtils.REQUEST_CAMERA:
                    // The camera result comes from PhotoUtils.photoUri, not from the returned intent.
                    startCrop(PhotoUtils.photoUri);
                    break;

                // photo picked from the album
                case PhotoUtils.REQUEST_ALBUM:
                    // The album result carries the picked image's URI in the returned intent.
                    Uri uri = data.getData();
                    startCrop(uri);
                    break;

                case UCrop.REQUEST_CROP:

                    // The cropped file's path becomes the upload source. The controls are revealed
                    // only if currently hidden, so a second crop just replaces the images.
                    final Uri resultUri = UCrop.getOutput(data);
                    if (!StringUtils.isEmpty(resultUri.getPath())) {
                        localPortraitPath = resultUri.getPath();
                        Glide.with(GroupPortraitActivity.this).load(resultUri).into(portraitView);
                        Glide.with(GroupPortraitActivity.this).load(resultUri).into(showButton);
                        if (deleteButton.getVisibility() == View.GONE) {
                            deleteButton.setVisibility(View.VISIBLE);
                            settingLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    break;

                default:
                    break;
            }
        }
        // The base class still receives every result after this handling, whatever the result
        // code.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Matches the request code used for the camera permission in onClick.
        if (requestCode == 0x100) {
            // An empty grant array counts as a denial. Confirming the prompt starts the intent
            // from AppUtils.getAppSettingsIntent.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Guards against a missing anchor view, for example when the grant arrives with
                // nothing saved.
                if (pendingView != null) {
                    showPhotoSourceDialog(pendingView);
                }
            } else {
                // A denial shows a prompt; only confirming it opens the settings intent, and
                // dismissing it leaves the screen unchanged.
                DialogUtils.showPromptDialog(GroupPortraitActivity.this,
                        getResources().getString(R.string.prompt_permission_graph), null,
                        new ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                Intent settingIntent = com.briteren.chaungxinmei.utils.AppUtils.getAppSettingsIntent(GroupPortraitActivity.this);
                                startActivity(settingIntent);
                            }
                        });
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
