// Stand-in for the Aliyun upload SDK's UploadConfig (not served): credentials and part size for an uploader.
package com.alibaba.sdk.android.upload.core.model;

import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;

public class UploadConfig {
    private OSSCredentialProvider credentialProvider;
    private String securityToken;
    private long partSize;

    public OSSCredentialProvider getCredentialProvider() {
        return credentialProvider;
    }

    public void setCredentialProvider(OSSCredentialProvider credentialProvider) {
        this.credentialProvider = credentialProvider;
    }

    public String getSecurityToken() {
        return securityToken;
    }

    public void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }

    public long getPartSize() {
        return partSize;
    }

    public void setPartSize(long partSize) {
        this.partSize = partSize;
    }
}
