/*
 * Collects the amount, count, type and note for a red packet in a group, then sends it after the
 * user confirms with a pay password. While the form loads, the group's member count is fetched for
 * display. Text watchers on the amount and count fields switch the send button on and off. A tap
 * on send runs a chain of steps in order: checkCanSend, the checkAccount request,
 * checkPayPassword, the password popup, and sendRedPacket with the MD5 of the password. The fields
 * targetId, redPacketType, remark and clickedView carry state between these steps. On success the
 * new packet id and note go back to the calling screen through setResult.
 */
package com.briteren.chaungxinmei.rong;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.api.ApiService;
import com.briteren.chaungxinmei.api.RetrofitClient;
import com.briteren.chaungxinmei.entity.BaseResponse;
import com.briteren.chaungxinmei.entity.GroupEntity;
import com.briteren.chaungxinmei.login.LoginActivity;
import com.briteren.chaungxinmei.login.PhoneBindActivity;
import com.briteren.chaungxinmei.main.BaseActivity;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.main.TitleBarHolder;
import com.briteren.chaungxinmei.mine.setting.PassSetActivity;
import com.briteren.chaungxinmei.utils.DecimalInputFilter;
import com.briteren.chaungxinmei.utils.Md5Utils;
import com.briteren.chaungxinmei.utils.StringUtils;
import com.briteren.chaungxinmei.utils.dialog.ConfirmListener;
import com.briteren.chaungxinmei.utils.dialog.DialogUtils;
import com.briteren.chaungxinmei.utils.payment.CancelListener;
import com.briteren.chaungxinmei.utils.payment.PayPasswordPopup;
import com.briteren.chaungxinmei.utils.payment.SelectListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class MRPSendActivity extends BaseActivity {

    /**
     * These are the values sent as the "type" parameter.
     */
    public static final String TYPE_LUCKY = "1";
    public static final String TYPE_NORMAL = "2";

    /**
     * EXTRA_TARGET_ID is the group id read from the incoming Intent. EXTRA_ID and EXTRA_REMARK are
     * keys of the result Intent.
     */
    public static final String EXTRA_TARGET_ID = "targetId";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_REMARK = "remark";

    private TitleBarHolder titleBar;

    private TabLayout tabLayout;

    private EditText amountEdit;
    private EditText numberEdit;
    private TextView groupPersonsText;
    private TextView remarkEdit;
    private Button sendButton;

    private SharedPreferences prefs = PrefsManager.getInstance().getPreferences();
    private String targetId;
    private String memberCount;
    /**
     * Starts as the value the tab listener gives position 0, so the type is already right before
     * any tab is changed.
     */
    private String redPacketType = TYPE_NORMAL;
    /**
     * Replaced by the default hint text when the group loads, and by the user's text whenever the
     * remark field changes.
     */
    private String remark = "";

    private Intent intent;
    /**
     * The send button that was tapped, kept so the password popup can be anchored to it later in
     * the chain.
     */
    private View clickedView;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_red_packet_send);

        // Colouring the status bar needs API 21 or later, so older devices keep the default.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.rp_color));
        }

        intent = getIntent();
        titleBar = new TitleBarHolder(getWindow().getDecorView());
        tabLayout = findViewById(R.id.tab_rp);
        amountEdit = findViewById(R.id.et_rp);
        numberEdit = findViewById(R.id.et_rp_num);
        groupPersonsText = findViewById(R.id.tv_rp_group_persons);
        remarkEdit = findViewById(R.id.et_rp_remark);
        sendButton = findViewById(R.id.btn_rp_send);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar.titleLayout.setBackgroundResource(R.color.rp_color);
        titleBar.titleText.setText(R.string.title_rp_sed);

        if(intent != null) {
            targetId = intent.getStringExtra(EXTRA_TARGET_ID);
            loadGroupInfo();
            showLoading();
        }

        // 新建两个tab，set给TabLayout
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_rp_bp_t));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_rp_bp_xiao));

        DecimalInputFilter digitsFilter = new DecimalInputFilter();
        InputFilter[] filters = {digitsFilter};
        amountEdit.setFilters(filters);

        // The note is capped at 20 characters.
        remarkEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
    }

    @Override
    protected void bindListeners() {
        titleBar.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 maps to TYPE_NORMAL ("2") and position 1 maps to TYPE_LUCKY ("1").
                // Reselecting a tab changes nothing.
                if(tab.getPosition() == 0) {
                    redPacketType = TYPE_NORMAL;
                } else if(tab.getPosition() == 1) {
                    redPacketType = TYPE_LUCKY;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        amountEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button is enabled only when the amount is above 0 and at most 10000, the
                // count is above 0 and at most 200, and the amount is at least 0.01 times the
                // count. Example: count 10 and amount 0.05 is below 0.10, so the button is
                // disabled.
                if(!TextUtils.isEmpty(s.toString().trim()) && Double.valueOf(s.toString().trim()) > 0) {
                    if(Double.valueOf(s.toString().trim()) <= 10000) {
                        if(!TextUtils.isEmpty(numberEdit.getText().toString().trim()) &&
                                Integer.valueOf(numberEdit.getText().toString().trim()) <= 200 &&
                                Integer.valueOf(numberEdit.getText().toString().trim()) > 0) {
                            // For counts above 100, the warning toast appears only when the amount
                            // text is exactly 4 characters long. Example: with count 150, typing
                            // "1.49" toasts because 1.49 < 1.50, while the shorter "1.4" on the
                            // way there disables the button silently.
                            if(Integer.valueOf(numberEdit.getText().toString().trim()) > 100) {
                                if(Double.valueOf(s.toString().trim()) < 0.01 * Integer.valueOf(numberEdit.getText().toString().trim())) {
                                    if(s.toString().trim().length() == 4) {
                                        showToast("单个红包不可低0.01元");
                                    }
                                    sendButton.setBackgroundResource(R.drawable.bg_btn_rp_send_disable);
                                    sendButton.setEnabled(false);
                                } else if(Double.valueOf(s.toString().trim()) >= 0.01 * Integer.valueOf(numberEdit.getText().toString().trim())) {
                                    sendButton.setBackgroundResource(R.drawable.bg_btn_rp_send);
                                    sendButton.setEnabled(true);
                                } else {
                                    showToast("单个红包不可低0.01元");
                                    sendButton.setBackgroundResource(R.drawable.bg_btn_rp_send_disable);
                                    sendButton.setEnabled(false);
                                }
                            } else if(Double.valueOf(s.toString().trim()) >= 0.01 * Integer.valueOf(numberEdit.getText().toString().trim())) {
                                sendButton.setBackgroundResource(R.drawable.bg_btn_rp_send);
                                sendButton.setEnabled(true);
                            } else {
                                showToast("单个红包不可低0.01元");
                                sendButton.setBackgroundResource(R.drawable.bg_btn_rp_send_disable);
                                sendButton.setEnabled(false);
                            }
                        } else {
                            // The amount is valid but the count is empty or out of range, so
                            // sending stays off.
                            sendButton.setBackgroundResource(R.drawable.bg_btn_rp_send_disable);
                            sendButton.setEnabled(false);
                        }
                    } else {
                        showToast("红包总额不可超过10000元");
                        sendButton.setBackgroundResource(R.drawable.bg_btn_rp_send_disable);
                        sendButton.setEnabled(false);
                    }
                } else {
                    sendButton.setBackgroundResource(R.drawable.bg_btn_rp_send_disable);
                    sendButton.setEnabled(false);
                }
            }
        });

        numberEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This applies the same rule as the amount watcher, seen from the count side.
                // Whichever field changes last decides the button state. Example: a count of 201
                // shows the 200 limit toast and disables the button.
                if(!TextUtils.isEmpty(s.toString().trim()) && Integer.valueOf(s.toString().trim()) > 0) {
                    if(Integer.valueOf(s.toString().trim()) <= 200) {
                        if(!TextUtils.isEmpty(amountEdit.getText().toString().trim()) &&
                                Double.valueOf(amountEdit.getText().toString().trim()) <= 10000 &&
                                Double.valueOf(amountEdit.getText().toString().trim()) > 0) {
                            if(Double.valueOf(amountEdit.getText().toString().trim()) >= 0.01 * Integer.valueOf(s.toString().trim())) {
                                sendButton.setBackgroundResource(R.drawable.bg_btn_rp_send);
                                sendButton.setEnabled(true);
                            } else {
                                showToast("单个红包不可低0.01元");
                                sendButton.setBackgroundResource(R.drawable.bg_btn_rp_send_disable);
                                sendButton.setEnabled(false);
                            }
                        }  else {
                            sendButton.setBackgroundResource(R.drawable.bg_btn_rp_send_disable);
                            sendButton.setEnabled(false);
                        }
                    } else {
                        showToast("一次最多发200个红包");
                        sendButton.setBackgroundResource(R.drawable.bg_btn_rp_send_disable);
                        sendButton.setEnabled(false);
                    }
                } else {
                    sendButton.setBackgroundResource(R.drawable.bg_btn_rp_send_disable);
                    sendButton.setEnabled(false);
                }
            }
        });

        remarkEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A blank note falls back to the default hint text, so the server never receives
                // an empty remark after an edit.
                if(!TextUtils.isEmpty(s.toString().trim())) {
                    remark = s.toString().trim();
                } else {
                    remark = getResources().getString(R.string.hint_et_rp_remark);
                }
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // clickedView is saved before the request because the popup that needs it opens
                // only after the account check returns.
                if (checkCanSend()) {
                    clickedView = v;
                    requestPayInfo();
                    showLoading();
                }
            }
        });
    }

    /**
     * Fetches the group so the screen can show its member count. Failures are silent apart from
     * clearing loading.
     */
    private void loadGroupInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", prefs.getString("user_id", ""));
        map.put("token", prefs.getString("user_token", ""));
        map.put("gc_id", targetId);

        RetrofitClient.getInstance().createService(ApiService.class)
                .getGroupInfo(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        BaseResponse response = (BaseResponse) o;
                        if(response.getCode().equals("1")) {
                            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                            GroupEntity groupEntity = gson.fromJson(gson.toJson((LinkedTreeMap)response.getData()), GroupEntity.class);
                            // memberCount is only used to build the display text below.
                            memberCount = "" + groupEntity.getTotal();
                            groupPersonsText.setText(getResources().getString(R.string.tv_rp_group_person) + memberCount + getResources().getString(R.string.tv_rp_group_person_unit));
                            // Sets the default note, so a packet sent without touching the remark
                            // field still carries text.
                            remark = getResources().getString(R.string.hint_et_rp_remark);
                        }
                        hideLoading();
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                    }
                });
    }

    // 检查是否够符合发送条件
    private boolean checkCanSend() {
        boolean canSend = false;
        // A user with no saved phone is sent to bind one first. The amount is not checked here,
        // because the watchers already control whether the button is enabled.
        if (StringUtils.isEmpty(prefs.getString("phone", ""))) {
            startActivity(new Intent(this, PhoneBindActivity.class));
        } else if (TextUtils.isEmpty(numberEdit.getText().toString().trim())) {
            showToast(R.string.prompt_et_rp_num);
        } else {
            canSend = true;
        }
        return canSend;
    }

    private void requestPayInfo() {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", prefs.getString("user_id", ""));
        map.put("token", prefs.getString("user_token", ""));

        RetrofitClient.getInstance().createService(ApiService.class)
                .checkAccount(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        BaseResponse response = (BaseResponse) o;
                        if(response.getCode().equals("1")) {
                            // The data is treated as a string map that must hold "hasPayPassword".
                            checkPayPassword((LinkedTreeMap<String, String>) response.getData());
                        } else {
                            // Error codes "10001" and "02000" both lead to LoginActivity. Any
                            // other error code ends silently.
                            if(response.getErrorCode().equals("10001")) {
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(MRPSendActivity.this, LoginActivity.class));
                            }
                            if(response.getErrorCode().equals("02000")) {
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(MRPSendActivity.this, LoginActivity.class));
                            }
                        }
                        // This runs as soon as the popup or dialog has been shown. The send
                        // request shows its own loading later.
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

    private void checkPayPassword(LinkedTreeMap<String, String> map) {
        // A value of "1" goes straight to the password popup. Any other value offers to open
        // PassSetActivity with source "pay", and the send does not resume afterwards, so the user
        // must tap send again.
        if(map.get("hasPayPassword").equals("1")) {
            verifyPayPassword();
        } else {
            DialogUtils.showPromptDialog(this, getResources().getString(R.string.prompt_pay_pass_set), null, new ConfirmListener() {
                @Override
                public void onConfirm() {
                    Intent intent = new Intent(MRPSendActivity.this, PassSetActivity.class);
                    intent.putExtra("source", "pay");
                    startActivity(intent);
                }
            });
        }
    }

    private void verifyPayPassword() {
        // The popup is anchored to the tapped button. Cancelling it does nothing, and the user can
        // tap send to retry.
        PayPasswordPopup
                .getInstance()
                .withActivity(this)
                .showAtBottom(clickedView, new CancelListener() {
                    @Override
                    public void onCancel() {

                    }
                }, new SelectListener() {
                    @Override
                    public void onSelected(String password) {
                        try {
                            // Only the MD5 hash of the password is sent. If hashing throws, the
                            // stack trace is printed, no request is sent and no loading is shown.
                            sendRedPacket(Md5Utils.md5(password));
                            showLoading();
                        } catch (InvalidKeyException e) {
                            e.printStackTrace();
                        } catch (NoSuchAlgorithmException e) {
                            e.printStackTrace();
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void sendRedPacket(String pass) {
        Map<String, String> map = new HashMap<>();
        map.put("user_id", prefs.getString("user_id", ""));
        map.put("token", prefs.getString("user_token", ""));
        map.put("gc_id", targetId);
        map.put("type", redPacketType);
        // The amount and count are sent as the raw trimmed text that the watchers checked.
        map.put("amount", amountEdit.getText().toString().trim());
        map.put("num", numberEdit.getText().toString().trim());
        map.put("pass", pass);
        // If neither the group load nor the remark watcher has run, this is still the initial
        // empty string.
        map.put("remarks", remark);

        RetrofitClient.getInstance().createService(ApiService.class)
                .issueRedPacket(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        BaseResponse response = (BaseResponse) o;
                        if(response.getCode().equals("1")) {
                            LinkedTreeMap redPacketIdMap = (LinkedTreeMap) response.getData();
                            // Gson parses untyped numbers as Double, so an id of 12345 comes back
                            // as 12345.0. Converting through longValue turns it back into "12345".
                            String id = String.valueOf(Double.valueOf(redPacketIdMap.get("rp_id").toString()).longValue());
                            Intent intent = new Intent();
                            intent.putExtra(EXTRA_ID, id);
                            intent.putExtra(EXTRA_REMARK, remark);
                            // The result is set before finish so the calling screen receives the
                            // packet id and note.
                            setResult(RESULT_OK, intent);
                            finish();
                            // finish only schedules closing the screen, so this balance event is
                            // still posted.
                            EventBus.getDefault().post(new RongBeans.StringPairFlagBean("balance", true));
                        } else if(response.getErrorCode().equals("02000")) {
                            showToast(response.getErrorMsg());
                            startActivity(new Intent(MRPSendActivity.this, LoginActivity.class));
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
                        // Send failures are logged and loading is cleared, and the form stays open
                        // for another try.
                        Log.e("TAG", "e:"+e.toString());
                        hideLoading();
                    }
                });
    }

}
