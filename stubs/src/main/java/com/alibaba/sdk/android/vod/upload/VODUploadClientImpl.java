// Stand-in for the Aliyun VOD upload SDK's VODUploadClientImpl (not served): uploads the queued files one after
// another with the OSS SDK (one PutObject each, STS credentials); callbacks arrive on the main thread.
// A failed file stops the queue; start() again goes on with the files not yet tried.
package com.alibaba.sdk.android.vod.upload;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.alibaba.sdk.android.upload.core.common.UploadStatus;
import com.alibaba.sdk.android.upload.core.common.util.CredentialChecker;
import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;

import java.util.ArrayList;
import java.util.List;

public class VODUploadClientImpl implements VODUploadClient {
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<UploadFileInfo> files = new ArrayList<UploadFileInfo>();
    private OSSStsTokenCredentialProvider credentials;
    private String securityToken;
    private VODUploadCallback callback;
    private UploadFileInfo current;

    public VODUploadClientImpl(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void init(String accessKeyId, String accessKeySecret, String securityToken, String expireTime, VODUploadCallback callback) {
        this.callback = callback;
        resumeWithToken(accessKeyId, accessKeySecret, securityToken, expireTime);
    }

    /** Each file goes up in one PUT, so there are no parts to size. */
    @Override
    public void setPartSize(long partSize) {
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
        if (current != null) return;
        for (UploadFileInfo info : files) {
            if (info.getStatus() == UploadStatus.INIT) {
                current = info;
                current.setStatus(UploadStatus.UPLOADING);
                callback.onUploadStarted(current);
                upload(current);
                return;
            }
        }
    }

    @Override
    public void resumeWithToken(String accessKeyId, String accessKeySecret, String securityToken, String expireTime) {
        credentials = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);
        this.securityToken = securityToken;
        CredentialChecker.register(securityToken, expireTime);
        if (current != null) upload(current);
    }

    private void upload(final UploadFileInfo info) {
        ClientConfiguration conf = new ClientConfiguration();
        // The SDK sends this as Host when the endpoint is an IP address (as a local stand-in's is).
        conf.setIpWithHeader(Uri.parse(info.getEndpoint()).getEncodedAuthority());
        PutObjectRequest request = new PutObjectRequest(info.getBucket(), info.getObject(), info.getFilePath());
        request.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest request, final long currentSize, final long totalSize) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onUploadProgress(info, currentSize, totalSize);
                    }
                });
            }
        });
        new OSSClient(context, info.getEndpoint(), credentials, conf).asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        info.setStatus(UploadStatus.SUCCESS);
                        current = null;
                        callback.onUploadSucceed(info);
                        start();
                    }
                });
            }

            @Override
            public void onFailure(PutObjectRequest request, final ClientException clientException, final ServiceException serviceException) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (serviceException != null && serviceException.getStatusCode() == 403 && !CredentialChecker.check(securityToken)) {
                            callback.onUploadTokenExpired();
                            return;
                        }
                        // Every failure other than an expired token ends the file here without a
                        // retry, so onUploadRetry and onUploadRetryResume are never called; the
                        // real client retries network errors and reports them through those
                        // callbacks.
                        info.setStatus(UploadStatus.FAIlURE);
                        current = null;
                        if (serviceException != null) {
                            callback.onUploadFailed(info, serviceException.getErrorCode(), serviceException.getMessage());
                        } else {
                            callback.onUploadFailed(info, "ClientException", clientException.getMessage());
                        }
                    }
                });
            }
        });
    }
}
