/*
 * Builds the query parameters and the signed GET address for requests to a fixed HTTPS endpoint.
 * Each public builder returns a new map: one map per action (video upload, cover image upload,
 * credential refresh) and one map of common signing fields. A caller passes a common map and an
 * action map to buildGetUrl, which merges them, canonicalizes the query, signs it with HMAC-SHA1
 * using the access key secret and appends the signature. Tag lists are joined with commas, and
 * leading and trailing commas are stripped before the list is sent.
 */
package com.alibaba.sdk.android.vod.request;

import com.alibaba.sdk.android.vod.upload.model.VodInfo;
import com.signer.common.util.NonceUtils;
import com.signer.common.util.SignUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 点播参数签名拼装
 */
public class VodRequestBuilder {

    private static final String SERVER_URL = "https://vod.cn-shanghai.aliyuncs.com/";
    private static final String VERSION = "2017-03-21";
    /**
     * Only enters the string to sign; the returned URL takes its address from SERVER_URL instead.
     */
    private static final String PATH = "/";

    /**
     * 构造CreateUploadVideo需要的参数
     */
    public static Map<String, String> buildCreateUploadVideoParams(VodInfo vodInfo, boolean transCode) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Action", "CreateUploadVideo");
        params.put("Title", vodInfo.getTitle());
        params.put("FileName", vodInfo.getFileName());
        params.put("FileSize", vodInfo.getFileSize());
        params.put("Description", vodInfo.getDesc());
        params.put("CoverURL", vodInfo.getCoverUrl());
        params.put("CateId", String.valueOf(vodInfo.getCateId()));
        // A null or empty tag list yields an empty Tags value; the key is still present.
        params.put("Tags", joinTags(vodInfo.getTags()));
        params.put("TranscodeMode", transCode ? "FastTranscode" : "NoTranscode");
        if (!transCode) {
            // 仅在不转码时携带UserData
            params.put("UserData", vodInfo.getUserData());
        }
        return params;
    }

    /**
     * 构造CreateUploadImage需要的参数
     */
    public static Map<String, String> buildCreateUploadImageParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Action", "CreateUploadImage");
        params.put("ImageType", "cover");
        params.put("ImageExt", "png");
        return params;
    }

    /**
     * 构造RefreshUploadVideo（刷新视频上传凭证）的参数
     */
    public static Map<String, String> buildRefreshUploadVideoParams(String videoId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Action", "RefreshUploadVideo");
        params.put("VideoId", videoId);
        return params;
    }

    /**
     * 构造公共参数
     */
    public static Map<String, String> buildCommonParams(String accessKeyId, String securityToken, String requestId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("Format", "json");
        params.put("Version", VERSION);
        params.put("AccessKeyId", accessKeyId);
        params.put("SignatureMethod", "HMAC-SHA1");
        params.put("SignatureVersion", "1.0");
        // A new nonce is drawn on each call, so each returned map carries its own nonce value.
        params.put("SignatureNonce", NonceUtils.createNonce());
        params.put("RequestId", requestId);
        // A null or empty token leaves SecurityToken out of the map, so it is neither signed nor
        // sent.
        if (securityToken != null && securityToken.length() > 0) {
            params.put("SecurityToken", securityToken);
        }
        return params;
    }

    /**
     * 获取HTTP GET的地址
     */
    public static String buildGetUrl(Map<String, String> publicQueryMap, Map<String, String> getQueryMap, String accessKeySecret) {
        return buildSignedUrl(SERVER_URL, "GET", publicQueryMap, getQueryMap, accessKeySecret);
    }

    /**
     * 获取签名后的链接
     */
    private static String buildSignedUrl(String serverUrl, String method, Map<String, String> publicQueryMap, Map<String, String> privateQueryMap, String accessKeySecret) {
        Map<String, String> tempQueryMap = SignUtils.mergeMaps(publicQueryMap, privateQueryMap);
        /**
         * 计算签名
         */
        String canonicalizedQueryString = SignUtils.buildCanonicalizedQueryString(tempQueryMap);
        // The canonical query is percent-encoded again here as a single component, so the
        // characters it already encoded are encoded a second time; the three parts are joined with
        // ampersands.
        String stringToSign = method + "&" + SignUtils.percentEncode(PATH) + "&" + SignUtils.percentEncode(canonicalizedQueryString);
        String signature = SignUtils.hmacSign(accessKeySecret, stringToSign);
        // The URL reuses the exact canonical string that was signed, so parameter order and
        // encoding in the request match the signature; only Signature is added afterwards.
        return serverUrl + "?" + canonicalizedQueryString + "&" + SignUtils.percentEncode("Signature") + "=" + SignUtils.percentEncode(signature);
    }

    /**
     * 用逗号拼接标签
     */
    private static String joinTags(List<String> list) {
        String videostr = "";
        if (list != null && list.size() > 0) {
            String tags = "";
            for (int i = 0; i < list.size(); i++) {
                // Each tag gets a leading comma, so ["a","b"] builds ",a,b", which trimChar turns
                // into "a,b".
                tags = tags + "," + list.get(i).toString();
            }
            videostr = trimChar(tags, ',');
        }
        return videostr;
    }

    /**
     * 去除字符串首尾 符号
     */
    public static String trimChar(String str,char char_) {
        boolean subResult, preResut;
        do {
            // For a lone separator, the substring below would run from 1 to 0 and throw, so that
            // case returns "" here.
            if (str.length() == 1 && str.charAt(0) == char_) {
                return "";
            }
            // Each pass drops at most one leading and one trailing char_; for ",,a," the first
            // pass gives ",a" and the second gives "a".
            str = str.substring(str.indexOf(char_) == 0 ? 1 : 0,
                    str.lastIndexOf(char_) + 1 == str.length() ? str
                            .lastIndexOf(char_) : str.length());
            preResut = str.indexOf(char_) == 0;
            // The length check keeps an emptied string, such as the result of ",,", from counting
            // as ending in char_ and starting another pass.
            subResult = str.length() > 0 && str.lastIndexOf(char_) + 1 == str.length();
        } while (preResut == true || subResult == true);
        return str;

    }

}
