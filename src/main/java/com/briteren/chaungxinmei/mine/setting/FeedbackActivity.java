/*
 * Lets the user write feedback of up to 300 characters, attach up to three pictures and send both
 * to the server. On start it fetches an upload voucher from assumeRole and, when all four
 * credential fields are non-empty, initializes the VOD upload client with it. Picking pictures
 * queues each file on that client and records its object key in uploadedKeys. Submit either starts
 * the queued uploads, whose success callback posts the feedback with the keys as a JSON array once
 * the last queued key finishes, or posts the text at once with an empty image string. Files are
 * queued only while voucher holds an endpoint and bucket, so the voucher has to arrive before
 * pictures are picked.
 */
package com.briteren.chaungxinmei.mine.setting;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.sdk.android.vod.upload.VODUploadCallback;
import com.alibaba.sdk.android.vod.upload.VODUploadClient;
import com.alibaba.sdk.android.vod.upload.VODUploadClientImpl;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.adapter.FeedbackPicAdapter;
import com.briteren.chaungxinmei.api.ApiService;
import com.briteren.chaungxinmei.api.RetrofitClient;
import com.briteren.chaungxinmei.entity.BaseResponse;
import com.briteren.chaungxinmei.entity.FeedbackPicEntity;
import com.briteren.chaungxinmei.entity.PictureVoucherEntity;
import com.briteren.chaungxinmei.login.LoginActivity;
import com.briteren.chaungxinmei.main.BaseActivity;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.main.TitleBarHolder;
import com.briteren.chaungxinmei.utils.dialog.ConfirmListener;
import com.briteren.chaungxinmei.utils.dialog.DialogUtils;
import com.briteren.chaungxinmei.utils.AppUtils;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.json.JSONArray;

public class FeedbackActivity extends BaseActivity {

    /**
     * Request code for the picture picker, matched in onActivityResult.
     */
    private static final int REQUEST_IMAGE = 2;

    private TitleBarHolder titleBar;
    private EditText contentEdit;
    private TextView lengthText;
    private RecyclerView picRecycler;
    private FeedbackPicAdapter picAdapter;
    private TextView picCountText;

    private Button submitButton;

    private SharedPreferences prefs;

    /**
     * Created in initViews, given credentials in applyVoucher, loaded with files in
     * onActivityResult and started by the submit button.
     */
    private VODUploadClient uploader;

    /**
     * Last voucher received. Its endpoint and bucket decide whether picked files are queued, and
     * it is replaced when the upload token expires.
     */
    private PictureVoucherEntity voucher;

    /**
     * Local paths returned by the picker, passed back to it so earlier choices stay selected.
     */
    private ArrayList<String> selectedPaths;
    /**
     * Object keys of the queued files in queue order, without the "data/" prefix. The last entry
     * tells onUploadSucceed when all uploads are done, and the whole list becomes the imgs JSON.
     */
    private ArrayList<String> uploadedKeys;

    /**
     * Preferences are read here, so prefs is ready before initData and the request methods use it.
     * The two lists start empty rather than null.
     */
    public FeedbackActivity() {
        prefs = PrefsManager.getInstance().getPreferences();
        selectedPaths = new ArrayList<>();
        uploadedKeys = new ArrayList<>();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_feedback);
        uploader = new VODUploadClientImpl(getApplicationContext());
        titleBar = new TitleBarHolder(getWindow().getDecorView());
        contentEdit = (EditText) findViewById(R.id.et_feedback);
        lengthText = (TextView) findViewById(R.id.tv_feedback_length);
        picRecycler = (RecyclerView) findViewById(R.id.rv_feedback);
        // Three columns, matching the three-picture limit of the picker.
        picRecycler.setLayoutManager(new GridLayoutManager(this, 3));
        picAdapter = new FeedbackPicAdapter();
        picRecycler.setAdapter(picAdapter);
        picCountText = (TextView) findViewById(R.id.tv_feedback_pictures);
        submitButton = (Button) findViewById(R.id.btn_feedback_submit);
        // Stays disabled until the text watcher sees non-blank text.
        submitButton.setEnabled(false);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar.titleText.setText(R.string.title_feedback);
        //请求证书
        requestVoucher();
        // The voucher response is delivered on the main thread, so it cannot arrive before
        // showLoading runs. Its callbacks hide the indicator again.
        showLoading();
        //内容最多300字
        contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(300)});
        // Starts at zero to match the empty field; the watcher updates it on each change.
        lengthText.setText("0/300");

        // The grid starts with one entry that has an empty path and flag true. This is the same
        // entry onActivityResult appends while fewer than three pictures are chosen.
        List<FeedbackPicEntity> list = new ArrayList<>();
        list.add(new FeedbackPicEntity("", true));
        picAdapter.setNewData(list);
    }

    @Override
    protected void initListeners() {
        //关闭页面
        titleBar.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboardAndFinish();
            }
        });
        //输入变化
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Blank or whitespace-only text disables submit and shows 0/300. Otherwise the
                // counter shows the untrimmed length, so "  ab " shows 5/300.
                if (!TextUtils.isEmpty(s.toString().trim())) {
                    submitButton.setBackgroundResource(R.drawable.bg_oval_main);
                    submitButton.setEnabled(true);
                    lengthText.setText(s.toString().length() + "/300");
                } else {
                    submitButton.setBackgroundResource(R.drawable.bg_btn_clickable_false);
                    submitButton.setEnabled(false);
                    lengthText.setText("0/300");
                }
            }
        });
        //选择上传图片
        picAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Any tile, including an already chosen picture, opens the picker. The camera
                // permission is asked first because the picker shows a camera option, and code 256
                // is handled in onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(FeedbackActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(FeedbackActivity.this, new String[]{Manifest.permission.CAMERA}, 256);
                } else {
                    openImagePicker();
                }
            }
        });
        //提交
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pictures were queued only if uploadedKeys is non-empty. In that case the
                // feedback is posted from onUploadSucceed after the last upload; otherwise the
                // text is posted with no images.
                if (uploadedKeys.size() > 0) {
                    uploader.start();   //批量上传
                } else {
                    submit("");     //直接提交
                }
                // Shown after the request or upload starts. The callbacks run later on the main
                // thread and hide it.
                showLoading();
            }
        });
    }

    /**
     * 请求证书
     */
    private void requestVoucher() {
        // Fetches temporary upload credentials and passes them to applyVoucher on code "1". The
        // loading indicator is hidden in every outcome, but a failed request leaves voucher null,
        // so later pictures are not queued.
        RetrofitClient.getInstance()
                .createService(ApiService.class)
                .assumeRole()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object object) {
                        // The raw Subscriber receives an Object, so the response is cast to the
                        // voucher response type.
                        handleResponse((BaseResponse<PictureVoucherEntity>) object);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e:" + e.toString());
                        hideLoading();
                    }

                    public void handleResponse(BaseResponse<PictureVoucherEntity> response) {
                        if (response.getCode().equals("1")) {
                            //申请成功
                            applyVoucher(response.getData());
                        }
                        hideLoading();
                    }
                });
    }

    /**
     * 申请证书
     */
    private void applyVoucher(PictureVoucherEntity voucherEntity) {
        // Stored even when the credential check below fails, so endpoint and bucket still decide
        // queuing in onActivityResult.
        voucher = voucherEntity;
        // All four fields must be non-empty. Otherwise init is not called and uploadListener is
        // never attached to the client.
        if (!TextUtils.isEmpty(voucherEntity.getAccessKeyId())
                && !TextUtils.isEmpty(voucherEntity.getAccessKeySecret())
                && !TextUtils.isEmpty(voucherEntity.getSecurityToken())
                && !TextUtils.isEmpty(voucherEntity.getExpiration())) {
            uploader.init(voucherEntity.getAccessKeyId(), voucherEntity.getAccessKeySecret(),
                    voucherEntity.getSecurityToken(), voucherEntity.getExpiration(), uploadListener);
            // Uploads are sent in parts of 500 * 1024 = 512000 bytes.
            uploader.setPartSize(500 * 1024L);
        }
    }

    /**
     * 选择图片
     */
    private void openImagePicker(){
        // Allows up to three pictures, shows a camera tile, selects several at once and preselects
        // the current choice. The result returns to onActivityResult under REQUEST_IMAGE.
        MultiImageSelector selector = MultiImageSelector.create(this);
        selector.showCamera(true);
        selector.count(3);
        selector.multi();
        selector.origin(selectedPaths);
        selector.start(this, REQUEST_IMAGE);
    }

    /**
     * 提交
     */
    private void submit(String images) {
        // Posts the trimmed text, the stored user id and token (empty strings if none are stored)
        // and images. Images is either "" or the JSON array from buildImageJson.
        Map<String, String> params = new HashMap<>();
        params.put("user_id", prefs.getString("user_id", ""));
        params.put("token", prefs.getString("user_token", ""));
        params.put("content", contentEdit.getText().toString().trim());
        params.put("imgs", images);
        RetrofitClient.getInstance().createService(ApiService.class)
                .submitFeedback(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object object) {
                        handleResponse((BaseResponse) object);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e:" + e.toString());
                        hideLoading();
                    }

                    public void handleResponse(BaseResponse response) {
                        // Code "1" shows a success toast and closes the page. The two error codes
                        // below show the server message and open the login screen, and any other
                        // error only hides the loading indicator.
                        if (response.getCode().equals("1")) {
                            //成功
                            showToast(R.string.prompt_feedback_success);
                            hideKeyboardAndFinish();
                        } else {
                            if (response.getErrorCode().equals("10001")) {
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(FeedbackActivity.this, LoginActivity.class));
                            }
                            if (response.getErrorCode().equals("02000")) {
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(FeedbackActivity.this, LoginActivity.class));
                            }
                        }
                        hideLoading();
                    }
                });
    }

    /**
     * 构建图片地址json字串
     */
    private String buildImageJson() {
        // Example: keys "appImage/1_0_5.jpg" and "appImage/1_1_9.jpg" give a two-element JSON
        // array of those strings, without the "data/" prefix used for the uploaded object names.
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < uploadedKeys.size(); i++) {
            jsonArray.put(uploadedKeys.get(i));
        }
        return jsonArray.toString();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the request made from the picture grid is handled here; the superclass still
        // receives every result.
        if (requestCode == 256) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openImagePicker();
            } else {
                // A denial or an empty result, as from an interrupted request, shows a prompt. Its
                // confirm starts the intent built by AppUtils.getAppSettingsIntent.
                DialogUtils.showPromptDialog(
                        this,
                        getResources().getString(R.string.prompt_permission_graph),
                        null,
                        new ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                Intent intent = AppUtils.getAppSettingsIntent(FeedbackActivity.this);
                                startActivity(intent);
                            }
                        }
                );
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker leaves the previous selection and upload queue as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_IMAGE:
                    selectedPaths.clear();
                    selectedPaths = data.getStringArrayListExtra("select_result");
                    // The upload queue and key list are both reset, so a new selection replaces
                    // the old one rather than adding to it. This keeps the keys in step with the
                    // queued files.
                    uploader.clearFiles();
                    uploadedKeys.clear();
                    List<FeedbackPicEntity> picList = new ArrayList<>();
                    // Each picked path becomes a grid entry. It is queued for upload only while a
                    // voucher with endpoint and bucket exists, so without one the pictures show
                    // but the feedback is sent without images.
                    for (int i = 0; i < selectedPaths.size(); i++) {
                        picList.add(new FeedbackPicEntity(selectedPaths.get(i), false));
                        //批量上传
                        if (uploader != null
                                && voucher != null
                                && !TextUtils.isEmpty(voucher.getEndPoint())
                                && !TextUtils.isEmpty(voucher.getBucket())) {
                            // Example object key: time 1000 ms, picture index 2 and random part 7
                            // give "appImage/1000_2_7.jpg". The random part is 0 to 99.
                            String objectKey = "appImage/" + System.currentTimeMillis() + "_" + i + "_" +
                                    ((int) (Math.random() * 100)) + ".jpg";
                            // The uploaded object name adds a "data/" prefix that uploadedKeys
                            // leaves out; onUploadSucceed adds it back when comparing.
                            uploader.addFile(selectedPaths.get(i), voucher.getEndPoint(),
                                    voucher.getBucket(), "data/" + objectKey);
                            uploadedKeys.add(objectKey);
                        }
                    }
                    // Example: two pictures show "2/3" and get a trailing entry for adding more;
                    // three show "3/3" with no trailing entry.
                    picCountText.setText(picList.size() + "/3");
                    if (picList.size() < 3) {
                        picList.add(new FeedbackPicEntity("", true));
                    }
                    picAdapter.setNewData(picList);
                    break;
            }
        }
    }

    /**
     * 隐藏键盘并退出
     */
    private void hideKeyboardAndFinish() {
        // The soft keyboard is hidden from the focused view's window before finishing, so it does
        // not stay open over the previous screen.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        finish();
    }

    /**
     * 上传监听
     */
    private VODUploadCallback uploadListener = new VODUploadCallback() {
        @Override
        public void onUploadStarted(com.alibaba.sdk.android.vod.upload.model.UploadFileInfo uploadTask) {
            Log.e("TAG", "onUploadStarted ------------- ");
            Log.e("TAG", "file path:" + uploadTask.getFilePath() + ", endpoint: " + uploadTask.getEndpoint()
                    + ", bucket:" + uploadTask.getBucket() + ", object:" + uploadTask.getObject()
                    + ", status:" + uploadTask.getStatus());
        }

        @Override
        public void onUploadSucceed(com.alibaba.sdk.android.vod.upload.model.UploadFileInfo uploadTask) {
            Log.e("TAG", "onsucceed ------------------" + uploadTask.getObject());
            // Feedback is posted only when the finished object is "data/" plus the final entry of
            // uploadedKeys. Earlier files only log.
            if (uploadTask.getObject().toString().equals("data/" + uploadedKeys.get(uploadedKeys.size() - 1))) {
                //上传全部成功，提交反馈
                submit(buildImageJson());
                hideLoading();
            }
        }

        @Override
        public void onUploadTokenExpired() {
            Log.e("TAG", "onExpired ------------- ");
            //重新刷新凭证
            resumeWithNewVoucher(uploader, new rx.functions.Action1<PictureVoucherEntity>() {
                @Override
                public void call(PictureVoucherEntity newVoucher) {
                    // The refreshed voucher replaces the stored one, so later picks use its
                    // endpoint and bucket.
                    voucher = newVoucher;
                }
            });
        }

        @Override
        public void onUploadProgress(com.alibaba.sdk.android.vod.upload.model.UploadFileInfo uploadTask, long currentSize, long totalSize) {
            Log.e("TAG", "onProgress ------------------ " + uploadTask.getFilePath() + " " + currentSize + " " + totalSize);
        }

        @Override
        public void onUploadRetry(String code, String message) {
            Log.e("TAG", "onUploadRetry ------------- ");

        }

        @Override
        public void onUploadRetryResume() {
            Log.e("TAG", "onUploadRetryResume ------------- ");

        }

        @Override
        public void onUploadFailed(com.alibaba.sdk.android.vod.upload.model.UploadFileInfo uploadTask, String errorCode, String errorMessage) {
            Log.e("TAG", "onfailed ------------------ " + uploadTask.getFilePath() + " " + errorCode + " " + errorMessage);
            // A failed file hides the loading indicator, and no feedback is posted for this
            // submit.
            hideLoading();
        }
    };

}
