/*
 * Shows and edits the signed-in user's profile: portrait, account name, nickname, mobile, birthday
 * and sex. On start it fetches the profile and, separately, a voucher of upload credentials that
 * sets up the upload client. A portrait change runs camera or album, then a square UCrop, then an
 * upload of the cropped file; on success the object key goes to the server as a type "1" update.
 * Birthday and sex edits go straight to updateUserInfo as type "2" or "3". Each edit shows the
 * loader, and its response or error hides it. Nickname changes come back as bus events, not
 * activity results.
 */
package com.briteren.chaungxinmei.mine;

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
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.sdk.android.vod.upload.VODUploadCallback;
import com.alibaba.sdk.android.vod.upload.VODUploadClient;
import com.alibaba.sdk.android.vod.upload.VODUploadClientImpl;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.api.ApiService;
import com.briteren.chaungxinmei.api.RetrofitClient;
import com.briteren.chaungxinmei.custom.RoundImageView;
import com.briteren.chaungxinmei.entity.BaseResponse;
import com.briteren.chaungxinmei.entity.MineInfoEntity;
import com.briteren.chaungxinmei.entity.PictureVoucherEntity;
import com.briteren.chaungxinmei.login.LoginActivity;
import com.briteren.chaungxinmei.main.BaseActivity;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.main.TitleBarHolder;
import com.briteren.chaungxinmei.mine.setting.MobileBindActivity;
import com.briteren.chaungxinmei.mine.setting.NameEditActivity;
import com.briteren.chaungxinmei.rong.RongBeans;
import com.briteren.chaungxinmei.utils.StringUtils;
import com.briteren.chaungxinmei.utils.dialog.ConfirmListener;
import com.briteren.chaungxinmei.utils.dialog.DialogUtils;
import com.briteren.chaungxinmei.utils.payment.BirthdayPickerPopup;
import com.briteren.chaungxinmei.utils.payment.PortraitSourcePopup;
import com.briteren.chaungxinmei.utils.payment.SelectListener;
import com.briteren.chaungxinmei.utils.AppUtils;
import com.briteren.chaungxinmei.utils.PhotoUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MInfoActivity extends BaseActivity implements View.OnClickListener {
    
    private TitleBarHolder titleBar;
    
    private FrameLayout portraitLayout;
    private RoundImageView portraitImage;
    private TextView accountNameText;
    private FrameLayout nameLayout;
    private TextView nicknameText;
    private FrameLayout mobileLayout;
    private TextView mobileText;
    private FrameLayout birthdayLayout;
    private TextView birthdayText;
    private RadioGroup sexGroup;
    private RadioButton sexHiddenButton;
    private RadioButton sexMaleButton;
    private RadioButton sexFemaleButton;
    
    /**
     * Read for "user_id" and "user_token" on every request; a missing key sends an empty string
     * instead of stopping the request.
     */
    private SharedPreferences prefs = PrefsManager.getInstance().getPreferences();
    
    /**
     * Current nickname, kept in step by showUserInfo and onAccountSetEvent, and passed to
     * NameEditActivity so the editor starts from the shown value.
     */
    private String nickname = "";
    /**
     * Credentials from loadPictureVoucher or from a token refresh; it stays null if that request
     * errors or returns a code other than "1", and while it is null a finished crop uploads
     * nothing.
     */
    private PictureVoucherEntity voucher;
    /**
     * Built in initView but only initialised in setupUploader, once all four credential fields are
     * non-empty.
     */
    private VODUploadClient ossClient;
    /**
     * Key picked for the latest upload; onUploadSucceed sends this value as the new portrait,
     * without the "data/" prefix used for the stored object.
     */
    private String objectKey;
    
    @Override
    protected void initView (Bundle savedInstanceState) {
        setContentView(R.layout.activity_mine_info);
        ossClient = new VODUploadClientImpl(getApplicationContext());
        titleBar = new TitleBarHolder(getWindow().getDecorView());
        
        portraitLayout = (FrameLayout) findViewById(R.id.fl_mine_portrait_update);
        portraitImage = (RoundImageView) findViewById(R.id.img_mine_portrait);
        accountNameText = (TextView) findViewById(R.id.tv_mine_account_name);
        nameLayout = (FrameLayout) findViewById(R.id.fl_mine_name);
        nicknameText = (TextView) findViewById(R.id.tv_mine_nickname);
        mobileLayout = (FrameLayout) findViewById(R.id.fl_mine_mobile);
        mobileText = (TextView) findViewById(R.id.tv_mine_mobile);
        birthdayLayout = (FrameLayout) findViewById(R.id.fl_mine_birthday);
        birthdayText = (TextView) findViewById(R.id.tv_mine_birthday);
        sexGroup = (RadioGroup) findViewById(R.id.rg_mine_sex);
        sexHiddenButton = (RadioButton) findViewById(R.id.rb_mine_sex_hidden);
        sexMaleButton = (RadioButton) findViewById(R.id.rb_mine_sex_male);
        sexFemaleButton = (RadioButton) findViewById(R.id.rb_mine_sex_female);
    }
    
    @Override
    protected void initData (Bundle savedInstanceState) {
        titleBar.titleText.setText(R.string.title_mine_info);
        // This fetches the profile to fill the screen. Both requests start
        // before the loader is shown. Each one calls hideLoading when done, so the first to finish
        // hides it.
        loadUserInfo();
        loadPictureVoucher();
        showLoading();
    }
    
    @Override
    protected void bindListeners () {
        titleBar.backLayout.setOnClickListener(this);
        portraitLayout.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        mobileLayout.setOnClickListener(this);
        birthdayLayout.setOnClickListener(this);
        // Each sex choice is sent as update type "3" with "0" hidden, "1" male or "2" female, the
        // same codes showUserInfo reads from the profile.
        sexGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged (RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rb_mine_sex_hidden:
                        updateUserInfo("3", "0");
                        showLoading();
                        break;
                    case R.id.rb_mine_sex_male:
                        updateUserInfo("3", "1");
                        showLoading();
                        break;
                    case R.id.rb_mine_sex_female:
                        updateUserInfo("3", "2");
                        showLoading();
                        break;
                }
            }
        });
    }
    
    @Override
    public void onClick (View view) {
        switch (view.getId()) {
            case R.id.fl_back:
                finish();
                break;
            case R.id.fl_mine_portrait_update:
                /* 动态权限适配 */
                if (ContextCompat.checkSelfPermission(MInfoActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // Request code 256 must match the check in onRequestPermissionsResult; the
                    // clicked view is kept so the picker can anchor to it once permission is
                    // granted.
                    ActivityCompat.requestPermissions(MInfoActivity.this, new String[]{Manifest.permission.CAMERA}, 256);
                    pendingPortraitView = view;
                } else {
                    showPortraitPicker(view);
                }
                break;
            case R.id.fl_mine_name:
                Intent nameIntent = new Intent(this, NameEditActivity.class);
                // The editor gets the current nickname; the new one comes back through
                // onAccountSetEvent, not through an activity result.
                nameIntent.putExtra("nickname", nickname);
                startActivity(nameIntent);
                break;
            case R.id.fl_mine_mobile:
                Intent mobileIntent = new Intent(this, MobileBindActivity.class);
                startActivity(mobileIntent);
                break;
            case R.id.fl_mine_birthday:
                // The popup's selected string is sent unchanged as the type "2" value and, on
                // success, shown as it is in birthdayText.
                BirthdayPickerPopup.getInstance().withActivity(this).showAtBottom(view, new SelectListener() {
                    @Override
                    public void onSelected (String message) {
                        updateUserInfo("2", message);
                        showLoading();
                    }
                });
                break;
        }
    }
    
    /**
     * Acts only on marked events whose primary key is "nickname", on the main thread; other keys,
     * such as the "portrait" event this class posts, are ignored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountSetEvent (RongBeans.StringPairFlagBean event) {
        if (event.isMarked() && event.getPrimary().equals("nickname")) {
            nicknameText.setText(event.getSecondary());
            nickname = event.getSecondary();
        }
    }
    
    /**
     * Sends user_id and token to getUserInfo; the result is handled on the main thread so it can
     * update views directly.
     */
    private void loadUserInfo () {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", prefs.getString("user_id", ""));
        map.put("token", prefs.getString("user_token", ""));
        RetrofitClient.getInstance()
                .createService(ApiService.class)
                .getUserInfo(map)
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
                        // Code "1" is success; the data arrives as Gson's generic LinkedTreeMap,
                        // so it is turned back into JSON and parsed again to get a typed
                        // MineInfoEntity.
                        if (response.getCode().equals("1")) {
                            Gson gsonWithNull = new GsonBuilder().enableComplexMapKeySerialization().create();
                            MineInfoEntity data = gsonWithNull.fromJson(gsonWithNull.toJson((LinkedTreeMap) response.getData()), MineInfoEntity.class);
                            showUserInfo(data);
                        } else {
                
                            /* 明确错误提示返回登录 */
                            if (response.getErrorCode().equals("10001")) {
                                // Error codes "10001" and "02000" both show the server message and
                                // open LoginActivity without finishing this screen; any other
                                // error code only hides the loader.
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(MInfoActivity.this, LoginActivity.class));
                            }
                            if (response.getErrorCode().equals("02000")) {
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(MInfoActivity.this, LoginActivity.class));
                            }
                        }
                        // Runs after success and after every error code, so the loader is hidden
                        // whatever the server answered.
                        hideLoading();
                    }
                });
    }
    
    private void showUserInfo (MineInfoEntity data) {
        // An empty headimg leaves the image the layout already shows; otherwise Glide shows
        // default_portrait while loading and if the load fails.
        if (!StringUtils.isEmpty(data.getHeadimg())) {
            RequestOptions requestOptions = new RequestOptions()
                    .placeholder(R.mipmap.default_portrait)
                    .error(R.mipmap.default_portrait);
            Glide.with(this)
                    .load(data.getHeadimg())
                    .apply(requestOptions)
                    .into(portraitImage);
        }
        accountNameText.setText(data.getUser_name());
        nicknameText.setText(data.getNickname());
        nickname = data.getNickname();
        if (!StringUtils.isEmpty(data.getMobile_phone())) {
            String mobileOld = data.getMobile_phone();
            // Masks the middle four digits and expects at least 11 characters: "12345678901" keeps
            // chars 0-2 and 7-10 and becomes "123****8901".
            String mobileNew = mobileOld.substring(0, 3) + "****" + mobileOld.substring(7, 11);
            mobileText.setText(mobileNew);
        } else {
            mobileText.setText(R.string.tv_info_mobile_bind);
        }
        // "0000-00-00" counts as unset, like an empty value, and shows the set-birthday prompt.
        if (StringUtils.isEmpty(data.getBirthday()) || data.getBirthday().equals("0000-00-00")) {
            birthdayText.setText(R.string.tv_info_birthday_set);
        } else {
            birthdayText.setText(data.getBirthday());
        }
        // Codes 0, 1 and 2 map to hidden, male and female; any other value leaves the group as it
        // was.
        if (data.getSex() == 0) {
            sexHiddenButton.setChecked(true);
        } else if (data.getSex() == 1) {
            sexMaleButton.setChecked(true);
        } else if (data.getSex() == 2) {
            sexFemaleButton.setChecked(true);
        }
    }
    
    /**
     * Fetches upload credentials through assumeRole, which takes no user parameters; only a "1"
     * code hands them to setupUploader, and any outcome hides the loader.
     */
    private void loadPictureVoucher () {
        RetrofitClient.getInstance()
                .createService(ApiService.class)
                .assumeRole()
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
        
                    public void handleResponse (BaseResponse<PictureVoucherEntity> response) {
                        if (response.getCode().equals("1")) {
                            setupUploader(response.getData());
                        }
                        hideLoading();
                    }
                });
    }
    
    private void setupUploader (PictureVoucherEntity data) {
        voucher = data;
        // The voucher is stored first, so onActivityResult can read its endpoint and bucket
        // whether or not init runs below.
        if (!TextUtils.isEmpty(data.getAccessKeyId()) && !TextUtils.isEmpty(data.getAccessKeySecret())
                && !TextUtils.isEmpty(data.getSecurityToken()) && !TextUtils.isEmpty(data.getExpiration())) {
            ossClient.init(data.getAccessKeyId(), data.getAccessKeySecret(), data.getSecurityToken(), data.getExpiration(), uploadListener);
            // Uploads in parts of 500 * 1024 = 512000 bytes.
            ossClient.setPartSize(500 * 1024L);
        }
    }
    
    /**
     * Upload callbacks; only success, failure and token expiry change state, the others just log.
     */
    private VODUploadCallback uploadListener = new VODUploadCallback() {
        @Override
        public void onUploadSucceed(com.alibaba.sdk.android.vod.upload.model.UploadFileInfo task) {
            Log.e("TAG", "onsucceed ------------------" + task.getObject());
            // objectKey still holds the key set just before ossClient.start() in onActivityResult;
            // the profile update then hides the loader again when the server answers.
            updateUserInfo("1", objectKey);
            hideLoading();
        }
        
        @Override
        public void onUploadFailed(com.alibaba.sdk.android.vod.upload.model.UploadFileInfo task, String ossErrorCode, String ossErrorMsg) {
            // A failed upload only logs and hides the loader; no profile update is sent.
            Log.e("TAG", "onfailed ------------------ " + task.getFilePath() + " " + ossErrorCode + " " + ossErrorMsg);
            hideLoading();
        }
        
        @Override
        public void onUploadProgress(com.alibaba.sdk.android.vod.upload.model.UploadFileInfo task, long currentSize, long totalSize) {
            Log.e("TAG", "onProgress ------------------ " + task.getFilePath() + " " + currentSize + " " + totalSize);
        }
        
        @Override
        public void onUploadTokenExpired() {
            Log.e("TAG", "onExpired ------------- ");
            // A new voucher is requested and its credentials are passed on.
            resumeWithNewVoucher(ossClient, new rx.functions.Action1<PictureVoucherEntity>() {
                @Override
                public void call(PictureVoucherEntity newVoucher) {
                    // Keeping the new voucher means the next crop uses its endpoint and bucket.
                    voucher = newVoucher;
                }
            });
        }
        
        @Override
        public void onUploadRetry(String errorCode, String errorMsg) {
            Log.e("TAG", "onUploadRetry ------------- ");
        }
        
        @Override
        public void onUploadRetryResume() {
            Log.e("TAG", "onUploadRetryResume ------------- ");
        }
        
        @Override
        public void onUploadStarted(com.alibaba.sdk.android.vod.upload.model.UploadFileInfo task) {
            Log.e("TAG", "onUploadStarted ------------- ");
            /* 上传任务信息文件路径、bucket、endpoint、objectkey等 */
            Log.e("TAG", "file path:" + task.getFilePath() +
                    ", endpoint: " + task.getEndpoint() +
                    ", bucket:" + task.getBucket() +
                    ", object:" + task.getObject() +
                    ", status:" + task.getStatus());
        }
    };
    
    /**
     * Anchors the source popup to view; "camera" and "album" are the only choices acted on, and
     * their results come back through onActivityResult under PhotoUtils request codes.
     */
    private void showPortraitPicker (View view) {
        PortraitSourcePopup.getInstance().withActivity(MInfoActivity.this).showAtBottom(view, new SelectListener() {
            @Override
            public void onSelected (String message) {
                if (message.equals("camera")) {
                    PhotoUtils.takePhoto(MInfoActivity.this);
                }
                if (message.equals("album")) {
                    PhotoUtils.pickAlbum(MInfoActivity.this);
                }
            }
        });
    }
    
    private void startCrop (Uri sourceUri) {
        // Names the crop output after the current time to the second, as yyyyMMdd_HHmmss.jpeg in
        // the app cache directory.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
        String currentTime = dateFormat.format(new Date(System.currentTimeMillis()));
        Uri destinationUri = Uri.fromFile(new File(getCacheDir(), currentTime + ".jpeg"));
        UCrop.Options options = new UCrop.Options();
        // UCrop's three arguments set the gestures of its scale, rotate and aspect-ratio tabs:
        // scale only, rotate only, and all gestures.
        options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.ROTATE, UCropActivity.ALL);
        options.setToolbarColor(ActivityCompat.getColor(this, R.color.main_color));
        options.setStatusBarColor(ActivityCompat.getColor(this, R.color.colorPrimaryDark));
        options.setMaxScaleMultiplier(5.0f);
        options.setImageToCropBoundsAnimDuration(666);
        // Fixes a 1:1 ratio and caps the output at 1000 x 1000 pixels; the result returns under
        // UCrop.REQUEST_CROP.
        UCrop.of(sourceUri, destinationUri)
                .withAspectRatio(1, 1)
                .withMaxResultSize(1000, 1000)
                .withOptions(options)
                .start(this, UCrop.REQUEST_CROP);
    }
    
    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so a cancelled camera, album or crop does nothing here; super
        // runs in every case.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PhotoUtils.REQUEST_CAMERA:
                    startCrop(PhotoUtils.photoUri);
                    break;
                case PhotoUtils.REQUEST_ALBUM:
                    // The album path takes its source from the returned intent. The camera path
                    // (REQUEST_CAMERA) takes it from PhotoUtils.photoUri instead.
                    startCrop(data.getData());
                    break;
                case UCrop.REQUEST_CROP:
                    // The path of the cropped file is what gets uploaded.
                    Uri croppedUri = UCrop.getOutput(data);
                    if (!StringUtils.isEmpty(croppedUri.getPath())) {
                        // Uploading needs a voucher with endpoint and bucket; without them nothing
                        // is uploaded and no loader is shown.
                        if (ossClient != null && voucher != null && !TextUtils.isEmpty(voucher.getEndPoint()) && !TextUtils.isEmpty(voucher.getBucket())) {
                            // Clears earlier files so start() uploads only this one.
                            ossClient.clearFiles();
                            // The key joins the current time in milliseconds and a random 0-99
                            // number: 1234567 ms and 42 give "appImage/123456742.jpg", stored as
                            // "data/appImage/123456742.jpg".
                            objectKey = "appImage/" + System.currentTimeMillis() + (int) (Math.random() * 100) + ".jpg";
                            ossClient.addFile(croppedUri.getPath(), voucher.getEndPoint(), voucher.getBucket(), "data/" + objectKey);
                            ossClient.start();
                            showLoading();
                        }
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * Set only when permission has to be requested, and read back once it is granted.
     */
    private View pendingPortraitView;
    
    @Override
    public void onRequestPermissionsResult (int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 256 is the code passed to requestPermissions in onClick.
        if (requestCode == 256) {
            /* 如果请求被取消，那么结果数组就是空的 */
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // On a grant, the picker opens on the view that was tapped before the prompt.
                if (pendingPortraitView != null) {
                    showPortraitPicker(pendingPortraitView);
                }
            } else {
                // Shown both on denial and on a cancelled request. Confirming opens the intent
                // built by AppUtils.getAppSettingsIntent.
                DialogUtils.showPromptWithDismiss(
                        MInfoActivity.this,
                        getResources().getString(R.string.prompt_permission_graph),
                        new ConfirmListener() {
                            @Override
                            public void onConfirm () {
                                Intent intent = AppUtils.getAppSettingsIntent(MInfoActivity.this);
                                startActivity(intent);
                            }
                        }, null);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    
    /**
     * type selects the field and info carries its value: "1" portrait object key, "2" birthday
     * string, "3" sex code "0" to "2"; user_id and token come from prefs as in loadUserInfo.
     */
    private void updateUserInfo (final String type, final String info) {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", prefs.getString("user_id", ""));
        map.put("token", prefs.getString("user_token", ""));
        map.put("type", type);
        map.put("info", info);
        RetrofitClient.getInstance()
                .createService(ApiService.class)
                .modifyUserInfo(map)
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
        
                    public void handleResponse (BaseResponse response) {
                        // On success only the changed view is refreshed; the profile is not loaded
                        // again.
                        if (response.getCode().equals("1")) {
                
                            /* 头像 */
                            if (type.equals("1")) {
                                /* 更新头像 */
                                Glide.with(MInfoActivity.this)
                                        .load(response.getData().toString())
                                        .into(portraitImage);
                                // The returned data is the portrait URL; it is posted as a marked
                                // "portrait" pair for subscribers elsewhere.
                                EventBus.getDefault().post(new RongBeans.StringPairFlagBean("portrait", response.getData().toString(), true));
                            }
                            /* 生日 */
                            if (type.equals("2")) {
                                // Shows the value that was sent, not anything from the response.
                                birthdayText.setText(info);
                            }
                            /* 性别 */
                            if (type.equals("3")) {
                                // Checks the button for the sent code so the group matches what
                                // the server accepted.
                                if (info.equals("0")) {
                                    sexHiddenButton.setChecked(true);
                                } else if (info.equals("1")) {
                                    sexMaleButton.setChecked(true);
                                } else if (info.equals("2")) {
                                    sexFemaleButton.setChecked(true);
                                }
                            }
                        } else {
                            /* 明确错误提示返回登录 */
                            if (response.getErrorCode().equals("10001")) {
                                // Same login redirect as in loadUserInfo for "10001" and "02000".
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(MInfoActivity.this, LoginActivity.class));
                            }
                            if (response.getErrorCode().equals("02000")) {
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(MInfoActivity.this, LoginActivity.class));
                            }
                        }
                        hideLoading();
                    }
                });
    }
    
}
