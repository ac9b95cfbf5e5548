/*
 * Shows one market web page in a WebView and hands it the stored user id and token by calling the
 * page's `getValuesFromApp` function. This happens after each page load, and again whenever the
 * fragment is shown after a load, but only while the WebView sits on the tab's own origin. The
 * page can call `openServiceChat.startChat()`, which asks the server for a customer-service id and
 * opens a RongIM private chat with it. Page file inputs are answered with a cropped image. The
 * pending callback is stored, the camera permission is checked, and a camera/album popup is shown.
 * The PhotoUtils result goes to UCrop, and the crop result is delivered to the callback. Any
 * cancel or denial answers the callback with null.
 */
package com.briteren.chaungxinmei.market;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.api.ApiService;
import com.briteren.chaungxinmei.api.RetrofitClient;
import com.briteren.chaungxinmei.entity.BaseResponse;
import com.briteren.chaungxinmei.login.LoginActivity;
import com.briteren.chaungxinmei.main.BaseFragment;
import com.briteren.chaungxinmei.main.PrefsManager;
import com.briteren.chaungxinmei.utils.dialog.ConfirmListener;
import com.briteren.chaungxinmei.utils.dialog.DialogUtils;
import com.briteren.chaungxinmei.utils.payment.DismissListener;
import com.briteren.chaungxinmei.utils.payment.PortraitSourcePopup;
import com.briteren.chaungxinmei.utils.payment.SelectListener;
import com.briteren.chaungxinmei.utils.AppUtils;
import com.briteren.chaungxinmei.utils.PhotoUtils;
import com.yalantis.ucrop.UCrop;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;

import io.rong.imkit.RongIM;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MarketFragment extends BaseFragment {
    /**
     * Argument key under which MarketActivity passes the tab URL.
     */
    public static final String ARG_URL = "url";

    private View rootView;

    /**
     * Pending callback from onShowFileChooser; it is held until a cropped image or null is
     * delivered, then cleared.
     */
    public ValueCallback<Uri[]> filePathCallback;
    private WebView webView;
    private String url;
    private SharedPreferences preferences = PrefsManager.getInstance().getPreferences();
    /**
     * Set on the first onPageFinished; onHiddenChanged uses it to choose between re-sending the
     * values and loading the page.
     */
    private boolean pageLoaded = false;

    /**
     * Single-Uri callback used by the openFileChooser path; handled the same way as
     * filePathCallback.
     */
    private ValueCallback<Uri> uploadMessage;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_market, container, false);
        // initWebView must run before loadArguments, because loadPage uses `webView`.
        initWebView(rootView);
        loadArguments();
        setupViews();

        return rootView;
    }

    private interface ServiceChatBridge {
        void startChat();
    }

    private void initWebView(View view) {
        webView = (WebView) view.findViewById(R.id.webview);
        // Cache and history are cleared each time the view is created, so every new view starts
        // from a fresh load.
        webView.clearCache(true);
        webView.clearHistory();
        webView.requestFocus();
        WebSettings webSettings = webView.getSettings();
        // JavaScript is required both for the bridge below and for the injected `getValuesFromApp`
        // calls.
        webSettings.setJavaScriptEnabled(true);

        // The page reaches this object as `openServiceChat`; only methods marked
        // @JavascriptInterface are callable from it.
        webView.addJavascriptInterface(new ServiceChatBridge() {

            @Override
            @JavascriptInterface
            public void startChat() {
                startServiceChat();
            }
        }, "openServiceChat");

        //允许js访问文件
        webSettings.setAllowFileAccess(true);
        //禁止file:///形式的脚本访问请求
        webSettings.setAllowFileAccessFromFileURLs(false);
        //禁止file:///形式的脚本访问请求
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        //设置缓存
        webSettings.setBlockNetworkImage(true); // 把图片加载放在最后来加载渲染
        webSettings.setDatabaseEnabled(true);
        // The database and the app cache share one "webcache" directory under the app's cache dir.
        String dbPath = getHostActivity().getApplicationContext().getCacheDir().getAbsolutePath() + "/webcache";
        webSettings.setAppCachePath(dbPath);
        webSettings.setDatabasePath(dbPath);
        webSettings.setDomStorageEnabled(true);

    }

    private void loadArguments() {
        Bundle args = getArguments();
        if (args != null) {
            // The URL is kept for reloads in onHiddenChanged and as the origin that isTabOrigin
            // compares against.
            url = (args.getString(ARG_URL));
            loadPage(url);
        }
    }

    private void setupViews() {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs only when the fragment becomes visible again after showFragment hid it.
        if (!hidden && webView != null) {
            if (pageLoaded) {
                // 如果已经加载过, 直接调用js填值避免重刷
                final String userId = preferences.getString("user_id", "");
                // The values are read fresh at show time, so a login change made since the page
                // loaded still reaches the page.
                final String token = preferences.getString("user_token", "");
                webView.post(new Runnable() {

                    @Override
                    public void run() {
                        // The user may have navigated elsewhere inside the WebView, so the values
                        // are only sent while the current page is on the tab's origin.
                        if (isTabOrigin(webView.getUrl())) {
                            webView.loadUrl("javascript:getValuesFromApp('" + userId + "','" + token + "')");
                        }
                    }
                });

            } else if (!TextUtils.isEmpty(url)) {

                // If no page has finished loading yet, the whole page is loaded again instead.
                loadPage(url);
            }
        }

    }

    private boolean isTabOrigin(String pageUrl) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(pageUrl)) {
            return false;
        }
        Uri base = Uri.parse(url);
        Uri page = Uri.parse(pageUrl);
        return base.getHost() != null
                && base.getHost().equalsIgnoreCase(page.getHost())
                && base.getScheme() != null
                && base.getScheme().equalsIgnoreCase(page.getScheme())
                && base.getPort() == page.getPort();
    }


    /**
     * Loads the page and hands the user's id and token to it once it has finished loading
     *
     * @param url respective tab url
     */
    public void loadPage(String url) {
        // These values are captured once per loadPage call; later changes reach the page only
        // through onHiddenChanged.
        final String userId = preferences.getString("user_id", "");
        final String token = preferences.getString("user_token", "");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation stays inside this WebView instead of opening another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(final WebView view, String url) {
                Log.e("TAG", "onPageFinished");
                // The flag is set for any finished page, even one off the tab's origin.
                pageLoaded = true;
                if (isTabOrigin(url)) {
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            view.loadUrl("javascript:getValuesFromApp('" + userId + "','" + token + "')");
                        }
                    });
                }

                super.onPageFinished(view, url);
            }
        });

        webView.loadUrl(url);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Images are blocked in initWebView, so this unblocks them once the page reaches
                // 100% progress.
                if (progress == 100) {

                    view.getSettings().setBlockNetworkImage(false);
                }
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

                // An earlier unanswered callback gets null first, so the page is not left waiting
                // on it.
                if (MarketFragment.this.filePathCallback != null) {
                    MarketFragment.this.filePathCallback.onReceiveValue(null);
                }
                MarketFragment.this.filePathCallback = filePathCallback;
                //判断权限
                if (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    // Request code 256 is matched in onRequestPermissionsResult, which then
                    // continues to the source popup.
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 256);
                } else {
                    showImageSourcePopup(rootView);
                }
                // Returning true tells the WebView that this code now owns filePathCallback and
                // will answer it.
                return true;
            }

            //旧版WebView选择文件
            protected void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                // The same permission-then-popup steps as onShowFileChooser, but the result goes
                // to the single-Uri callback.
                uploadMessage = uploadMsg;
                //判断权限
                if (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.CAMERA}, 256);
                } else {
                    showImageSourcePopup(rootView);
                }
            }
        });
    }


    private void startServiceChat() {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("user_id", preferences.getString("user_id", ""));
        parameters.put("token", preferences.getString("user_token", ""));
        // The request carries the stored id and token, plus "type" set to "3".
        parameters.put("type", "3");

        // The network call runs on the io scheduler and its result is handled on the main thread.
        RetrofitClient.getInstance().createService(ApiService.class).getCustomService(parameters)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e("TAG", "e:" + e.toString());
                        // On failure the loading indicator is hidden and no chat opens.
                        hideLoading();
                    }

                    @Override
                    public void onNext(Object userBaseResponse) {
                        handleResponse((BaseResponse) userBaseResponse);
                    }

                    public void handleResponse(BaseResponse response) {
                        // Code "1" means success, and the data is the service id.
                        if (response.getCode().equals("1")) {
                            try {
                                // The data goes through Double and then long, so a value such as
                                // "12345.0" becomes the id "12345".
                                String customServiceId = String.valueOf(Double.valueOf(response.getData().toString()).longValue());
                                String customServiceName = getResources().getString(R.string.tv_service);
                                RongIM.getInstance().startPrivateChat(getActivity(), customServiceId, customServiceName);
                            } catch (ActivityNotFoundException ex) {
                                ex.printStackTrace();
                            }
                        } else {
                            // Error codes "10001" and "02000" show the message and open
                            // LoginActivity; every other code only shows the message.
                            if (response.getErrorCode().equals("10001") || response.getErrorCode().equals("02000")) {
                                showToast(response.getErrorMsg());
                                startActivity(new Intent(getHostActivity(), LoginActivity.class));
                            } else if (response.getErrorCode().equals("20005")) {
                                showToast(response.getErrorMsg());
                            } else {
                                showToast(response.getErrorMsg());
                            }
                        }
                        // The loading indicator is hidden after every response, successful or not.
                        hideLoading();
                    }
                });
    }

    /**
     * Bottom dialog ONCLICK of camera/gallery
     *
     * @param view
     */
    private void showImageSourcePopup(View view) {
        // A one-element array lets both anonymous listeners share a flag that they can write.
        final String[] photoChosen = {""};
        // Open select image portrait popup dialog
        PortraitSourcePopup.getInstance().withActivity(getActivity()).showAtBottomWithListener(view, new SelectListener() {
            @Override
            public void onSelected(String method) {
                // The choice is marked before launching, so the dismiss listener does not cancel
                // the pending input.
                photoChosen[0] = "photo";
                if (method.equals("camera")) {
                    PhotoUtils.takePhoto(MarketFragment.this);
                }
                if (method.equals("album")) {
                    PhotoUtils.pickAlbum(MarketFragment.this);
                }
            }
        }, new DismissListener() {
            @Override
            public void onDismiss() {
                // Closing the popup without a choice answers the page with nothing.
                if (!photoChosen[0].equals("photo")) {
                    answerFileInputWithNothing();
                }
            }
        });
    }

    /**
     * Answers the page's pending file input with nothing, so it can open again.
     */
    private void answerFileInputWithNothing() {
        // Both callback styles are answered with null and cleared, so a stale callback is never
        // reused.
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(null);
            uploadMessage = null;
        }
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }
    }

    private void cropImage(Uri sourceUri) {
        // The cropped image goes to a time-stamped file in the cache dir
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA);
        long currentTime = System.currentTimeMillis();
        String timeStamp = simpleDateFormat.format(new Date(currentTime));
        Uri outputUri = Uri.fromFile(new File(getActivity().getCacheDir(), timeStamp + ".jpeg"));

        UCrop.Options options = new UCrop.Options();
        options.setAllowedGestures(1, 2, 3);
        options.setToolbarColor(ActivityCompat.getColor(getActivity(), R.color.colorPrimary));
        options.setStatusBarColor(ActivityCompat.getColor(getActivity(), R.color.colorPrimaryDark));
        options.setMaxScaleMultiplier(5);
        options.setImageToCropBoundsAnimDuration(666);
        // The crop is forced to 1:1 and at most 1000×1000; the result returns to this fragment's
        // onActivityResult as UCrop.REQUEST_CROP.
        UCrop.of(sourceUri, outputUri)
                .withAspectRatio(1, 1)
                .withMaxResultSize(1000, 1000)
                .withOptions(options)
                .start(getActivity(), this, UCrop.REQUEST_CROP);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK, whatever the request, answers the pending file input
        // with null.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case PhotoUtils.REQUEST_ALBUM:
                    Uri uri = data.getData();
                    cropImage(uri);
                    break;
                case PhotoUtils.REQUEST_CAMERA:
                    // A camera capture has no data URI; the crop source is PhotoUtils.photoUri
                    // instead.
                    cropImage(PhotoUtils.photoUri);
                    break;
                case UCrop.REQUEST_CROP:
                    final Uri resultUri = UCrop.getOutput(data);
                    // The crop output goes to whichever callback is pending, and that callback is
                    // then cleared.
                    if (uploadMessage != null) {

                        uploadMessage.onReceiveValue(resultUri);
                        uploadMessage = null;
                    }
                    if (filePathCallback != null) {

                        filePathCallback.onReceiveValue(new Uri[]{resultUri});
                        filePathCallback = null;
                    }


                    break;
                default:
                    break;
            }
        } else {
            answerFileInputWithNothing();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 256 is the code used by both file-chooser paths above.
        if (requestCode == 256) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                // rootView is checked because the popup is anchored to it.
                if (rootView != null) {
                    showImageSourcePopup(rootView);
                }
            } else {
                // On denial the pending input is answered with null, and a dialog offers to open
                // the app's settings page.
                answerFileInputWithNothing();
                // Show a notice
                String message = getResources().getString(R.string.prompt_permission_graph);
                DialogUtils.showPromptDialog(getActivity(), message, null, new ConfirmListener() {
                    @Override
                    public void onConfirm() {

                        Intent intent = AppUtils.getAppSettingsIntent(getActivity());
                        startActivity(intent);
                    }
                });
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
