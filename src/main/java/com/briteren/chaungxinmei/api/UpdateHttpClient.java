package com.briteren.chaungxinmei.api;

import android.support.annotation.af;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

import com.g.a.a.a.i;
import com.g.a.a.b.f;
import com.vector.update_app.b_2;

import java.io.File;
import java.util.Map;

public class UpdateHttpClient implements b_2 {

    @Override
    public void a(@af String url, @af Map<String, String> params, @af final b_2.a_2 callback) {
        // The cast assumes a(url) returns that builder type; if it does not, a ClassCastException
        // is thrown at runtime. The POST method below makes the same assumption for its own cast.
        com.g.a.a.a.a_2 get = (com.g.a.a.a.a_2) com.g.a.a.b_2.b().a(url);
        get.a(params).a().b(new f() {
            @Override
            public void a(Call call, Response response, Exception e, int id) {
                // The failure callback goes to callback.b, while the body string goes to
                // callback.a. The POST method keeps the same split.
                callback.b(a(e, response));
            }

            @Override
            public void a(String s, int id) {
                callback.a(s);
            }
        });
    }

    @Override
    public void b(@af String url, @af Map<String, String> params, @af final b_2.a_2 callback) {
        i post = (i) com.g.a.a.b_2.e().a(url);
        post.a(params).a().b(new f() {
            @Override
            public void a(Call call, Response response, Exception e, int id) {
                callback.b(a(e, response));
            }

            @Override
            public void a(String s, int id) {
                callback.a(s);
            }
        });
    }

    @Override
    public void a(@af String url, @af String fileName, @af String apkName, @af final b_2.b_3 callback) {
        // fileName and apkName go to the base callback's constructor, not to the request.
        com.g.a.a.b_2.b().a(url).a().b(new com.g.a.a.b.c_2(fileName, apkName) {
            @Override
            public void a(float progress, long total, int id) {
                callback.a(progress, total);
            }

            @Override
            public void a(Call call, Response response, Exception e, int id) {
                callback.a(a(e, response));
            }

            @Override
            public void a(File file, int id) {
                callback.a(file);
            }

            @Override
            public void a(Request request, int id) {
                // The base class handling runs first, then the caller is notified.
                super.a(request, id);
                callback.a();
            }
        });
    }
}
