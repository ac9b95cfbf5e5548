package com.briteren.chaungxinmei.utils;

import java.io.File;
import java.util.Locale;

public class FileUtils {

    /** Size of the file at path as text, e.g. "1.25MB". */
    public static String formatFileSize(String path) {
        return formatSize(path == null ? 0 : new File(path).length());
    }

    /** Bytes as "0.00KB" style text: B below 1 KB, then KB, MB, GB. */
    public static String formatSize(long bytes) {
        if (bytes < 1024) return bytes + "B";
        String[] units = {"KB", "MB", "GB"};
        double size = bytes / 1024.0;
        int i = 0;
        while (size >= 1024 && i < units.length - 1) {
            size /= 1024;
            i++;
        }
        return String.format(Locale.US, "%.2f%s", size, units[i]);
    }
}
