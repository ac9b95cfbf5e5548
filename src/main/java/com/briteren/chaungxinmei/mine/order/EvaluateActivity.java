/*
 * Lets the user rate one ordered good with three star scores, write up to 300 characters and
 * attach up to nine pictures, then posts the evaluation. initData reads the order id and the good
 * from the launching intent, sets all three scores to 5, and asks the server for an upload voucher
 * that configures the VOD upload client. Picking pictures queues each file on that client and
 * records its object key in uploadedKeys. On submit, queued keys start the upload and the last
 * upload success sends them as a JSON array; with no keys the evaluation is sent at once with an
 * empty imgs value.
 */
package com.briteren.chaungxinmei.mine.order;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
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

import com.alibaba.sdk.android.vod.upload.VODUploadClient;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.adapter.EvaluateStarAdapter;
import com.briteren.chaungxinmei.adapter.FeedbackPicAdapter;
import com.briteren.chaungxinmei.api.ApiService;
import com.briteren.chaungxinmei.api.RetrofitClient;
import com.briteren.chaungxinmei.custom.RoundImageView;
import com.briteren.chaungxinmei.entity.BaseResponse;
import com.briteren.chaungxinmei.entity.EvaluateStarEntity;
import com.briteren.chaungxinmei.entity.FeedbackPicEntity;
import com.briteren.chaungxinmei.entity.GoodEntity;
import com.briteren.chaungxinmei.entity.PictureVoucherEntity;
import com.briteren.chaungxinmei.login.LoginActivity;
import com.briteren.chaungxinmei.main.BaseActivity;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.main.TitleBarHolder;
import com.briteren.chaungxinmei.rong.RongBeans.StringIntFlagBean;
import com.briteren.chaungxinmei.rong.RongBeans.StringPairFlagBean;
import com.briteren.chaungxinmei.utils.StringUtils;
import com.briteren.chaungxinmei.utils.decoration.DividerDecoration;
import com.briteren.chaungxinmei.utils.dialog.ConfirmListener;
import com.briteren.chaungxinmei.utils.dialog.DialogUtils;
import com.briteren.chaungxinmei.utils.AppUtils;

import rx.Subscriber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * 商品评价
 */
public class EvaluateActivity extends BaseActivity {

    /**
     * Intent extra keys: the order id string, the Serializable GoodEntity being rated, and the int
     * position of that good in the caller's list, which is sent back in the success event.
     */
    public static final String EXTRA_OID = "oid";
    public static final String EXTRA_GOOD = "good";
    public static final String EXTRA_POSITION = "position";

    /**
     * Also sets the picker's selection limit and decides whether the picture grid keeps an add
     * slot.
     */
    private static final int MAX_PIC_COUNT = 9; // 最多上传图片数量
    /**
     * Request code that onActivityResult matches for the picker result.
     */
    private static final int REQUEST_CODE_PICK = 2;

    private Intent intent;
    /**
     * Uploads only after initUploader has given it credentials and the callback; start() is called
     * from the submit button.
     */
    private VODUploadClient ossClient;
    private TitleBarHolder titleBar;
    private RoundImageView goodImage;
    private RecyclerView starRecycler;
    private EvaluateStarAdapter starAdapter;
    private EditText contentEdit;
    private TextView lengthText;
    private RecyclerView picRecycler;
    private FeedbackPicAdapter picAdapter;
    private TextView picCountText;
    private Button submitButton;

    /**
     * Source of user_id and user_token for the submit request.
     */
    private SharedPreferences preferences = PrefsManager.getInstance().getPreferences();

    /**
     * Paths from the last picker run; they are also passed back to the picker as its preselected
     * set.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();
    /**
     * Kept in the same order as the files added to ossClient; the last entry decides which upload
     * success triggers the submit.
     */
    private ArrayList<String> uploadedKeys = new ArrayList<>(); // 上传图片的 key 集合
    private GoodEntity good;
    private String orderId;
    /**
     * Latest server credentials; a picked file is queued only when this holds a non-empty endpoint
     * and bucket.
     */
    private PictureVoucherEntity voucher;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_order_evaluate);
        intent = getIntent();
        // Created here so the submit button and onActivityResult can call it before any voucher
        // arrives; credentials are set later in initUploader.
        ossClient = new com.alibaba.sdk.android.vod.upload.VODUploadClientImpl(getApplicationContext());

        titleBar = new TitleBarHolder(getWindow().getDecorView());
        goodImage = (RoundImageView) findViewById(R.id.img_evaluate_good_pic);
        starRecycler = (RecyclerView) findViewById(R.id.rv_evaluate);
        starRecycler.setNestedScrollingEnabled(false); // 不跟随滚动
        starRecycler.setLayoutManager(new LinearLayoutManager(this));
        starRecycler.addItemDecoration(new DividerDecoration.Builder(this)
                .color(getResources().getColor(R.color.white))
                .height(R.dimen.list_divider_10)
                .margin(R.dimen.list_divider_left_margin, R.dimen.list_divider_right_margin)
                .build());
        starAdapter = new EvaluateStarAdapter();
        starRecycler.setAdapter(starAdapter);
        contentEdit = (EditText) findViewById(R.id.et_evaluate);
        lengthText = (TextView) findViewById(R.id.tv_evaluate_length);
        picRecycler = (RecyclerView) findViewById(R.id.rv_evaluate_pics);
        // Three picture cells per row.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        picRecycler.setLayoutManager(layoutManager);
        picAdapter = new FeedbackPicAdapter();
        picRecycler.setAdapter(picAdapter);
        picCountText = (TextView) findViewById(R.id.tv_evaluate_pics);
        submitButton = (Button) findViewById(R.id.btn_evaluate_submit);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar.titleText.setText(R.string.title_evaluate_submit);

        if (intent != null) {
            orderId = intent.getStringExtra(EXTRA_OID);
            // The good supplies the header image here and od_id later in submitEvaluation.
            good = (GoodEntity) intent.getSerializableExtra(EXTRA_GOOD);
            if (!StringUtils.isEmpty(good.getP_img())) {
                Glide.with(this)
                        .load(good.getP_img())
                        .into(goodImage);
            }
        }

        initStars();

        // The request is asynchronous and its result is delivered on the main thread, so the
        // showLoading below runs before the callback's hideLoading can close it.
        requestUploadVoucher();

        showLoading();

        // Hard cap of 300 characters; the counter text uses the same limit.
        contentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(300)});
        lengthText.setText("0/300");

        // The grid starts with one add-slot entry (empty path, flag true), and any cell tap opens
        // the picker.
        List<FeedbackPicEntity> dataList = new ArrayList<>();
        dataList.add(new FeedbackPicEntity("", true));
        picAdapter.setNewData(dataList);
    }

    @Override
    protected void bindListeners() {
        titleBar.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboardAndFinish();
            }
        });
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text shows 0/300; otherwise the untrimmed length is shown, so "
                // ab" shows 3/300.
                if (!TextUtils.isEmpty(s.toString().trim())) {
                    lengthText.setText(s.toString().length() + "/" + 300);
                } else {
                    lengthText.setText("0/300");
                }
            }
        });
        picAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Camera permission is needed because the picker is opened with showCamera(true);
                // request code 256 is answered in onRequestPermissionsResult.
                if (android.support.v4.content.ContextCompat.checkSelfPermission(EvaluateActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    android.support.v4.app.ActivityCompat.requestPermissions(EvaluateActivity.this, new String[]{Manifest.permission.CAMERA}, 256);
                } else {
                    openImagePicker();
                }
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateInput()) {
                    // With queued keys the submit happens later from onUploadSucceed; without
                    // pictures it is sent now with an empty imgs value. In both cases the loading
                    // view stays until a network or upload callback hides it.
                    if (uploadedKeys.size() > 0) {
                        ossClient.start();
                    } else {
                        submitEvaluation("");
                    }
                    showLoading();
                }
            }
        });
    }


    /**
     * The row order is fixed: submitEvaluation reads items 0, 1 and 2 as the description-match,
     * service and shipping scores, so reordering these rows changes which score goes where.
     */
    private void initStars() {
        List<EvaluateStarEntity> dataList = new ArrayList<>();
        dataList.add(new EvaluateStarEntity("描述相符", "5"));
        dataList.add(new EvaluateStarEntity("服务态度", "5"));
        dataList.add(new EvaluateStarEntity("物流速度", "5"));
        starAdapter.setNewData(dataList);
    }

    /**
     * Fetches upload credentials on the io scheduler and delivers them on the main thread. Only
     * code "1" configures the uploader; any other code leaves it without credentials, and both
     * outcomes and errors hide the loading view.
     */
    private void requestUploadVoucher() {
        RetrofitClient.getInstance()
                .createService(ApiService.class)
                .assumeRole()
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse<PictureVoucherEntity>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e:" + e.toString());
                        hideLoading();
                    }

                    @Override
                    public void onNext(BaseResponse<PictureVoucherEntity> response) {
                        if (response.getCode().equals("1")) {
                            initUploader(response.getData());
                        }
                        hideLoading();
                    }
                });
    }

    /**
     * The voucher is stored even when incomplete, but the client is initialised only when all four
     * credential fields are non-empty, with uploadCallback and a part size of 512,000 bytes.
     */
    private void initUploader(PictureVoucherEntity voucher) {
        this.voucher = voucher;
        if (!TextUtils.isEmpty(voucher.getAccessKeyId()) && !TextUtils.isEmpty(voucher.getAccessKeySecret()) &&
                !TextUtils.isEmpty(voucher.getSecurityToken()) && !TextUtils.isEmpty(voucher.getExpiration())) {
            ossClient.init(voucher.getAccessKeyId(), voucher.getAccessKeySecret(), voucher.getSecurityToken(), voucher.getExpiration(), uploadCallback);
            ossClient.setPartSize(512 * 1000L);
        }
    }

    /**
     * 选择图片
     */
    private void openImagePicker() {
        // Multi-select up to MAX_PIC_COUNT with a camera entry, preselecting the current paths;
        // the result returns to onActivityResult under REQUEST_CODE_PICK.
        me.nereo.multi_image_selector.MultiImageSelector selector = me.nereo.multi_image_selector.MultiImageSelector.create(this);
        selector.showCamera(true);
        selector.count(MAX_PIC_COUNT);
        selector.multi();
        selector.origin(selectedPaths);
        selector.start(EvaluateActivity.this, REQUEST_CODE_PICK);
    }

    /**
     * Walks every rating row and stops at the first null or "0" score, naming that row's label in
     * the toast; only then is blank text rejected.
     */
    private boolean validateInput() {
        for (int i = 0; i < starAdapter.getData().size(); i++) {
            if (starAdapter.getItem(i).getStar() == null || starAdapter.getItem(i).getStar().equals("0")) {
                showToast("请进行" + starAdapter.getItem(i).getDescribe() + "评分");
                return false;
            }
        }
        if (TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
            showToast("请发表您的看法");
            return false;
        }
        return true;
    }

    /**
     * Sends the user credentials from preferences, the good's od_id, the order id, the trimmed
     * text and the three scores; imgs is either "" or the JSON array of keys. Code "1" toasts,
     * posts events and finishes; error codes 10001 and 02000 toast and open the login screen,
     * 30006 only toasts, and any other error code shows nothing.
     */
    private void submitEvaluation(String imgs) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", preferences.getString("user_id", ""));
        params.put("token", preferences.getString("user_token", ""));
        params.put("od_id", good.getOd_id() + "");
        params.put("order_id", orderId);
        params.put("content", contentEdit.getText().toString().trim());
        params.put("outlook_score", starAdapter.getItem(0).getStar());
        params.put("service_score", starAdapter.getItem(1).getStar());
        params.put("shipp_score", starAdapter.getItem(2).getStar());
        params.put("imgs", imgs);
        RetrofitClient.getInstance()
                .createService(ApiService.class)
                .submitComment(params)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e:" + e.toString());
                        hideLoading();
                    }

                    @Override
                    public void onNext(BaseResponse response) {
                        if (response.getCode().equals("1")) {
                            showToast(R.string.toast_evaluate_success);
                            // A position of -1 means the caller passed none, so the event goes out
                            // without one; EvaluateGoodActivity reads the position to mark that
                            // row as commented.
                            if (getIntent() != null && getIntent().getIntExtra(EXTRA_POSITION, -1) != -1) {
                                org.greenrobot.eventbus.EventBus.getDefault()
                                        .post(new StringIntFlagBean("evaluate", true, getIntent().getIntExtra(EXTRA_POSITION, -1)));
                            } else {
                                org.greenrobot.eventbus.EventBus.getDefault()
                                        .post(new StringIntFlagBean("evaluate", true));
                            }
                            org.greenrobot.eventbus.EventBus.getDefault()
                                    .post(new StringPairFlagBean("order", true));
                            finish();
                        } else {
                            if (response.getErrorCode().equals("10001")) {
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(EvaluateActivity.this, LoginActivity.class));
                            }
                            if (response.getErrorCode().equals("02000")) {
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(EvaluateActivity.this, LoginActivity.class));
                            }
                            if (response.getErrorCode().equals("30006")) {
                                showToast(response.getErrorMsg());
                            }
                        }
                        hideLoading();
                    }
                });
    }

    /**
     * Keys are stored without the "data/" prefix of the object names, so with keys
     * "appImage/1000_0_42.jpg" and "appImage/1000_1_7.jpg" the result is
     * ["appImage/1000_0_42.jpg","appImage/1000_1_7.jpg"].
     */
    private String buildImgsJson() {
        JSONArray array = new JSONArray();
        for (int i = 0; i < uploadedKeys.size(); i++) {
            array.put(uploadedKeys.get(i));
        }
        return array.toString();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 256 is the code used for the camera request in bindListeners; only the first result is
        // checked because only one permission was asked for.
        if (requestCode == 256) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openImagePicker();
            } else {
                // On denial, confirming the dialog starts the intent returned by AppUtils.getAppSettingsIntent.
                DialogUtils.showPromptDialog(this, getResources().getString(R.string.prompt_permission_graph),
                        null, new ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                Intent permissionIntent = AppUtils.getAppSettingsIntent(EvaluateActivity.this);
                                startActivity(permissionIntent);
                            }
                        });
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the current pictures, queued files and keys unchanged.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case REQUEST_CODE_PICK:
                // A new pick replaces the whole selection: the client's files and the keys are
                // both cleared so that the keys stay aligned with the files queued below.
                selectedPaths.clear();
                selectedPaths = data.getStringArrayListExtra("select_result");
                ossClient.clearFiles();
                uploadedKeys.clear();
                List<FeedbackPicEntity> entities = new ArrayList<>();
                for (int i = 0; i < selectedPaths.size(); i++) {
                    FeedbackPicEntity entity = new FeedbackPicEntity(selectedPaths.get(i), false);
                    entities.add(entity);
                    // Without a usable voucher a picture is still shown, but it is neither queued
                    // nor given a key, so it is left out of the submit.
                    if (ossClient != null && voucher != null && !TextUtils.isEmpty(voucher.getEndPoint()) &&
                            !TextUtils.isEmpty(voucher.getBucket())) {
                        // Time in millis, the picture index and 0–99. For example, 1000 ms, index 3
                        // and 42 give "appImage/1000_3_42.jpg".
                        String key = "appImage/" + System.currentTimeMillis() + "_" + i + "_" + ((int) (Math.random() * 100)) + ".jpg";
                        // The object name carries a "data/" prefix, which onUploadSucceed adds
                        // again when comparing; the stored key omits it.
                        ossClient.addFile(selectedPaths.get(i), voucher.getEndPoint(), voucher.getBucket(), "data/" + key);
                        uploadedKeys.add(key);
                    }
                }
                // The counter is always updated. Below MAX_PIC_COUNT, an add slot is appended. At 9,
                // the grid shows only the pictures.
                picCountText.setText(entities.size() + "/" + MAX_PIC_COUNT);
                if (entities.size() < MAX_PIC_COUNT) {
                    entities.add(new FeedbackPicEntity("", true));
                }
                picAdapter.setNewData(entities);
                break;
        }
    }

    /**
     * Upload client callbacks; apart from logging, only token expiry, success and failure act.
     */
    private com.alibaba.sdk.android.vod.upload.VODUploadCallback uploadCallback = new com.alibaba.sdk.android.vod.upload.VODUploadCallback() {
        // 上传进度
        @Override
        public void onUploadProgress(com.alibaba.sdk.android.vod.upload.model.UploadFileInfo task, long uploadedSize, long totalSize) {
            Log.e("TAG", "onProgress ------------------ " + task.getFilePath() + " " + uploadedSize + " " + totalSize);
        }

        // 凭证过期，获取新凭证后继续上传
        @Override
        public void onUploadTokenExpired() {
            Log.e("TAG", "onExpired ------------- ");
            // Hands the client to resumeWithNewVoucher and keeps the voucher it delivers, so later
            // picks use the new endpoint and bucket.
            resumeWithNewVoucher(ossClient, new rx.functions.Action1<PictureVoucherEntity>() {
                @Override
                public void call(PictureVoucherEntity newVoucher) {
                    voucher = newVoucher;
                }
            });
        }

        // 上传重试
        @Override
        public void onUploadRetry(String code, String message) {
            Log.e("TAG", "onUploadRetry ------------- ");
        }

        // 重试后恢复上传
        @Override
        public void onUploadRetryResume() {
            Log.e("TAG", "onUploadRetryResume ------------- ");
        }

        // 开始上传
        @Override
        public void onUploadStarted(com.alibaba.sdk.android.vod.upload.model.UploadFileInfo task) {
            Log.e("TAG", "onUploadStarted ------------- ");
            Log.e("TAG", "file path:" + task.getFilePath()
                    + ", endpoint: " + task.getEndpoint()
                    + ", bucket:" + task.getBucket()
                    + ", object:" + task.getObject()
                    + ", status:" + task.getStatus());
        }

        // 上传成功，最后一张上传完成后提交评价
        @Override
        public void onUploadSucceed(com.alibaba.sdk.android.vod.upload.model.UploadFileInfo task) {
            Log.e("TAG", "onsucceed ------------------" + task.getObject());
            // Compares the finished object name with "data/" plus the last queued key. With keys
            // k0 and k1, success of data/k0 only logs and success of data/k1 submits both keys.
            if (task.getObject().toString().equals("data/" + uploadedKeys.get(uploadedKeys.size() - 1))) {
                submitEvaluation(buildImgsJson());
                hideLoading();
            }
        }

        // 上传失败
        @Override
        public void onUploadFailed(com.alibaba.sdk.android.vod.upload.model.UploadFileInfo task, String code, String message) {

            Log.e("TAG", "onfailed ------------------ " + task.getFilePath() + " " + code + " " + message);
            // A failed upload only hides the loading view; no evaluation is sent.
            hideLoading();
        }
    };


    /**
     * 隐藏键盘并结束当前页面
     */
    private void hideKeyboardAndFinish() {
        // Hides the soft keyboard from the focused view's window before the screen closes.
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        finish();
    }

}
