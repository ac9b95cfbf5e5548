package com.briteren.chaungxinmei.main;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.briteren.chaungxinmei.custom.LoadingDialog;

/**
 * Base of the fragments: the host activity kept from onAttach, toasts, the loading dialog, and
 * onVisible/onInvisible when the fragment is shown or hidden (resume/pause or show/hide).
 */
public class BaseFragment extends Fragment {
    private Activity hostActivity;
    private LoadingDialog loadingDialog;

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

    protected void showToast(int resId) {
        Toast.makeText(hostActivity, resId, Toast.LENGTH_SHORT).show();
    }

    protected void showToast(String text) {
        Toast.makeText(hostActivity, text, Toast.LENGTH_SHORT).show();
    }

    protected void showLoading() {
        if (hostActivity == null || hostActivity.isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(hostActivity);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    protected void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        hideLoading();
        super.onDestroy();
    }
}
