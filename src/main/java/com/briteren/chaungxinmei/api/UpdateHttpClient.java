/*
 * Adapts the update library's HttpManager to OkHttpUtils. GET and form POST requests hand back the
 * body as a string, and download saves a file from fileName and apkName while relaying progress.
 * Each method forwards the library's callbacks one to one, passing errors through validateError.
 */
package com.briteren.chaungxinmei.api;

import android.support.annotation.NonNull;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;
import com.vector.update_app.HttpManager;

import java.io.File;
import java.util.Map;

public class UpdateHttpClient implements HttpManager {

    @Override
    public void asyncGet(@NonNull String url, @NonNull Map<String, String> params, @NonNull final HttpManager.Callback callback) {
        // The cast assumes url(url) returns that builder type; if it does not, a ClassCastException
        // is thrown at runtime. The POST method below makes the same assumption for its own cast.
        com.zhy.http.okhttp.builder.GetBuilder get = com.zhy.http.okhttp.OkHttpUtils.get().url(url);
        get.params(params).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Response response, Exception e, int id) {
                // The failure callback goes to callback.onError, while the body string goes to
                // callback.onResponse. The POST method keeps the same split.
                callback.onError(validateError(e, response));
            }

            @Override
            public void onResponse(String s, int id) {
                callback.onResponse(s);
            }
        });
    }

    @Override
    public void asyncPost(@NonNull String url, @NonNull Map<String, String> params, @NonNull final HttpManager.Callback callback) {
        // Here params become form fields of the POST body, whereas asyncGet puts them into the
        // query string.
        PostFormBuilder post = com.zhy.http.okhttp.OkHttpUtils.post().url(url);
        post.params(params).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Response response, Exception e, int id) {
                callback.onError(validateError(e, response));
            }

            @Override
            public void onResponse(String s, int id) {
                callback.onResponse(s);
            }
        });
    }

    @Override
    public void download(@NonNull String url, @NonNull String fileName, @NonNull String apkName, @NonNull final HttpManager.FileCallback callback) {
        // The file reaches onResponse only after the whole body is written, and progress arrives
        // before that through inProgress.
        com.zhy.http.okhttp.OkHttpUtils.get().url(url).build().execute(new com.zhy.http.okhttp.callback.FileCallBack(fileName, apkName) {
            @Override
            public void inProgress(float progress, long total, int id) {
                // Progress is passed on unchanged, along with the total size.
                callback.onProgress(progress, total);
            }

            @Override
            public void onError(Call call, Response response, Exception e, int id) {
                callback.onError(validateError(e, response));
            }

            @Override
            public void onResponse(File file, int id) {
                callback.onResponse(file);
            }

            // Runs before the request is sent, so callback.onBefore fires ahead of any progress or
            // result.
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                callback.onBefore();
            }
        });
    }
}
