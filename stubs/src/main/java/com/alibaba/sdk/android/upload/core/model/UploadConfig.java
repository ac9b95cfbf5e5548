// Stand-in for the Aliyun upload SDK's UploadConfig (not served): credentials and part size for an uploader.
package com.alibaba.sdk.android.upload.core.model;

import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;

public class UploadConfig {
    private final OSSCredentialProvider credentialProvider;
    private final String securityToken;
    private final long partSize;

    public UploadConfig(OSSCredentialProvider credentialProvider, String securityToken, long partSize) {
        this.credentialProvider = credentialProvider;
        this.securityToken = securityToken;
        this.partSize = partSize;
    }

    public OSSCredentialProvider getCredentialProvider() {
        return credentialProvider;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public long getPartSize() {
        return partSize;
    }
}
