// Stand-in for the signing helper SignUtils used by VodRequestBuilder (not served): Aliyun RPC-style signing
// (sorted, percent-encoded query; HMAC-SHA1 keyed with secret + "&", Base64).
package com.signer.common.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class SignUtils {
    public static Map<String, String> mergeMaps(Map<String, String> first, Map<String, String> second) {
        Map<String, String> merged = new TreeMap<String, String>(first);
        merged.putAll(second);
        return merged;
    }

    public static String buildCanonicalizedQueryString(Map<String, String> params) {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<String, String>(params).entrySet()) {
            if (query.length() > 0) query.append('&');
            query.append(percentEncode(e.getKey())).append('=').append(percentEncode(e.getValue()));
        }
        return query.toString();
    }

    public static String percentEncode(String value) {
        if (value == null) return "";
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String hmacSign(String accessKeySecret, String stringToSign) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((accessKeySecret + "&").getBytes("UTF-8"), "HmacSHA1"));
            return Base64.encodeToString(mac.doFinal(stringToSign.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
