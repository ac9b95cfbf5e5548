// Stand-in for the Aliyun upload SDK's uploader listener used by OssUploader (not served).
package com.alibaba.sdk.android.oss.upload;

public interface UploadListener {
    void onUploadSucceed();

    void onUploadFailed(String code, String message);

    void onTokenExpired();

    void onUploadProgress(long uploadedSize, long totalSize);
}
