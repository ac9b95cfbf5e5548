// Stand-in for the Aliyun upload SDK's upload state enum (not served).
package com.alibaba.sdk.android.upload.core.common;

public enum UploadStatus {
    INIT, UPLOADING, PAUSING, PAUSED, CANCELED, SUCCESS, FAIlURE
}
