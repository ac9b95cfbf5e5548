// Stand-in for the Aliyun VOD upload SDK's VODUploadClient (com.aliyun.video.android:upload, not served).
package com.alibaba.sdk.android.vod.upload;

import com.alibaba.sdk.android.vod.upload.model.UploadFileInfo;

import java.util.List;

public interface VODUploadClient {
    void init(String accessKeyId, String accessKeySecret, String securityToken, String expireTime, VODUploadCallback callback);

    void setPartSize(long partSize);

    void addFile(String filePath, String endpoint, String bucket, String object);

    void clearFiles();

    List<UploadFileInfo> listFiles();

    void start();

    void resumeWithToken(String accessKeyId, String accessKeySecret, String securityToken, String expireTime);
}
