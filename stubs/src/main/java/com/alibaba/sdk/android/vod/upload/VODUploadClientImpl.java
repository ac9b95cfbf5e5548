// Stand-in for the Aliyun VOD upload SDK's VODUploadClientImpl (not served): uploads the queued files one after
// another through the project's OssUploader (OSS SDK, STS credentials); callbacks arrive on the main thread.
// A failed file stops the queue; start() again goes on with the files not yet tried.
package com.alibaba.sdk.android.vod.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.upload.OssUploader;
import com.alibaba.sdk.android.oss.upload.UploadListener;
import com.alibaba.sdk.android.upload.core.common.UploadStatus;
import com.alibaba.sdk.android.upload.core.common.util.CredentialChecker;
import com.alibaba.sdk.android.upload.core.model.UploadConfig;
import com.alibaba.sdk.android.upload.core.model.UploadTask;
import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class VODUploadClientImpl implements VODUploadClient, UploadListener {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<UploadFileInfo> files = new ArrayList<UploadFileInfo>();
    private final UploadConfig config = new UploadConfig();
    private final OssUploader uploader;
    private VODUploadCallback callback;
    private UploadFileInfo current;

    public VODUploadClientImpl(Context context) {
        uploader = new OssUploader(context);
    }

    @Override
    public void init(String accessKeyId, String accessKeySecret, String securityToken, String expireTime, VODUploadCallback callback) {
        this.callback = callback;
        setToken(accessKeyId, accessKeySecret, securityToken, expireTime);
        uploader.init(config, this);
    }

    private void setToken(String accessKeyId, String accessKeySecret, String securityToken, String expireTime) {
        config.setCredentialProvider(new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken));
        config.setSecurityToken(securityToken);
        CredentialChecker.register(securityToken, expireTime);
    }

    @Override
    public void setPartSize(long partSize) {
        config.setPartSize(partSize);
    }

    @Override
    public void addFile(String filePath, String endpoint, String bucket, String object) {
        files.add(new UploadFileInfo(filePath, endpoint, bucket, object));
    }

    @Override
    public void clearFiles() {
        files.clear();
    }

    @Override
    public List<UploadFileInfo> listFiles() {
        return files;
    }

    @Override
    public void start() {
        if (current == null) next();
    }

    @Override
    public void resumeWithToken(String accessKeyId, String accessKeySecret, String securityToken, String expireTime) {
        setToken(accessKeyId, accessKeySecret, securityToken, expireTime);
        if (current != null) uploader.resume();
    }

    private void next() {
        current = null;
        for (UploadFileInfo info : files) {
            if (info.getStatus() == UploadStatus.INIT) {
                current = info;
                break;
            }
        }
        if (current == null) return;
        current.setStatus(UploadStatus.UPLOADING);
        callback.onUploadStarted(current);
        try {
            uploader.start(new UploadTask(current.getFilePath(), current.getEndpoint(), current.getBucket(), current.getObject()));
        } catch (FileNotFoundException e) {
            onUploadFailed("FileNotExist", e.getMessage());
        }
    }

    @Override
    public void onUploadSucceed() {
        final UploadFileInfo info = current;
        main.post(new Runnable() {
            @Override
            public void run() {
                info.setStatus(UploadStatus.SUCCESS);
                callback.onUploadSucceed(info);
                next();
            }
        });
    }

    @Override
    public void onUploadFailed(final String code, final String message) {
        final UploadFileInfo info = current;
        main.post(new Runnable() {
            @Override
            public void run() {
                info.setStatus(UploadStatus.FAIlURE);
                current = null;
                callback.onUploadFailed(info, code, message);
            }
        });
    }

    @Override
    public void onTokenExpired() {
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onUploadTokenExpired();
            }
        });
    }

    @Override
    public void onUploadProgress(final long uploadedSize, final long totalSize) {
        final UploadFileInfo info = current;
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onUploadProgress(info, uploadedSize, totalSize);
            }
        });
    }
}
