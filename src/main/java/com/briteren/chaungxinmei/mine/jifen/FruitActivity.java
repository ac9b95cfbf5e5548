/*
 * Runs a points-based fruit-machine game. The player moves locally held consume points into six
 * bet slots in 10-point steps, then presses Go: the wheel highlight starts spinning at once while
 * the bets go to the server. The server's reply sets winFlag, prizeAmount and targetIndex, and
 * showResult turns these into stopIndex. Each timer tick advances spinIndex until it reaches
 * stopIndex and posts a stop to the handler. onFinish shows the win or loss and updates balance,
 * then after three seconds setControlsEnabled(true) clears the bets and restores the idle
 * stopIndex of 124. A failed request refunds the locally deducted bets before that reset clears
 * them.
 */
package com.briteren.chaungxinmei.mine.jifen;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.api.ApiService;
import com.briteren.chaungxinmei.api.RetrofitClient;
import com.briteren.chaungxinmei.custom.CountDownTimer;
import com.briteren.chaungxinmei.custom.FruitSurfaceView;
import com.briteren.chaungxinmei.entity.BaseResponse;
import com.briteren.chaungxinmei.entity.FruitEntity;
import com.briteren.chaungxinmei.entity.MineScoreEntity;
import com.briteren.chaungxinmei.login.LoginActivity;
import com.briteren.chaungxinmei.main.BaseActivity;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.main.TitleBarHolder;
import com.briteren.chaungxinmei.rong.RongBeans;
import com.briteren.chaungxinmei.utils.StringUtils;
import com.briteren.chaungxinmei.utils.ThrottleClickListener;
import com.briteren.chaungxinmei.utils.PriceUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.LinkedTreeMap;
import com.yanzhenjie.sofia.Sofia;

import rx.Subscriber;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * 积分水果机
 */
public class FruitActivity extends BaseActivity {

    // constants
    private static final double MAX_BET = 500.0;      // 单注最高积分
    /**
     * Each tap on a slot moves BET_STEP points from balance into that slot, capped at MAX_BET, so
     * a slot holds 0 to 500 in steps of 10.
     */
    private static final double BET_STEP = 10.0;      // 每次点选增加的积分

    // define view
    private TitleBarHolder titleBar;
    private TextView scoreText;               // 消费积分显示
    private ImageView goView;                 // Go
    private FrameLayout goLayout;             // GoLayout(circle)
    private ImageView circle1View;
    private ImageView circle2View;
    private ImageView circle3View;
    private ImageView circle4View;
    private ImageView goEnableView;
    private Animation circle1Anim;
    private Animation circle2Anim;
    private Animation circle3Anim;
    private GifImageView goingView;           // 跳动的go
    private GifDrawable goingDrawable;        // 跳动动画
    private FruitSurfaceView fruitSurface;    // 水果机面板
    private RelativeLayout resultLayout;      // 中奖结果
    private ImageView resultImage;
    private TextView resultText;
    private ImageView loseImage;              // 很遗憾，没中奖
    private ImageView gameRuleView;           // 游戏规则

    // shared preferences
    private SharedPreferences prefs = PrefsManager.getInstance().getPreferences();

    // properties
    private Animation goAnim = null;          // Go按钮动画效果

    /**
     * Indexes of betTextIds and betImageIds line up: tapping betImageViews[i] raises
     * betTextViews[i]. That text is the only record of the bet and is read back by refundBets and
     * buildLotteryJson.
     */
    private int[] betTextIds = {R.id.tv_fruit_num1, R.id.tv_fruit_num2, R.id.tv_fruit_num3,
            R.id.tv_fruit_num4, R.id.tv_fruit_num5, R.id.tv_fruit_num6};
    private TextView[] betTextViews = new TextView[betTextIds.length]; // 投注积分

    private int[] betImageIds = {R.id.img_fruit_select1, R.id.img_fruit_select2, R.id.img_fruit_select3,
            R.id.img_fruit_select4, R.id.img_fruit_select5, R.id.img_fruit_select6};
    private ImageView[] betImageViews = new ImageView[betImageIds.length];  // 点选投注积分

    private int[] soundResIds = {R.raw.fruit_cathectic, R.raw.fruit_success, R.raw.fruit_lose};
    /**
     * Pool ids kept in the same order as soundResIds; index 0 is played both on each bet tap and
     * on each spin tick.
     */
    private int[] soundIds = new int[soundResIds.length];   // 转动、中奖、未中奖
    private SoundPool soundPool;              // 音效
    private MediaPlayer bgPlayer;             // 游戏背景音乐

    /**
     * Local running value: bets are deducted here before the server sees them, so a failed lottery
     * request must add them back, and a prize is added here when onFinish shows a win.
     */
    private double balance = 0;               // 当前消费积分

    /**
     * Sixteen entries that are the border indexes of a 5-wide row-major grid, listed around the
     * ring; the spin walks this array modulo its length and passes the value to
     * fruitSurface.selectIndex.
     */
    private int[] wheelPositions        // 水果机面板数字分布
            = {0, 1, 2, 3, 4, 9, 14, 19, 24, 23, 22, 21, 20, 15, 10, 5};
    /**
     * Counts timer ticks since the spin began, not a cell; the cell shown is
     * wheelPositions[(startIndex + spinIndex) % 16].
     */
    private int spinIndex = 0;            // 转动位置
    /**
     * An offset into wheelPositions, not a grid value; onFinish sets it to targetIndex so the next
     * spin starts from where the last one landed.
     */
    private int startIndex = 0;           // 起始位置（上次的结束位置）
    private int targetIndex = 0;          // 终点位置
    /**
     * 124 is the idle value: setControlsEnabled(true) restores it and the record and rule clicks
     * test for it. It is also the tick the 25 s timer reaches at about 400 ms left, so a spin that
     * never gets a server answer stops there by itself.
     */
    private int stopIndex = 124;          // 强行停止的位置
    /**
     * Empty means no result yet; onFinish tests it to choose between showing a result and a plain
     * reset, then clears it.
     */
    private String winFlag = "";          // 是否中奖(1-中奖，0-不中奖)
    private String prizeAmount = "0.00";  // 中奖积分数额
    private CountDownTimer spinTimer;     // 水果机面板转动定时器
    /**
     * Created with the no-arg constructor on the thread that builds the activity. Message 0 comes
     * from onTick, so the stop runs after the current tick returns instead of cancelling and
     * nulling the timer from inside its own callback.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:                   // 停止转动
                    stopSpinTimer();      // 不管什么情况，立刻停止转动
                    break;
            }
        }
    };

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_fruit);

        // 沉浸式状态栏
        Sofia.with(this).statusBarBackground(0).invasionStatusBar();

        // 初始化界面元素
        titleBar = new TitleBarHolder(getWindow().getDecorView());
        scoreText = findViewById(R.id.tv_fruit_xiao);
        goView = findViewById(R.id.img_fruit_go);           // 点击按钮
        goLayout = findViewById(R.id.fl_fruit_go);          // Go圆圈布局
        circle1View = findViewById(R.id.img_fruit_circle1); // Go圆圈1
        circle2View = findViewById(R.id.img_fruit_circle2); // Go圆圈2
        circle3View = findViewById(R.id.img_fruit_circle3); // Go圆圈3
        circle4View = findViewById(R.id.img_fruit_circle4); // Go圆圈4
        goEnableView = findViewById(R.id.img_fruit_go_enable);  // Go按钮
        goingView = findViewById(R.id.img_fruit_going);     // 跳动的go
        fruitSurface = findViewById(R.id.fsv_fruit);        // 水果机面板
        resultLayout = findViewById(R.id.rl_fruit_result);  // 中奖结果
        resultImage = findViewById(R.id.img_fruit_result);
        resultText = findViewById(R.id.tv_fruit_result);
        loseImage = findViewById(R.id.img_fruit_lose);      // 未中奖

        // 获取点选数字投注积分控件（选择点选投注积分）
        for (int i = 0; i < betTextIds.length; i++) {
            betTextViews[i] = findViewById(betTextIds[i]);      // 投注积分
            betImageViews[i] = findViewById(betImageIds[i]);    // 点选投注积分
            // Each listener keeps its own slot index, so one class serves all six slots.
            betImageViews[i].setOnClickListener(new BetClickListener(i));
        }

        // 游戏规则
        gameRuleView = findViewById(R.id.img_fruit_game_rule);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // 设置标题属性
        titleBar.titleLayout.setBackgroundColor(Color.TRANSPARENT);
        titleBar.titleText.setText(getResources().getString(R.string.title_fruit));
        titleBar.rightText.setText(getResources().getString(R.string.tv_bp_record));
        titleBar.rightText.setVisibility(View.VISIBLE);

        // 背景音乐
        bgPlayer = MediaPlayer.create(FruitActivity.this, R.raw.fruit_bg);
        // Started by setControlsEnabled(true) and onResume, paused while spinning and in onPause,
        // released in onDestroy.
        bgPlayer.setLooping(true);  // 设置循环播放

        // 初始化音效
        // 第一个参数是可以支持的声音数量，第二个是声音类型，第三个是声音的品质——0
        soundPool = new SoundPool(100, AudioManager.STREAM_MUSIC, 0);
        // 加载音效
        for (int i = 0; i < soundResIds.length; i++) {     // i-该音效
            // The returned ids are stored so later play calls can refer to each loaded sound.
            soundIds[i] = soundPool.load(this, soundResIds[i], 1);
        }

        // 水果机跳动动画
        try {
            // If loading throws, goingDrawable stays null.
            goingDrawable = new GifDrawable(getResources(), R.mipmap.fruit_going);
            goingView.setImageDrawable(goingDrawable);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // 获取当前登录用户的代币积分
        loadBalance();

        // 进入可投注状态
        setControlsEnabled(true);

        // 加载等待框
        showLoading();
    }

    @Override
    protected void bindListeners() {
        // 返回键
        titleBar.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // 投注记录
        titleBar.rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only while idle is the current resting cell handed to the surface before opening
                // the record screen.
                if (stopIndex == 124) {  // 保存当前位置
                    fruitSurface.setLastIndex(wheelPositions[startIndex]);
                }
                startActivity(new Intent(FruitActivity.this, FBpRecordActivity.class));
            }
        });

        // 投注(GO)
        goingView.setOnClickListener(new ThrottleClickListener() {
            @Override
            protected void onThrottledClick(View v) {
                // Controls go off and the spin starts before the request, so the wheel moves while
                // the server answers; showResult then places stopIndex ahead of wherever spinIndex
                // has reached.
                setControlsEnabled(false);          // 不可点击
                startSpinTimer();                   // 开启转动
                requestLottery();                   // 提交投注点数，确定结束位置
            }
        });

        // 游戏规则
        gameRuleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stopIndex == 124) {  // 保存当前位置
                    fruitSurface.setLastIndex(wheelPositions[startIndex]);
                }
                startActivity(new Intent(FruitActivity.this, FGameRuleActivity.class));
            }
        });
    }

    /**
     * 获取当前登录用户的代币积分
     */
    private void loadBalance() {
        // 构造请求参数
        Map<String, String> parameters = new HashMap<>();
        parameters.put("user_id", prefs.getString("user_id", ""));
        parameters.put("token", prefs.getString("user_token", ""));

        // Results are observed on the main thread, so the showLoading at the end of initData runs
        // before this callback's hideLoading.
        RetrofitClient.getInstance().createService(ApiService.class)
                .transactionC(parameters)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        onResponse((BaseResponse) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e:" + e.toString());

                        // 关闭等待框
                        hideLoading();
                    }

                    public void onResponse(BaseResponse baseResponse) {
                        if (baseResponse.getCode().equals("1")) {  // 请求成功
                            // 剩余积分
                            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                            // getData arrives as a generic LinkedTreeMap, so it is serialized back
                            // to JSON and parsed into the typed entity.
                            MineScoreEntity mineScoreEntity = gson.fromJson(
                                    gson.toJson((LinkedTreeMap) baseResponse.getData()),
                                    MineScoreEntity.class);
                            scoreText.setText(getResources().getString(R.string.tv_fruit_bp_xiao)
                                    + StringUtils.formatAmount(mineScoreEntity.getConsume()));
                            // The server value replaces any local balance; bet taps are checked
                            // against this number.
                            balance = Double.valueOf(mineScoreEntity.getConsume()); // 记录积分
                        } else if (baseResponse.getErrorCode().equals("10001")
                                || baseResponse.getErrorCode().equals("02000")) {   //用户在其他地方登录或无此用户
                            showToast(baseResponse.getErrorMsg());
                            startActivity(new Intent(FruitActivity.this, LoginActivity.class));
                        }

                        // 关闭等待框
                        hideLoading();
                    }
                });
    }

    /**
     * 请求抽奖，确定结束位置
     */
    private void requestLottery() {
        // 构造请求参数
        Map<String, String> parameters = new HashMap<>();
        parameters.put("user_id", prefs.getString("user_id", ""));
        parameters.put("token", prefs.getString("user_token", ""));
        // Bets are sent as one JSON array string built from the slot texts.
        parameters.put("lottery", buildLotteryJson());

        RetrofitClient.getInstance().createService(ApiService.class)
                .startLottery(parameters)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        onResponse((BaseResponse) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e:" + e.toString());
                        // Refund comes before stopSpinTimer because that call runs onFinish, whose
                        // setControlsEnabled(true) resets every bet text to "0".
                        refundBets();
                        // 停止转动
                        fruitSurface.selectIndex(0);
                        stopSpinTimer();
                    }

                    public void onResponse(BaseResponse baseResponse) {
                        if (baseResponse.getCode().equals("1")) {          // 投注成功
                            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
                            FruitEntity fruitEntity = gson.fromJson(
                                    gson.toJson((LinkedTreeMap) baseResponse.getData()),
                                    FruitEntity.class);

                            // 通知更新积分
                            org.greenrobot.eventbus.EventBus.getDefault().post(new RongBeans.StringPairFlagBean("balance", true));

                            // 计算停止位置
                            showResult(fruitEntity);
                        } else if (!baseResponse.getErrorCode().equals("10001")
                                && !baseResponse.getErrorCode().equals("02000")) {  // 其他失败
                            showToast(baseResponse.getErrorMsg());              // 显示网络返回的失败原因
                            // Same order as onError: refund while the bet texts still hold the
                            // amounts, then move the highlight to cell 0 and stop.
                            refundBets();

                            // 停止转动
                            fruitSurface.selectIndex(0);
                            stopSpinTimer();
                        } else {
                            // 账号在其他地方登录或无此用户，重新登录
                            showToast(baseResponse.getErrorMsg());
                            // The timer is left running here; stopIndex is still 124, so the spin
                            // stops at that tick and onFinish, finding winFlag empty, resets the
                            // controls.
                            startActivity(new Intent(FruitActivity.this, LoginActivity.class));
                        }
                    }
                });
    }

    // 退还本次投注积分
    private void refundBets() {
        for (int i = 0; i < betTextViews.length; i++) {
            // Slot texts are integer strings; each is added back through PriceUtils.add and the
            // total is shown again.
            balance = PriceUtils.add(balance, Double.valueOf(betTextViews[i].getText().toString()));
        }
        scoreText.setText(getResources().getString(R.string.tv_fruit_bp_xiao)
                + StringUtils.formatAmount("" + balance));
    }

    /**
     * 根据抽奖结果计算停止位置
     *
     * @param fruitEntity 抽奖结果
     */
    private void showResult(FruitEntity fruitEntity) {
        winFlag = fruitEntity.getIswin();             // 投注成功，获取结果
        if (fruitEntity.getIswin().equals("1")) {     // 中奖
            prizeAmount = fruitEntity.getPrizeAmount();  // 记录中奖点数
        }
        // The server's pos counts from 1; targetIndex is the 0-based offset into wheelPositions.
        targetIndex = fruitEntity.getPos() - 1;       // 中奖位置

        // 至少再转两圈后停在中奖位置
        if (spinIndex < wheelPositions.length * 2) { // 还没转满两圈
            if (startIndex <= targetIndex) {
                // Example: start 3, target 10 gives 32 + 10 - 3 = 39, and (3 + 39) % 16 = 10. The
                // result is at least 32, beyond any spinIndex in this branch.
                stopIndex = wheelPositions.length * 2 + targetIndex - startIndex;
            } else {
                // When the target lies behind the start an extra lap is added. Example: start 5,
                // target 2 gives 32 + 2 - 5 + 16 = 45, and (5 + 45) % 16 = 2. The minimum is 33,
                // still ahead of spinIndex.
                stopIndex = wheelPositions.length * 2 + targetIndex - startIndex
                        + wheelPositions.length;
            }
        } else {                                     // 已转满两圈
            // With k = spinIndex / 16 full laps done, the stop lands in the lap after the next.
            // Example: spinIndex 40, start 5, target 2 gives (2 + 1) * 16 + 2 + 16 - 5 = 61. Then
            // (5 + 61) % 16 = 2, and 61 > 40.
            stopIndex = (spinIndex / wheelPositions.length + 1) * wheelPositions.length + targetIndex
                    + wheelPositions.length - startIndex;
            // Keeps stopIndex within the ticks the 25 s countdown produces.
            if (stopIndex > 124) {
                stopIndex = 124;
            }
        }
    }

    /**
     * 点选投注
     */
    private class BetClickListener implements View.OnClickListener {

        private int position;     // 投注位置下标

        public BetClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            // The balance must cover one more step before the slot is touched.
            if (PriceUtils.subtract(balance, BET_STEP) >= 0) {  // 积分足够
                // Example: "490" becomes 500 and is accepted; "500" becomes 510 and is refused by
                // the next check.
                int value = (int) (Integer.valueOf(betTextViews[position].getText().toString()) + BET_STEP);
                if (value <= MAX_BET) {                    // 单注不能超过指定最大值
                    soundPool.play(soundIds[0], 1.0f, 1.0f, 0, 0, 1);  // 投注声音
                    betTextViews[position].setText("" + value);                 // 更新界面数值
                    balance = PriceUtils.subtract(balance, BET_STEP);        // 更新积分为扣除后的新值
                    scoreText.setText(getResources().getString(R.string.tv_fruit_bp_xiao)
                            + StringUtils.formatAmount("" + balance));               // 更新界面显示
                } else {
                    showToast("单注最高500.0分");
                }
            } else {
                showToast("消费积分已不足");
            }

            // 显示Go按钮
            if (goingView.getVisibility() == View.GONE) {
                goView.setVisibility(View.GONE);
                goingView.setVisibility(View.VISIBLE);
                goingDrawable.start();
            }
        }
    }

    /**
     * 构建投注参数JSON
     */
    private String buildLotteryJson() {
        String lotteryNumber = "";
        try {
            JSONArray betArray = new JSONArray();

            // 倒序遍历，pos从1开始
            for (int i = betTextViews.length - 1; i >= 0; i--) {
                JSONObject betObject = new JSONObject();
                if (!betTextViews[i].getText().toString().equals("0")) {    // 只提交有投注的位置
                    betObject.put("pos", (betTextViews.length - i) + "");   // 第X个
                    betObject.put("amount", betTextViews[i].getText().toString()); // 投注积分（个）
                    betArray.put(betObject);
                }
            }

            lotteryNumber = betArray.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Returns an empty string if building the JSON threw.
        return lotteryNumber;
    }

    /**
     * 设置控件是否可用
     *
     * @param enabled true-可投注，false-转动中
     */
    private void setControlsEnabled(boolean enabled) {
        // Both branches show the static Go and stop the GIF. Only the enabled branch clears the
        // bets and counters, so the bet texts stay readable while a spin is running.
        for (int i = 0; i < betImageIds.length; i++) {
            betImageViews[i].setEnabled(enabled);
        }

        // Go按钮
        goView.setVisibility(View.VISIBLE);
        if (goingView.getVisibility() == View.VISIBLE) {
            goingView.setVisibility(View.GONE);
            goingDrawable.stop();
        }

        if (enabled) {  // 设置进入可投注状态
            // 播放背景音乐
            bgPlayer.start();

            // 设置不可状态图片
            goView.setImageResource(R.mipmap.fruit_go_disable);

            // 界面投注数值重置为0
            for (int i = 0; i < betTextIds.length; i++) {
                betTextViews[i].setText("0");
            }

            // 重置转动位置和停止位置
            spinIndex = 0;
            // Restores the idle value that showResult later replaces.
            stopIndex = 124;
        } else {
            // 暂停背景音乐
            bgPlayer.pause();

            goView.setImageResource(R.mipmap.fruit_go_static);  // 图片改为静止状态
        }
    }

    /**
     * 开始Go按钮动画效果
     */
    private void startAnimations() {
        // Scale效果
        circle3Anim = AnimationUtils.loadAnimation(this, R.anim.scale_fruit_circle3);
        // All four animations are loaded fresh on every call and attached to their views before
        // they are started.
        circle2Anim = AnimationUtils.loadAnimation(this, R.anim.scale_fruit_circle2);
        circle1Anim = AnimationUtils.loadAnimation(this, R.anim.scale_fruit_circle1);
        goAnim = AnimationUtils.loadAnimation(this, R.anim.scale_fruit_go);
        circle3View.setAnimation(circle3Anim);
        circle2View.setAnimation(circle2Anim);
        circle1View.setAnimation(circle1Anim);
        goEnableView.setAnimation(goAnim);

        // 延迟800毫秒再开始
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                circle3Anim.start();
                circle2Anim.start();
                circle1Anim.start();
            }
        }, 800);

        goAnim.start();
    }

    /**
     * 停止Go按钮动画效果，释放资源
     */
    private void stopAnimations() {
        // Each field is set only by startAnimations, hence the null checks.
        if (circle3Anim != null) {
            circle3Anim.cancel();
        }
        if (circle2Anim != null) {
            circle2Anim.cancel();
        }
        if (circle1Anim != null) {
            circle1Anim.cancel();
        }
        if (goAnim != null) {
            goAnim.cancel();
        }
        circle3View.clearAnimation();
        circle2View.clearAnimation();
        circle1View.clearAnimation();
        goEnableView.clearAnimation();
    }

    /**
     * 设置定时器，转动效果
     */
    private void startSpinTimer() {
        // A live timer is reused; stopSpinTimer nulls it, so a round that was stopped builds a new
        // one.
        if (spinTimer == null) {
            // 25000 ms at 200 ms steps gives about 125 ticks.
            spinTimer = new CountDownTimer(25000, 200) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // 计算当前的转动位置
                    spinIndex = (int) (125
                            - Math.round(millisUntilFinished / 200.0) + 1);
                    // 设置转动位置
                    if (spinIndex < stopIndex) {
                        // Until stopIndex is reached, each tick highlights the next cell after
                        // startIndex.
                        fruitSurface.selectIndex(wheelPositions[(startIndex + spinIndex) % wheelPositions.length]);
                    } else {                            // 已到达停止位置
                        // Shows the final cell and asks the handler to stop.
                        fruitSurface.selectIndex(wheelPositions[(startIndex + stopIndex) % wheelPositions.length]);

                        // 停止转动
                        handler.sendEmptyMessage(0);    // 通知停止
                    }

                    // 转动音效
                    soundPool.play(soundIds[0], 1.0f, 1.0f, 0, 0, 1);
                }

                @Override
                public void onFinish() {
                    if (!TextUtils.isEmpty(winFlag)) {// 已获得后台返回的中奖/不中奖信息
                        // The landing offset becomes the next spin's start.
                        startIndex = targetIndex;                       // 本次中奖位置
                        if (winFlag.equals("1")) {                      // 中奖
                            // 开始中奖音效
                            soundPool.play(soundIds[1], 1.0f, 1.0f, 0, 0, 1);

                            // 中奖结果-气泡窗口
                            balance = PriceUtils.add(balance, Double.valueOf(prizeAmount));   // 总加中奖金额
                            scoreText.setText(getResources().getString(R.string.tv_fruit_bp_xiao)
                                    + StringUtils.formatAmount("" + balance));                     // 更新界面显示

                            goView.setVisibility(View.GONE);
                            resultLayout.setVisibility(View.VISIBLE);
                            resultImage.setImageResource(R.mipmap.fruit_gain);
                            resultText.setText(PriceUtils.format(prizeAmount));
                        } else if (winFlag.equals("0")) {               // 不中奖
                            // 开始未中奖音效
                            soundPool.play(soundIds[2], 1.0f, 1.0f, 0, 0, 1);

                            // 未中奖-气泡窗口
                            goView.setVisibility(View.GONE);
                            loseImage.setVisibility(View.VISIBLE);
                        }

                        // 3000ms后进入初始状态
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // 恢复可投注状态
                                setControlsEnabled(true);

                                // 关闭动画展示
                                resultLayout.setVisibility(View.GONE);
                                loseImage.setVisibility(View.GONE);
                            }
                        }, 3000);
                        // Cleared so a later onFinish call takes the plain reset branch.
                        winFlag = "";   // 本次结果已处理
                    } else {            // 本次转动没有请求到抽奖结果，进入初始状态
                        // No server result arrived, so controls come back at once with no result
                        // bubble.
                        setControlsEnabled(true);
                    }
                }
            };
        }
        spinTimer.start();
    }

    /**
     * 强行停止转动
     */
    private void stopSpinTimer() {
        if (spinTimer != null) {
            // onFinish is called directly because the spin is cut short; the timer is then
            // cancelled and dropped so the next Go builds a fresh one.
            spinTimer.onFinish();   // 继续执行结束后操作
            spinTimer.cancel();     // 停止转动
            spinTimer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // bgPlayer is only set in initData, hence the null check.
        if (bgPlayer != null) {
            bgPlayer.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (bgPlayer != null) {
            bgPlayer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // This runs before the handler is cleared and the pool released, because its onFinish may
        // play a sound and post the 3 s restore, which the next line then removes.
        stopSpinTimer();  // 停止转动
        handler.removeCallbacksAndMessages(null);

        // 释放资源
        if (bgPlayer != null) {
            bgPlayer.release();
        }
        if (soundPool != null) {
            soundPool.release();
        }
    }



}
