/*
 * Hosts four tab fragments in one container and keeps one of them shown; the market tab starts
 * another screen instead. showTab is the one switching path: it hides the current fragment, adds
 * or shows the target under the tag "tab" plus its index, and moves the selected state between tab
 * views. After recreation the fragments are found again by those tags. The screen also opens a
 * message or order from a push payload and handles a forced logout.
 */
package com.briteren.chaungxinmei.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.cart.CartFragment;
import com.briteren.chaungxinmei.home.HomeFragment;
import com.briteren.chaungxinmei.login.LoginActivity;
import com.briteren.chaungxinmei.market.MarketActivity;
import com.briteren.chaungxinmei.message.MessageDetailActivity;
import com.briteren.chaungxinmei.message.MessageFragment;
import com.briteren.chaungxinmei.mine.MineFragment;
import com.briteren.chaungxinmei.mine.order.OrderDetailActivity;
import com.briteren.chaungxinmei.rong.RongBeans;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import io.rong.imkit.RongIM;

/**
 * The tabs: 0 home, 1 messages, 2 market (opens MarketActivity), 3 cart, 4 mine. The "index"
 * extra picks the tab; "notify" carries a push payload to open.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * One slot per tab; slot 2 stays null because the market tab never creates a fragment.
     */
    private Fragment[] fragments = new Fragment[5];
    private TextView[] tabs = new TextView[5];
    /**
     * -1 until the first fragment is shown, then that fragment's index; it never becomes 2.
     */
    private int current = -1;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        tabs[0] = (TextView) findViewById(R.id.tv_main_home);
        tabs[1] = (TextView) findViewById(R.id.tv_main_message);
        tabs[2] = (TextView) findViewById(R.id.tv_main_market);
        tabs[3] = (TextView) findViewById(R.id.tv_main_cart);
        tabs[4] = (TextView) findViewById(R.id.tv_main_mine);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // After recreation the fragment manager has restored the fragments, so they are found by
        // tag instead of being added twice. current is -1 again, which makes showTab hide every
        // fragment except the target.
        if (savedInstanceState != null) {
            for (int i = 0; i < fragments.length; i++) {
                fragments[i] = getSupportFragmentManager().findFragmentByTag("tab" + i);
            }
        }
        // Defaults to 0 (home); an index of 2 starts MarketActivity, so on a first launch no
        // fragment is shown here.
        showTab(getIntent().getIntExtra("index", 0));
        openNotify(getIntent().getStringExtra("notify"));
    }

    @Override
    protected void bindListeners() {
        // initView filled all five slots, so none is null here as long as the layout contains
        // every id.
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Matches the clicked view by identity against the five tab views.
        for (int i = 0; i < tabs.length; i++) {
            if (tabs[i] == v) {
                showTab(i);
            }
        }
    }

    private void showTab(int index) {
        // Checked before the range and current tests, so tapping market always opens
        // MarketActivity and leaves current unchanged.
        if (index == 2) {
            Intent intent = new Intent(this, MarketActivity.class);
            intent.putExtra(MarketActivity.INDEX_EXTRA, 2);
            startActivity(intent);
            return;
        }
        // Out-of-range indexes and a tap on the tab already shown do nothing.
        if (index < 0 || index >= fragments.length || index == current) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A normal switch hides only the shown fragment. Example: with current 0 and index 3, home
        // is hidden and tab 0 loses its selected state.
        if (current >= 0) {
            transaction.hide(fragments[current]);
            tabs[current].setSelected(false);
        } else {
            // First switch: current is -1, so any restored fragment other than the target is
            // hidden.
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment != fragments[index]) {
                    transaction.hide(fragment);
                }
            }
        }
        if (fragments[index] == null) {
            fragments[index] = createFragment(index);
            // The tag matches the lookup in initData, which is how the fragment is found again
            // after recreation.
            transaction.add(R.id.fl_main_container, fragments[index], "tab" + index);
        } else {
            transaction.show(fragments[index]);
        }
        // Allows the commit after onSaveInstanceState; such a change may be lost if the screen is
        // then recreated.
        transaction.commitAllowingStateLoss();
        tabs[index].setSelected(true);
        current = index;
    }

    /**
     * Index 0, and any index not listed, gives HomeFragment.
     */
    private Fragment createFragment(int index) {
        switch (index) {
            case 1:
                return new MessageFragment();
            case 3:
                return new CartFragment();
            case 4:
                return new MineFragment();
            default:
                return new HomeFragment();
        }
    }

    // A push payload: type 2 with isWeb 2 opens the message, type 5 the order (as the push service does).
    private void openNotify(String data) {
        // Without a payload extra there is nothing to open.
        if (data == null) {
            return;
        }
        try {
            JSONObject object = new JSONObject(data);
            String type = object.optString("type");
            // optString returns "" for a missing key, so a missing type or isWeb never matches;
            // type 2 with any other isWeb opens nothing.
            if (type.equals("2") && object.optString("isWeb").equals("2")) {
                Intent intent = new Intent(this, MessageDetailActivity.class);
                // getString throws JSONException when id is missing; the catch below handles it
                // and nothing starts.
                intent.putExtra("mid", object.getString("id"));
                intent.putExtra("title", "");
                startActivity(intent);
            } else if (type.equals("5")) {
                Intent intent = new Intent(this, OrderDetailActivity.class);
                intent.putExtra("oid", object.getString("id"));
                startActivity(intent);
            }
        } catch (JSONException e) {
            // Malformed JSON is only logged, and the tab screen stays as it is.
            e.printStackTrace();
        }
    }

    // Forced logout or blacklisting, posted by the push service.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLabelToggle(RongBeans.LabelToggleBean bean) {
        // The login markers are cleared first, so any screen that reads is_login after this sees
        // the logged-out state.
        PrefsManager.getInstance().getPreferences().edit().putString("is_login", "no_login")
                .putString("user_id", "").putString("user_token", "").apply();
        // Then the IM session ends and login replaces this screen; finish removes it from the back
        // stack.
        RongIM.getInstance().logout();
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
