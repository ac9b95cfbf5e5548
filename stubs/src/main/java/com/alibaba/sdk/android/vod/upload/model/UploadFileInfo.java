// Stand-in for the Aliyun VOD upload SDK's model.UploadFileInfo (not served): one queued file.
package com.alibaba.sdk.android.vod.upload.model;

import com.alibaba.sdk.android.upload.core.common.UploadStatus;

public class UploadFileInfo {
    private final String filePath, endpoint, bucket, object;
    private UploadStatus status = UploadStatus.INIT;

    public UploadFileInfo(String filePath, String endpoint, String bucket, String object) {
        this.filePath = filePath;
        this.endpoint = endpoint;
        this.bucket = bucket;
        this.object = object;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getBucket() {
        return bucket;
    }

    public String getObject() {
        return object;
    }

    public UploadStatus getStatus() {
        return status;
    }

    public void setStatus(UploadStatus status) {
        this.status = status;
    }
}
