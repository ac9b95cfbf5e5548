/*
 * Holds a set of credential values, an access key id, key secret, security token and expiration,
 * plus an endpoint and bucket name, all as Strings. The first four fields are named with a leading
 * capital, so anything that maps by field name must use those exact spellings. Expiration is kept
 * as text, and nothing here checks whether the values are still valid before use.
 */
package com.briteren.chaungxinmei.entity;

public class PictureVoucherEntity {

    String AccessKeyId;
    String AccessKeySecret;
    String SecurityToken;
    String Expiration;
    String endPoint;
    String bucket;

    public String getAccessKeyId() {
        return AccessKeyId;
    }

    public void setAccessKeyId(String accessKeyId) {
        // The setter assigns to the capitalized field without this., which works because the
        // parameter name differs in case.
        AccessKeyId = accessKeyId;
    }

    public String getAccessKeySecret() {
        return AccessKeySecret;
    }

    public void setAccessKeySecret(String accessKeySecret) {
        AccessKeySecret = accessKeySecret;
    }

    public String getSecurityToken() {
        return SecurityToken;
    }

    public void setSecurityToken(String securityToken) {
        SecurityToken = securityToken;
    }

    public String getExpiration() {
        return Expiration;
    }

    public void setExpiration(String expiration) {
        Expiration = expiration;
    }

    public String getEndPoint() {
        return endPoint;
    }

    public void setEndPoint(String endPoint) {
        this.endPoint = endPoint;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }
}
