// Stand-in for the Aliyun upload SDK's UploadSession (not served): one random session id per process.
package com.alibaba.sdk.android.upload.core.common;

import java.util.UUID;

public class UploadSession {
    private static final UploadSession INSTANCE = new UploadSession();
    private final String sessionId = UUID.randomUUID().toString();

    public static UploadSession getInstance() {
        return INSTANCE;
    }

    public String getSessionId() {
        return sessionId;
    }
}
