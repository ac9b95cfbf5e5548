// Stand-in for the Aliyun upload SDK's UploadTask (not served): one file and where it goes.
package com.alibaba.sdk.android.upload.core.model;

import android.text.TextUtils;

import com.alibaba.sdk.android.upload.core.common.UploadStatus;

public class UploadTask {
    private final String filePath;
    private String endpoint, bucket, objectKey;
    private UploadStatus status = UploadStatus.INIT;

    public UploadTask(String filePath, String endpoint, String bucket, String objectKey) {
        this.filePath = filePath;
        this.endpoint = endpoint;
        this.bucket = bucket;
        this.objectKey = objectKey;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getEndpoint() {
        return endpoint;
    }

    public void setEndpoint(String endpoint) {
        this.endpoint = endpoint;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public String getObjectKey() {
        return objectKey;
    }

    public void setObjectKey(String objectKey) {
        this.objectKey = objectKey;
    }

    public UploadStatus getStatus() {
        return status;
    }

    public void setStatus(UploadStatus status) {
        this.status = status;
    }

    public boolean isSameTask(UploadTask other) {
        return other != null && TextUtils.equals(filePath, other.filePath) && TextUtils.equals(endpoint, other.endpoint)
                && TextUtils.equals(bucket, other.bucket) && TextUtils.equals(objectKey, other.objectKey);
    }
}
