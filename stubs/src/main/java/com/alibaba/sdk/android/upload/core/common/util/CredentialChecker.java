// Stand-in for the Aliyun upload SDK's CredentialChecker (not served): a token is valid until the expiration
// registered with it (STS form yyyy-MM-dd'T'HH:mm:ss'Z'); a token with no readable expiration counts as valid.
package com.alibaba.sdk.android.upload.core.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class CredentialChecker {
    private static final Map<String, Date> EXPIRATIONS = new HashMap<String, Date>();

    public static synchronized void register(String token, String expiration) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            EXPIRATIONS.put(token, format.parse(expiration));
        } catch (ParseException | NullPointerException e) {
            EXPIRATIONS.remove(token);
        }
    }

    public static synchronized boolean check(String token) {
        Date expiration = EXPIRATIONS.get(token);
        return expiration == null || expiration.after(new Date());
    }
}
