/*
 * Shows one red packet's details and lets the user open it. On start it fetches the packet by the
 * Intent's red packet id and fills in the sender's portrait, nickname and note. A tap anywhere on
 * the root layout asks the server to open the packet inside the group given by the Intent. Both
 * requests run on the RxJava io scheduler, and their results come back on the main thread, where
 * the loading indicator is hidden. After a successful open it shows the detail screen, writes a
 * local group notice naming the sender kept from the detail load, posts a balance event and closes
 * itself.
 */
package com.briteren.chaungxinmei.rong;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.api.ApiService;
import com.briteren.chaungxinmei.api.RetrofitClient;
import com.briteren.chaungxinmei.custom.RoundImageView;
import com.briteren.chaungxinmei.entity.BaseResponse;
import com.briteren.chaungxinmei.entity.RPDetailEntity;
import com.briteren.chaungxinmei.login.LoginActivity;
import com.briteren.chaungxinmei.main.BaseActivity;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import io.rong.imkit.RongIM;
import io.rong.message.InformationNotificationMessage;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

public class MRPGrabActivity extends BaseActivity {

    /**
     * The caller must supply both extras. The red packet id feeds both requests, and the group id
     * is used only when opening the packet and writing the notice.
     */
    public static final String EXTRA_RED_PACKET_ID = "rid";
    public static final String EXTRA_GROUP_ID = "gid";

    private RelativeLayout rootLayout;
    private FrameLayout cancelLayout;
    private RoundImageView portraitImage;
    private TextView nicknameText;
    private TextView remarkText;

    /**
     * Holds the user id, token and phone that every request map reads; a missing entry is sent as
     * an empty string.
     */
    private SharedPreferences prefs = PrefsManager.getInstance().getPreferences();
    /**
     * Filled by showRedPacketDetail and read by the grab success path. It stays null if the grab
     * finishes before the detail load, and the notice then leaves out the sender's name.
     */
    private String masterNickname;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_red_packet_grab);
        rootLayout = findViewById(R.id.rl_rp_root);
        cancelLayout = findViewById(R.id.fl_rp_cancel);

        portraitImage = findViewById(R.id.img_rp_portrait);
        nicknameText = findViewById(R.id.tv_rp_nickname);
        remarkText = findViewById(R.id.tv_rp_remark);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if(getIntent() != null) {
            // The request is asynchronous and its result is delivered through the main thread's
            // queue, so showLoading on the next line always runs before the matching hideLoading.
            loadRedPacketDetail();
            showLoading();
        }
    }

    @Override
    protected void bindListeners() {
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Every tap on the root starts a new open request and shows loading again.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestGrabRedPacket();
                showLoading();
            }
        });
    }

    private void loadRedPacketDetail() {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", prefs.getString("user_id", ""));
        map.put("token", prefs.getString("user_token", ""));
        map.put("rp_id", getIntent().getStringExtra(EXTRA_RED_PACKET_ID));

        RetrofitClient.getInstance().createService(ApiService.class)
                .getRedPacketDetail(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        BaseResponse response = (BaseResponse) o;
                        // A code of "1" means success. Otherwise only error code "02000" opens
                        // LoginActivity, and every other failure just shows the server's message.
                        if(response.getCode().equals("1")) {
                            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                            // The untyped data arrives as a LinkedTreeMap. It is serialised back
                            // to JSON and parsed again to get a typed RPDetailEntity.
                            RPDetailEntity detailEntity = gson.fromJson(gson.toJson((LinkedTreeMap)response.getData()), RPDetailEntity.class);
                            showRedPacketDetail(detailEntity);
                        } else if(response.getErrorCode().equals("02000")) {
                            showToast(response.getErrorMsg());
                            startActivity(new Intent(MRPGrabActivity.this, LoginActivity.class));
                        } else {
                           showToast(response.getErrorMsg());
                        }
                        // Reached on all three branches, so loading is cleared whatever the code
                        // was.
                        hideLoading();

                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network or parsing errors are only logged; the user sees no message.
                        Log.e("TAG", "e:"+e.toString());
                        hideLoading();
                    }
                });
    }

    private void showRedPacketDetail(RPDetailEntity detailEntity) {
        // An empty portrait URL skips Glide entirely, so the image keeps whatever the layout gives
        // it.
        if(!StringUtils.isEmpty(detailEntity.getMaster_headimg())) {
            RequestOptions options = new RequestOptions()
                    .placeholder(R.mipmap.default_portrait)
                    .error(R.mipmap.default_portrait);
            Glide.with(MRPGrabActivity.this)
                    .load(detailEntity.getMaster_headimg())
                    .apply(options)
                    .into(portraitImage);
        }

        // Kept so the notice written after a successful grab can name the sender.
        masterNickname = detailEntity.getMaster_nickname();
        nicknameText.setText(detailEntity.getMaster_nickname());

        remarkText.setText(detailEntity.getRp_notes());
    }

    private void requestGrabRedPacket() {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", prefs.getString("user_id", ""));
        map.put("token", prefs.getString("user_token", ""));
        map.put("gc_id", getIntent().getStringExtra(EXTRA_GROUP_ID));
        map.put("rp_id", getIntent().getStringExtra(EXTRA_RED_PACKET_ID));

        RetrofitClient.getInstance().createService(ApiService.class)
                .openRedPacket(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        BaseResponse response = (BaseResponse) o;
                        if(response.getCode().equals("1")) {
                            // The detail screen is told which packet to show through the plain
                            // "id" extra.
                            Intent intent = new Intent(MRPGrabActivity.this, MRPDetailActivity.class);
                            intent.putExtra("id", getIntent().getStringExtra(EXTRA_RED_PACKET_ID));
                            startActivity(intent);

                            // The notice text inserts the nickname followed by "的" only when a
                            // nickname was loaded.
                            InformationNotificationMessage notificationMessage = InformationNotificationMessage.obtain("你领取了" + (masterNickname != null ? masterNickname + "的" : "") + "红包");
                            // Writes the notice into the group conversation as an outgoing message
                            // already marked READ. The notice is built locally, not received from
                            // the server.
                            RongIM.getInstance().insertOutgoingMessage(
                                    io.rong.imlib.model.Conversation.ConversationType.GROUP,
                                    getIntent().getStringExtra(EXTRA_GROUP_ID),
                                    io.rong.imlib.model.Message.SentStatus.READ,
                                    notificationMessage,
                                    null);
                            // A StringPairFlagBean keyed "balance" is broadcast so that other
                            // screens subscribed on EventBus can react to the change.
                            EventBus.getDefault().post(new RongBeans.StringPairFlagBean("balance", true));
                            // Removing this screen after starting the detail screen means going
                            // back skips the grab screen.
                            finish();
                        } else if(response.getErrorCode().equals("02000")) {
                            showToast(response.getErrorMsg());
                            startActivity(new Intent(MRPGrabActivity.this, LoginActivity.class));
                        } else {
                            showToast(response.getErrorMsg());
                        }

                        hideLoading();
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e:"+e.toString());
                        hideLoading();
                    }
                });
    }
}
