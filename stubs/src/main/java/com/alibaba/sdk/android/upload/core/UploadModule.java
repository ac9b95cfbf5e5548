// Stand-in for the Aliyun upload SDK's UploadModule (not served); its class name keys the upload reporter.
package com.alibaba.sdk.android.upload.core;

public class UploadModule {
}
