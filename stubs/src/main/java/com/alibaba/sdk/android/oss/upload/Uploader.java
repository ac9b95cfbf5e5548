// Stand-in for the Aliyun upload SDK's single-file uploader interface that OssUploader implements (not served).
package com.alibaba.sdk.android.oss.upload;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.upload.core.model.UploadConfig;
import com.alibaba.sdk.android.upload.core.model.UploadTask;

import java.io.FileNotFoundException;

public interface Uploader {
    void init(UploadConfig config, UploadListener listener);

    void setConfiguration(ClientConfiguration clientConfiguration);

    void start(UploadTask uploadTask) throws FileNotFoundException;

    void resume();

    void pause();

    void cancel();
}
