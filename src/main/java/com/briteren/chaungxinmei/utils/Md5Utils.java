/*
 * Hashes text with MD5 and returns the digest as lower-case hex text.
 */
package com.briteren.chaungxinmei.utils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {

    /** Lower-case hex MD5 of the UTF-8 bytes. */
    public static String md5(String text) throws InvalidKeyException, NoSuchAlgorithmException, UnsupportedEncodingException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            // The & 0xff turns a negative byte into 0..255 (-1 becomes 255, "ff"), and %02x pads
            // to two digits, so the 16 digest bytes make 32 characters.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
