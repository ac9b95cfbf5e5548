/*
 * String error codes for upload failures; OssUploader passes CLIENT_EXCEPTION to its listener and
 * reports.
 */
package com.alibaba.sdk.android.oss.upload;

public class UploadErrorCodes {
    public static final String CLIENT_EXCEPTION = "ClientException";
    public static final String REQUEST_TIME_OUT = "RequestTimeOut";
    public static final String READ_TIME_OUT = "ReadTimeOut";
}
