// Stand-in for the Aliyun upload SDK's RecordValidator (not served): a record matches while the file's MD5 is unchanged.
package com.alibaba.sdk.android.upload.core.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class RecordValidator {
    public static boolean matches(String hash, File file) {
        return hash != null && hash.equals(computeFileHash(file));
    }

    public static String computeFileHash(File file) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            try {
                byte[] buf = new byte[8192];
                for (int len; (len = in.read(buf)) != -1; ) md5.update(buf, 0, len);
            } finally {
                in.close();
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : md5.digest()) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (IOException | NoSuchAlgorithmException e) {
            return null;
        }
    }
}
