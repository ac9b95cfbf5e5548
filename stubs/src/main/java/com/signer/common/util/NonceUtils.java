// Stand-in for the signing helper NonceUtils used by VodRequestBuilder (not served).
package com.signer.common.util;

import java.util.UUID;

public class NonceUtils {
    public static String createNonce() {
        return UUID.randomUUID().toString();
    }
}
