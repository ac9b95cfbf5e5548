package com.briteren.chaungxinmei.main;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * Base of the fragments: the host activity kept from onAttach, its toasts and loading dialog, and
 * onVisible/onInvisible when the fragment is shown or hidden (resume/pause or show/hide).
 */
public class BaseFragment extends Fragment {
    private Activity hostActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostActivity = (Activity) context;
    }

    protected Activity getHostActivity() {
        return hostActivity;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            onVisible();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isHidden()) {
            onInvisible();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            onInvisible();
        } else {
            onVisible();
        }
    }

    protected void onVisible() {
    }

    protected void onInvisible() {
    }

    // Toasts and the loading dialog are the host screen's (every host is a BaseActivity).
    protected void showToast(int resId) {
        ((BaseActivity) hostActivity).showToast(resId);
    }

    protected void showToast(String text) {
        ((BaseActivity) hostActivity).showToast(text);
    }

    protected void showLoading() {
        ((BaseActivity) hostActivity).showLoading();
    }

    protected void hideLoading() {
        ((BaseActivity) hostActivity).hideLoading();
    }
}
