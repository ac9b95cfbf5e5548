/*
 * Runs a points betting game in which the player spreads points over six fruits and the server
 * decides the result of each spin. Each tap on a fruit moves 10 points from the local balance onto
 * that fruit's bet. A tap on the animated go button disables betting, starts the surface view and
 * sends the bets to the server. A successful reply stores the win flag and prize and gives the
 * surface view the final index. When an enabled FlagState event then arrives, the result is shown
 * for three seconds and the bets are cleared; a failed reply puts the bets back into the balance.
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
import com.briteren.chaungxinmei.custom.FruitSpreadSurfaceView;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class FruitSpreadActivity extends BaseActivity {

    private TitleBarHolder titleBar;
    private ImageView soundButton, gameRuleButton;
    private TextView balanceText;
    private ImageView goButton, circleImage1, circleImage2, circleImage3, circleImage4, goEnableImage;
    private FrameLayout goContainer;
    private Animation goAnim, circle1Anim, circle2Anim, circle3Anim;
    private GifDrawable goingDrawable;
    private GifImageView goingGif;
    private RelativeLayout resultLayout;
    private ImageView resultImage, loseImage;
    private TextView resultText;
    private FruitSpreadSurfaceView fruitSurfaceView;

    /**
     * Holds "user_id" and "user_token", which are sent with each request, and the "sound" setting
     * that toggleSound saves.
     */
    private SharedPreferences prefs = PrefsManager.getInstance().getPreferences();
    /**
     * Parallel arrays: index i of betNumIds, betTexts, betImageIds and betImages all belong to the
     * same fruit. Each bet text holds a whole number of points as text, and setBetEnabled(true)
     * resets it to "0".
     */
    private int[] betNumIds = {R.id.tv_fruit_num1, R.id.tv_fruit_num2, R.id.tv_fruit_num3, R.id.tv_fruit_num4, R.id.tv_fruit_num5, R.id.tv_fruit_num6};
    private TextView[] betTexts = new TextView[betNumIds.length];
    private int[] betImageIds = {R.id.img_fruit_select1, R.id.img_fruit_select2, R.id.img_fruit_select3, R.id.img_fruit_select4, R.id.img_fruit_select5, R.id.img_fruit_select6};
    private ImageView[] betImages = new ImageView[betImageIds.length];

    /**
     * soundIds is filled in initData in the same order as soundResIds, and index 0 is played on
     * each accepted bet tap.
     */
    private int[] soundResIds = {R.raw.fruit_cathectic, R.raw.fruit_success, R.raw.fruit_lose};
    private int[] soundIds = new int[soundResIds.length];
    private SoundPool soundPool;
    private MediaPlayer bgPlayer;
    /**
     * Local copy of the consumable points. It is set by loadBalance, lowered by each bet before
     * the server is asked, raised again by refundBets and raised by the prize on a win.
     */
    private double balance = 0;

    /**
     * Each fruit's bet is capped at 500 and grows by 10 per tap, so one fruit takes at most 50
     * taps.
     */
    private static final double MAX_BET = 500.0, BET_STEP = 10.0;
    private boolean soundMuted = false;

    /**
     * Holds the server's iswin value from the last successful lottery ("1" win, "0" lose), which
     * onGameOverEvent reads. It stays empty until a lottery reply arrives.
     */
    private String winFlag = "";
    /**
     * Only overwritten when the reply is a win, so it is only read when winFlag is "1".
     */
    private String prizeAmount = "0.00";

    /**
     * These values are written both to the "sound" preference and to the sound button's tag, and
     * toggleSound decides by the tag.
     */
    private static final String SOUND_OPEN = "open";
    private static final String SOUND_CLOSE = "close";

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_fruit_spread);
        Sofia.with(this).statusBarBackground(Color.TRANSPARENT).invasionStatusBar();
        titleBar = new TitleBarHolder(getWindow().getDecorView());
        soundButton = findViewById(R.id.img_fruit_sound);
        balanceText = findViewById(R.id.tv_fruit_xiao);
        goButton = findViewById(R.id.img_fruit_go);
        goContainer = findViewById(R.id.fl_fruit_go);
        circleImage1 = findViewById(R.id.img_fruit_circle1);
        circleImage2 = findViewById(R.id.img_fruit_circle2);
        circleImage3 = findViewById(R.id.img_fruit_circle3);
        circleImage4 = findViewById(R.id.img_fruit_circle4);
        goEnableImage = findViewById(R.id.img_fruit_go_enable);

        goingGif = findViewById(R.id.img_fruit_going);

        fruitSurfaceView = findViewById(R.id.fsv_fruit);

        resultLayout = findViewById(R.id.rl_fruit_result);
        resultImage = findViewById(R.id.img_fruit_result);
        resultText = findViewById(R.id.tv_fruit_result);
        loseImage = findViewById(R.id.img_fruit_lose);

        // Each fruit image gets its own listener that carries its index into the parallel arrays.
        for (int i = 0; i < betNumIds.length; i++) {
            betTexts[i] = findViewById(betNumIds[i]);
            betImages[i] = findViewById(betImageIds[i]);
            betImages[i].setOnClickListener(new BetClickListener(i));
        }
        gameRuleButton = findViewById(R.id.img_fruit_game_rule);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar.titleLayout.setBackgroundColor(Color.TRANSPARENT);
        titleBar.titleText.setText(getResources().getString(R.string.title_fruit));
        titleBar.rightText.setText(getResources().getString(R.string.tv_bp_record));
        titleBar.rightText.setVisibility(View.VISIBLE);

        // Created here but not started: onResume starts it unless sound is muted, so the first
        // start depends on the mute state read just below.
        bgPlayer = MediaPlayer.create(this, R.raw.fruit_bg);
        bgPlayer.setLooping(true);
        bgPlayer.setVolume(0.2f, 0.2f);
        // Allows up to 100 streams at once. Loading is asynchronous, so a tap right after start
        // may play nothing.
        soundPool = new SoundPool(100, AudioManager.STREAM_MUSIC, 0);
        for (int i = 0; i < soundResIds.length; i++) {
            soundIds[i] = soundPool.load(this, soundResIds[i], 1);
        }

        // A missing preference counts as "open", so sound is on by default.
        if (prefs.getString("sound", SOUND_OPEN).equals(SOUND_CLOSE)) {
            soundButton.setImageResource(R.mipmap.fruit_sound_close);
            soundButton.setTag(SOUND_CLOSE);
            soundMuted = true;
        } else {
            soundButton.setImageResource(R.mipmap.fruit_sound_open);
            soundButton.setTag(SOUND_OPEN);
            soundMuted = false;
        }

        // The surface view keeps its own mute flag, so it must be told here and again in
        // toggleSound.
        fruitSurfaceView.setStopSound(soundMuted);

        // If the GIF cannot be decoded, the IOException is only logged and goingDrawable stays
        // unset.
        try {
            goingDrawable = new GifDrawable(getResources(), R.mipmap.fruit_going);
            goingGif.setImageDrawable(goingDrawable);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The balance request runs in the background. setBetEnabled(true) zeroes the bets and
        // shows the go button in its disabled look. hideLoading is called from the request's
        // callbacks.
        loadBalance();
        setBetEnabled(true);
        showLoading();
    }

    @Override
    protected void bindListeners() {

        titleBar.backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleBar.rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FruitSpreadActivity.this, FBpRecordActivity.class));
            }
        });

        soundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleSound(soundButton.getTag().toString());
            }
        });

        // The animated GIF only becomes visible after a first bet, so this listener is in effect
        // the start button. The throttled listener drops rapid repeat taps.
        goingGif.setOnClickListener(new ThrottleClickListener() {
            @Override
            protected void onThrottledClick(View v) {
                // Betting is disabled before the request so the bets cannot change while it runs.
                // setBetEnabled(false) keeps the bet texts, which buildLotteryJson still reads.
                setBetEnabled(false);
                fruitSurfaceView.setStarting(true);
                playLottery();
            }
        });

        gameRuleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FruitSpreadActivity.this, FGameRuleActivity.class));
            }
        });
    }

    // Adds one bet step to the chosen fruit and takes it from the balance
    private class BetClickListener implements View.OnClickListener {
        private int position;

        public BetClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Example: with balance 25 and this fruit at "490", 25 - 10 = 15 is at least 0 and 490
            // + 10 = 500 does not exceed 500, so the bet becomes 500 and the balance 15. A further
            // tap gives 510, and the toast is shown instead.
            if (PriceUtils.subtract(balance, BET_STEP) >= 0) {
                // The text is parsed as an int, BET_STEP is added as a double and the sum is cast
                // back to int.
                int betNum = (int) (Integer.valueOf(betTexts[position].getText().toString()) + BET_STEP);
                if (betNum <= MAX_BET) {
                    if (!soundMuted) {
                        soundPool.play(soundIds[0], 1, 1, 0, 0, 1);
                    }
                    betTexts[position].setText(betNum + "");
                    balance = PriceUtils.subtract(balance, BET_STEP);
                    balanceText.setText(getResources().getString(R.string.tv_fruit_bp_xiao) + StringUtils.formatAmount(balance + ""));
                    // The first accepted bet of a round swaps the static go image for the
                    // animated, clickable GIF.
                    if (goingGif.getVisibility() == View.GONE) {
                        goButton.setVisibility(View.GONE);
                        goingGif.setVisibility(View.VISIBLE);
                        goingDrawable.start();
                    }
                } else {
                    // MAX_BET is a double, so the message shows "500.0".
                    showToast("单注最高" + MAX_BET + "分");
                }
            } else {
                showToast("消费积分已不足");
            }
        }
    }

    /**
     * Runs on the main thread and acts only on an enabled event. An empty winFlag means no lottery
     * reply has been stored, so betting is simply re-enabled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGameOverEvent(RongBeans.FlagState event) {
        if (event.isEnabled()) {
            if (!TextUtils.isEmpty(winFlag)) {
                if (winFlag.equals("1")) {
                    // The prize is added to the local balance only. Example: balance 120 plus
                    // prize "35.50" gives 155.5.
                    balance = PriceUtils.add(balance, Double.valueOf(prizeAmount));
                    balanceText.setText(getResources().getString(R.string.tv_fruit_bp_xiao) + StringUtils.formatAmount(balance + ""));

                    goButton.setVisibility(View.GONE);
                    resultLayout.setVisibility(View.VISIBLE);
                    resultImage.setImageResource(R.mipmap.fruit_gain);
                    resultText.setText(PriceUtils.formatPrice(prizeAmount));

                } else if (winFlag.equals("0")) {
                    goButton.setVisibility(View.GONE);
                    loseImage.setVisibility(View.VISIBLE);
                }

                // The win or loss view stays for 3000 ms. Then setBetEnabled(true) zeroes the
                // bets; their points were already deducted when they were placed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fruitSurfaceView.setToFlashing(false);
                        setBetEnabled(true);
                        resultLayout.setVisibility(View.GONE);
                        loseImage.setVisibility(View.GONE);
                    }
                }, 3000);
            } else {
                setBetEnabled(true);
            }

        }
    }

    /**
     * Fetches the consumable points and replaces the local balance with them. hideLoading runs on
     * every reply and on error.
     */
    private void loadBalance() {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", prefs.getString("user_id", ""));
        params.put("token", prefs.getString("user_token", ""));

        RetrofitClient.getInstance().createService(ApiService.class)
                .transactionC(params)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleResponse((BaseResponse) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Log.e("TAG", "e:" + throwable.toString());
                        hideLoading();
                    }

                    public void handleResponse(BaseResponse response) {
                        // Code "1" means success. The data arrives as an untyped Gson map, so it
                        // is written back to JSON and parsed again into MineScoreEntity.
                        if (response.getCode().equals("1")) {
                            LinkedTreeMap data = (LinkedTreeMap) response.getData();
                            Gson json = new GsonBuilder().enableComplexMapKeySerialization().create();
                            MineScoreEntity entity = json.fromJson(json.toJson(data), MineScoreEntity.class);
                            balanceText.setText(FruitSpreadActivity.this.getResources().getString(R.string.tv_fruit_bp_xiao) + StringUtils.formatAmount(entity.getConsume()));
                            balance = Double.valueOf(entity.getConsume());
                        } else if (response.getErrorCode().equals("10001") || response.getErrorCode().equals("02000")) {
                            showToast(response.getErrorMsg());
                            startActivity(new Intent(FruitSpreadActivity.this, LoginActivity.class));
                        }
                        hideLoading();
                    }
                });
    }

    /**
     * Sends the current bets with the user's id and token. The result is handled on the main
     * thread through applyResult, or the bets are refunded on failure.
     */
    private void playLottery() {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", prefs.getString("user_id", ""));
        params.put("token", prefs.getString("user_token", ""));
        params.put("lottery", buildLotteryJson());

        RetrofitClient.getInstance().createService(ApiService.class)
                .startLottery(params)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleResponse((BaseResponse) o);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable throwable) {
                        Log.e("TAG", "e:" + throwable.toString());
                        // The refund must run before setBetEnabled(true), because that call resets
                        // every bet text to "0" and refundBets reads them.
                        fruitSurfaceView.setStarting(false);
                        refundBets();
                        setBetEnabled(true);
                    }

                    public void handleResponse(BaseResponse response) {
                        if (response.getCode().equals("1")) {
                            LinkedTreeMap data = (LinkedTreeMap) response.getData();
                            Gson json = new GsonBuilder().enableComplexMapKeySerialization().create();
                            FruitEntity entity = json.fromJson(json.toJson(data), FruitEntity.class);
                            // Posts a "balance" flag event to EventBus subscribers before applying
                            // the result here.
                            EventBus.getDefault().post(new RongBeans.StringPairFlagBean("balance", true));
                            applyResult(entity);

                        } else if (response.getErrorCode().equals("10001") || response.getErrorCode().equals("02000")) {
                            showToast(response.getErrorMsg());
                            startActivity(new Intent(FruitSpreadActivity.this, LoginActivity.class));
                        } else {
                            // For any other failure code the bets are refunded and re-enabled in
                            // the same order as in onError.
                            showToast(response.getErrorMsg());
                            fruitSurfaceView.setStarting(false);
                            refundBets();
                            setBetEnabled(true);
                        }
                    }
                });
    }

    /**
     * Stores the outcome for onGameOverEvent and hands the surface view the stop position and the
     * win flag.
     */
    private void applyResult(FruitEntity entity) {
        winFlag = entity.getIswin();
        if (entity.getIswin().equals("1")) {
            prizeAmount = entity.getPrizeAmount();
        }
        // The server's pos counts from 1 and the surface view's index from 0, so pos 3 becomes
        // index 2.
        fruitSurfaceView.setFinalIndex(entity.getPos() - 1);
        fruitSurfaceView.setHasDrawn(entity.getIswin());
    }

    // Returns the points of the current bets to the balance
    private void refundBets() {
        // Example: bets "30", "0", "20", "0", "0", "0" add 50 back to the balance.
        for (TextView betText : betTexts) {
            balance = PriceUtils.add(balance, Double.valueOf(betText.getText().toString()));
        }
        balanceText.setText(getResources().getString(R.string.tv_fruit_bp_xiao) + StringUtils.formatAmount(balance + ""));
    }

    // Bets are listed from the last text to the first; "pos" counts from 1 at the last one
    private String buildLotteryJson() {
        String lottery = "";
        try {
            JSONArray jsonArray = new JSONArray();
            for (int i = betTexts.length - 1; i >= 0; i--) {
                JSONObject jsonObject = new JSONObject();
                // Fruits with a "0" bet are left out. Example: betTexts[0] = "20" and betTexts[5]
                // = "10" give [{"pos":"1","amount":"10"},{"pos":"6","amount":"20"}].
                if (!betTexts[i].getText().toString().equals("0")) {
                    jsonObject.put("pos", "" + (betTexts.length - i));
                    jsonObject.put("amount", betTexts[i].getText().toString());
                    jsonArray.put(jsonObject);
                }
            }
            lottery = jsonArray.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return lottery;
    }

    /**
     * Flips the setting named by the button's tag, saves it, updates the icon and the background
     * music, and passes the new mute state to the surface view.
     */
    private void toggleSound(String tag) {
        if (tag.equals(SOUND_OPEN)) {
            prefs.edit().putString("sound", SOUND_CLOSE).apply();
            soundButton.setImageResource(R.mipmap.fruit_sound_close);
            soundButton.setTag(SOUND_CLOSE);
            soundMuted = true;
            if (bgPlayer != null) {
                // The player is rewound before pausing, so unmuting restarts the music from the
                // beginning.
                bgPlayer.seekTo(0);
                bgPlayer.pause();
            }
        } else if (tag.equals(SOUND_CLOSE)) {
            prefs.edit().putString("sound", SOUND_OPEN).apply();
            soundButton.setImageResource(R.mipmap.fruit_sound_open);
            soundButton.setTag(SOUND_OPEN);
            soundMuted = false;
            if (bgPlayer != null) {
                bgPlayer.start();
            }
        }
        fruitSurfaceView.setStopSound(soundMuted);
    }

    /**
     * Disabling locks the fruit images during a spin. Both modes show the static go button and
     * stop the GIF. Enabling also zeroes every bet, so any refund has to happen before it is
     * called.
     */
    private void setBetEnabled(boolean enable) {
        for (ImageView betImage : betImages) {
            betImage.setEnabled(enable);
        }
        goButton.setVisibility(View.VISIBLE);
        if (goingGif.getVisibility() == View.VISIBLE) {
            goingGif.setVisibility(View.GONE);
            goingDrawable.stop();
        }

        if (enable) {
            goButton.setImageResource(R.mipmap.fruit_go_disable);
            for (TextView betText : betTexts) {
                betText.setText("0");
            }
        } else {
            goButton.setImageResource(R.mipmap.fruit_go_static);
        }
    }

    /**
     * The go pulse starts at once, and the three circle scales start 800 ms later through a
     * Handler.
     */
    private void startAnimations() {
        circle3Anim = AnimationUtils.loadAnimation(this, R.anim.scale_fruit_circle3);
        circle2Anim = AnimationUtils.loadAnimation(this, R.anim.scale_fruit_circle2);
        circle1Anim = AnimationUtils.loadAnimation(this, R.anim.scale_fruit_circle1);
        goAnim = AnimationUtils.loadAnimation(this, R.anim.scale_fruit_go);

        circleImage3.setAnimation(circle3Anim);
        circleImage2.setAnimation(circle2Anim);
        circleImage1.setAnimation(circle1Anim);
        goEnableImage.setAnimation(goAnim);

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
     * The animations are only created in startAnimations, so each one is null-checked before it is
     * cancelled.
     */
    private void stopAnimations() {
        if (null != circle3Anim) {
            circle3Anim.cancel();
        }
        if (null != circle2Anim) {
            circle2Anim.cancel();
        }
        if (null != circle1Anim) {
            circle1Anim.cancel();
        }
        if (null != goAnim) {
            goAnim.cancel();
        }
        circleImage3.clearAnimation();
        circleImage2.clearAnimation();
        circleImage1.clearAnimation();
        goEnableImage.clearAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The music resumes only when sound is not muted, matching the mute state set by initData
        // and toggleSound.
        if (bgPlayer != null && !soundMuted) {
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
        // Both audio objects are released here, so they cannot be used after destruction.
        super.onDestroy();
        if (bgPlayer != null) {
            bgPlayer.release();
        }
        if (soundPool != null) {
            soundPool.release();
        }
    }
}
