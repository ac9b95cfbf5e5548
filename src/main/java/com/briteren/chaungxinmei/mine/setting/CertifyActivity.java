/*
 * Collects a real name, an ID number and cropped photos of the card's front and back, uploads the
 * photos through a VOD upload client and then sends the name, number and object keys to the server
 * for certification. On entry a temporary upload voucher is requested, and its credentials
 * initialise the upload client. Tapping a card image checks the camera permission, offers camera
 * or album, and passes the picked image through uCrop; the cropped path is stored for the side
 * held in currentSide. On submit, images not yet uploaded get new keys and are queued, and
 * uploadListener calls submitCertification once the awaited upload succeeds. The uploaded*Path
 * fields let a repeated submit reuse earlier keys for unchanged images.
 */
package com.briteren.chaungxinmei.mine.setting;

import android.Manifest;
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
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.sdk.android.vod.upload.VODUploadCallback;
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
import com.briteren.chaungxinmei.utils.payment.PortraitSourcePopup;
import com.briteren.chaungxinmei.utils.payment.SelectListener;
import com.briteren.chaungxinmei.utils.PhotoUtils;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CertifyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Values of currentSide that tell onActivityResult which image view and path field a crop
     * result belongs to.
     */
    private final static String SIDE_FRONT = "front";
    private final static String SIDE_BACK = "back";

    private EditText nameInput;
    private EditText idNumberInput;
    private ImageView frontImage;
    private ImageView backImage;
    private Button submitButton;
    private TitleBarHolder titleBar;

    /**
     * Null until requestUploadVoucher gets a response with code "1"; isInputValid refuses to
     * submit while it, its end point or its bucket is missing.
     */
    private PictureVoucherEntity voucher;
    private VODUploadClient ossUploader;
    private SharedPreferences preferences = PrefsManager.getInstance().getPreferences();
    /**
     * The image view tapped while the camera permission was being requested, so that
     * onRequestPermissionsResult can open the picker for it after a grant.
     */
    private View pendingView;
    private String currentSide = "";
    private String localFrontPath = "";  //拍照或从相册选择,裁剪后的正面图片文件路径
    private String uploadedFrontPath = ""; //上次上传到阿里云的正面图片路径
    private String localBackPath = ""; //拍照或从相册选择,裁剪后的反面图片文件路径
    private String uploadedBackPath = ""; //上次上传到阿里云的反面图片路径
    /**
     * Index 0 holds the front key and index 1 the back key, without the "data/" prefix that the
     * uploaded object name carries; a size of 2 means both sides have been assigned keys before.
     */
    private List<String> uploadedKeys = new ArrayList<>(); //存储正反面图片上传到阿里云的key

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_certify);
        // Created before any voucher exists; applyUploadVoucher initialises it later with the
        // voucher's credentials.
        ossUploader = new com.alibaba.sdk.android.vod.upload.VODUploadClientImpl(getApplicationContext());
        titleBar = new TitleBarHolder(getWindow().getDecorView());
        nameInput = (EditText) findViewById(R.id.et_certify_name);
        idNumberInput = (EditText) findViewById(R.id.et_certify_id);
        frontImage = (ImageView) findViewById(R.id.img_certify_id_front);
        backImage = (ImageView) findViewById(R.id.img_certify_id_back);
        submitButton = (Button) findViewById(R.id.btn_certify_submit);
    }


    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar.titleText.setText(R.string.title_certify);
        //每次进入此界面都需要获取阿里云账号
        requestUploadVoucher();
        // The request is already issued, but its result is delivered on the main thread after this
        // method returns, so onError or handleResponse hides this loading state.
        showLoading();
    }

    @Override
    protected void bindListeners() {
        titleBar.backLayout.setOnClickListener(this);
        frontImage.setOnClickListener(this);
        backImage.setOnClickListener(this);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_back:
                finish();
                break;
            case R.id.img_certify_id_front:
                // Set before the permission check so the crop result lands on the right side even
                // when the permission dialog comes first.
                currentSide = SIDE_FRONT;
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    // 256 is the request code that onRequestPermissionsResult checks for.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 256);
                    pendingView = v;
                } else {
                    showImagePicker(v);
                }
                break;
            case R.id.img_certify_id_back:
                currentSide = SIDE_BACK;
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 256);
                    pendingView = v;
                } else {
                    showImagePicker(v);
                }
                break;
            case R.id.btn_certify_submit:
                if (isInputValid()) {
                    // Empties the upload queue so the listFiles size read in onUploadSucceed
                    // counts only the files queued by this submit.
                    ossUploader.clearFiles();
                    if(uploadedKeys.size() == 2){
                        // Neither image changed since the last upload, so the stored keys are
                        // submitted with no new upload.
                        if(localFrontPath.equals(uploadedFrontPath) && localBackPath.equals(uploadedBackPath)){
                           submitCertification(uploadedKeys.get(0),uploadedKeys.get(1));
                           showLoading();
                        }else{
                            // Only changed sides get a fresh key, written at its fixed index so
                            // front stays at 0 and back at 1; if only the back changed, one file
                            // is queued and onUploadSucceed submits as soon as it succeeds.
                            if (!localFrontPath.equals(uploadedFrontPath)){
                                // Key is "appImage/" + millis + the side (0 front, 1 back) + a 0–99
                                // suffix. For example, millis 1234567890123 and 7 give
                                // "appImage/1234567890123_0_7.jpg".
                                String frontKey = "appImage/" + System.currentTimeMillis() + "_0_" + ((int)(Math.random()*100)) + ".jpg";
                                ossUploader.addFile(localFrontPath, voucher.getEndPoint(), voucher.getBucket(), "data/"+frontKey);
                                uploadedKeys.set(0,frontKey);
                            }
                            if (!localBackPath.equals(uploadedBackPath)){
                                String backKey = "appImage/" + System.currentTimeMillis() + "_1_" + ((int)(Math.random()*100)) + ".jpg";
                                ossUploader.addFile(localBackPath, voucher.getEndPoint(), voucher.getBucket(), "data/"+backKey);
                                uploadedKeys.set(1,backKey);
                            }
                            // Submission is not done here; it starts from uploadListener once the
                            // queued uploads succeed.
                            ossUploader.start();
                            showLoading();
                        }
                    }else{
                        // First upload, or an earlier list that never reached two keys: the list
                        // is rebuilt with the front key added before the back key.
                        uploadedKeys.clear();
                        String frontKey = "appImage/" + System.currentTimeMillis() + "_0_" + ((int)(Math.random()*100)) + ".jpg";
                        ossUploader.addFile(localFrontPath, voucher.getEndPoint(), voucher.getBucket(), "data/"+frontKey);
                        uploadedKeys.add(frontKey);
                        // This may read the same millisecond as the front key; the side part
                        // separates the two keys.
                        String backKey = "appImage/" + System.currentTimeMillis() + "_1_" + ((int)(Math.random()*100)) + ".jpg";
                        ossUploader.addFile(localBackPath, voucher.getEndPoint(), voucher.getBucket(), "data/"+backKey);
                        uploadedKeys.add(backKey);
                        ossUploader.start();
                        showLoading();
                    }

                }
                break;
        }
    }

    //获取上传凭证
    private void requestUploadVoucher() {
        // Fetches the temporary credentials, end point and bucket that the upload client needs.
        RetrofitClient.getInstance().createService(ApiService.class)
                .assumeRole()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG","e:"+e.toString());
                        hideLoading();
                    }

                    @Override
                    public void onNext(Object o) {
                        // The raw Subscriber receives Object, so the value is cast to the response
                        // type here.
                        handleResponse((BaseResponse) o);
                    }

                    public void handleResponse(BaseResponse<PictureVoucherEntity> response) {
                        // Only code "1" applies the voucher; otherwise voucher keeps its old
                        // value, and when that is null isInputValid blocks submission without a
                        // toast.
                        if (response.getCode().equals("1")) {
                            applyUploadVoucher(response.getData());
                        }
                        hideLoading();
                    }
                });
    }

    /**
     * The voucher is stored even when a credential is empty, but in that case init is skipped for
     * the upload client.
     */
    private void applyUploadVoucher(PictureVoucherEntity entity) {
        voucher = entity;
        if (!TextUtils.isEmpty(entity.getAccessKeyId()) && !TextUtils.isEmpty(entity.getAccessKeySecret())
                && !TextUtils.isEmpty(entity.getSecurityToken()) && !TextUtils.isEmpty(entity.getExpiration())) {
            ossUploader.init(entity.getAccessKeyId(), entity.getAccessKeySecret(),
                    entity.getSecurityToken(), entity.getExpiration(), uploadListener);
            // Upload part size of 512000 bytes.
            ossUploader.setPartSize(512000L);//500k
        }
    }

    //显示选择ActionSheet
    private void showImagePicker(View v) {
        // The popup reports "camera" or "album"; any other result starts nothing.
        PortraitSourcePopup.getInstance()
                .withActivity(this)
                .showAtBottom(v, new SelectListener() {
                    @Override
                    public void onSelected(String result) {
                        if (result.equals("camera")) {
                            PhotoUtils.takePhoto(CertifyActivity.this);
                        }
                        if (result.equals("album")) {
                            PhotoUtils.pickAlbum(CertifyActivity.this);
                        }
                    }
                });
    }

    //裁剪图片
    private void cropImage(Uri uri) {
        // The destination file in the cache directory is named from the current time to the
        // second, in the form yyyyMMdd_HHmmss.jpeg.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
        long dateToken = System.currentTimeMillis();
        String dateTaken = sdf.format(new Date(dateToken));
        String destName = dateTaken + ".jpeg";
        Uri destUri = Uri.fromFile(new File(getCacheDir(), destName));

        UCrop.Options options = new UCrop.Options();
        options.setAllowedGestures(UCropActivity.SCALE, UCropActivity.ROTATE, UCropActivity.ALL);
        // 设置toolbar颜色
        options.setToolbarColor(ActivityCompat.getColor(this, R.color.main_color));
        // 设置状态栏颜色
        options.setStatusBarColor(ActivityCompat.getColor(this, R.color.colorPrimaryDark));
        options.setMaxScaleMultiplier(5);
        options.setImageToCropBoundsAnimDuration(666);

        // Forces a square crop no larger than 1000 by 1000 pixels; the result returns to
        // onActivityResult under UCrop.REQUEST_CROP.
        UCrop.of(uri, destUri)
                .withAspectRatio(1, 1)
                .withMaxResultSize(1000, 1000)
                .withOptions(options)
                .start(this, UCrop.REQUEST_CROP);
    }

    /**
     * Checks run in order and the first failure shows its single toast; a missing uploader,
     * voucher, end point or bucket returns false with no message.
     */
    private boolean isInputValid() {
        boolean result = false;
        String nameString = nameInput.getText().toString().trim();
        String idNumber = idNumberInput.getText().toString().trim();
        if (TextUtils.isEmpty(nameString)) {
            showToast(R.string.hint_et_certify_name);
        } else if (TextUtils.isEmpty(idNumber)) {
            showToast(R.string.hint_et_certify_id);
        } else if (TextUtils.isEmpty(localFrontPath) || TextUtils.isEmpty(localBackPath)) {
            showToast(R.string.prompt_certify_id_upload);
        } else if (ossUploader == null || voucher == null || TextUtils.isEmpty(voucher.getEndPoint()) || TextUtils.isEmpty(voucher.getBucket())) {

        } else {
            result = true;
        }
        return result;
    }


    /**
     * User id and token come from shared preferences and default to empty strings when absent.
     */
    private void submitCertification(String cardFront, String cardBack) {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", preferences.getString("user_id", ""));
        map.put("token", preferences.getString("user_token", ""));
        map.put("real_name", nameInput.getText().toString().trim());
        map.put("card", idNumberInput.getText().toString().trim());
        map.put("face_card", cardFront);
        map.put("back_card", cardBack);

        RetrofitClient.getInstance().createService(ApiService.class)
                .doAuthentic(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG","e:"+e.toString());
                        // Marks the current local images as uploaded so the next submit goes
                        // straight to submitCertification with the stored keys instead of
                        // uploading again.
                        uploadedFrontPath = localFrontPath;
                        uploadedBackPath = localBackPath;
                        hideLoading();
                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse((BaseResponse) o);
                    }
                    public void handleResponse(BaseResponse response) {
                        // Code "1" shows a toast, posts a "certify" event on the EventBus and
                        // closes the activity.
                        if (response.getCode().equals("1")) {
                            showToast("提交成功，等待最终审核");
                            EventBus.getDefault().post(new RongBeans.StringPairFlagBean("certify", true));
                            finish();
                        } else {
                            // Same bookkeeping as in onError: a rejected submission can be retried
                            // without uploading the images again.
                            uploadedFrontPath = localFrontPath;
                            uploadedBackPath = localBackPath;
                            // These two error codes show the message and open LoginActivity.
                            if (response.getErrorCode().equals("10001")
                                    || response.getErrorCode().equals("02000")) {
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(CertifyActivity.this, LoginActivity.class));
                            } else if (response.getErrorCode().equals("40030")) {
                                // Shown in a dialog with no cancel button instead of a toast.
                                DialogUtils.showPromptWithoutCancel(CertifyActivity.this, response.getErrorMsg(), null);
                            } else {
                                showToast(response.getErrorMsg());
                            }
                        }
                        hideLoading();
                    }
                });
    }

    private VODUploadCallback uploadListener = new VODUploadCallback() {
        @Override
        public void onUploadStarted(com.alibaba.sdk.android.vod.upload.model.UploadFileInfo task) {
            Log.e("TAG", "onUploadStarted ------------- ");
            Log.e("TAG", "file path:" + task.getFilePath() + ", endpoint: " + task.getEndpoint() + ", bucket:" + task.getBucket() + ", object:" + task.getObject() + ", status:" + task.getStatus());
        }

        @Override
        public void onUploadProgress(com.alibaba.sdk.android.vod.upload.model.UploadFileInfo task, long currentSize, long totalSize) {
            Log.e("TAG", "onProgress ------------------ " + task.getFilePath() + " " + currentSize + " " + totalSize);
        }

        @Override
        public void onUploadSucceed(com.alibaba.sdk.android.vod.upload.model.UploadFileInfo task) {
            Log.e("TAG", "onsucceed ------------------" + task.getObject());
            //当上传任务为两张图片时
            if(ossUploader.listFiles().size()==2){
                //依据顺序判断是否是最后一个任务
                if(task.getObject().toString().equals("data/"+uploadedKeys.get(uploadedKeys.size()-1))){
                    submitCertification(uploadedKeys.get(0),uploadedKeys.get(1));
                    hideLoading();
                }
            }else if(ossUploader.listFiles().size()==1){
                // With one file queued, the key for the unchanged side is reused from the earlier
                // upload, so both keys can be submitted now.
                submitCertification(uploadedKeys.get(0),uploadedKeys.get(1));
                hideLoading();
            }
        }

        @Override
        public void onUploadFailed(com.alibaba.sdk.android.vod.upload.model.UploadFileInfo task, String statusCode, String errorCode) {
            Log.e("TAG", "onfailed ------------------ " + task.getFilePath() + " " + statusCode + " " + errorCode);
            // Only the loading state is hidden; the keys already set in uploadedKeys stay, and the
            // uploaded*Path fields are unchanged, so the next submit queues changed sides again
            // with new keys.
            hideLoading();
        }

        // A new voucher is requested and its credentials are passed on.
        @Override
        public void onUploadTokenExpired() {
            Log.e("TAG", "onExpired ------------- ");
            resumeWithNewVoucher(ossUploader, new rx.functions.Action1<PictureVoucherEntity>() {
                @Override
                public void call(PictureVoucherEntity newVoucher) {
                    // Later submits then take their end point and bucket from the new voucher.
                    voucher = newVoucher;
                }
            });
        }

        @Override
        public void onUploadRetry(String code, String message) {
            Log.e("TAG", "onUploadRetry ------------- ");
        }

        @Override
        public void onUploadRetryResume() {
            Log.e("TAG", "onUploadRetryResume ------------- ");
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results skip all handling and go only to the superclass.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PhotoUtils.REQUEST_CAMERA:
                    // PhotoUtils.photoUri holds the image the camera wrote.
                    cropImage(PhotoUtils.photoUri);
                    break;
                case PhotoUtils.REQUEST_ALBUM:
                    // The album request carries its picked image Uri in the result intent.
                    Uri uri = data.getData();
                    cropImage(uri);
                    break;
                // The request code passed to UCrop in cropImage.
                case UCrop.REQUEST_CROP:
                    final Uri resultUri = UCrop.getOutput(data);
                    // An empty path leaves both stored paths and previews unchanged.
                    if (!StringUtils.isEmpty(resultUri.getPath())) {
                        // If currentSide is neither side, the crop result is dropped.
                        if (currentSide.equals(SIDE_FRONT)) {
                            localFrontPath = resultUri.getPath();
                            Glide.with(this).load(resultUri).into(frontImage);
                        } else if (currentSide.equals(SIDE_BACK)) {
                            localBackPath = resultUri.getPath();
                            Glide.with(this).load(resultUri).into(backImage);
                        }
                    }
                    break;
            }
        }
        // The superclass sees every result, handled here or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 256) {
            //请求权限类型是CAMERA
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Reopens the picker for the image view whose tap triggered the permission
                // request.
                if (pendingView != null) showImagePicker(pendingView);
            } else {
                // On denial, the prompt's confirm button opens this app's settings screen so the
                // user can grant the camera permission there.
                DialogUtils.showPromptWithDismiss(this,
                        getResources().getString(R.string.prompt_permission_graph),
                        new ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                Intent intent = com.briteren.chaungxinmei.utils.AppUtils.getAppSettingsIntent(CertifyActivity.this);
                                startActivity(intent);
                            }
                        }, null);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
