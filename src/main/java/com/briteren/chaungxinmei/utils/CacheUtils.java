/*
 * Measures and empties the app's internal and external cache folders by walking them recursively.
 * folderSize adds up file lengths, deleteContents removes a tree depth-first, and deleteDir also
 * removes the folder itself.
 */
package com.briteren.chaungxinmei.utils;

import android.content.Context;

import java.io.File;

/**
 * The app cache: its internal and external cache folders.
 */
public class CacheUtils {

    public static String getCacheSize(Context context) {
        long size = folderSize(context.getCacheDir());
        size += folderSize(context.getExternalCacheDir());
        // Zero shows as "0.00KB" here, where FileUtils.formatSize would give "0B".
        return size == 0 ? "0.00KB" : FileUtils.formatSize(size);
    }

    public static void clearCache(Context context) {
        // Only the contents are removed; the cache folders themselves stay.
        deleteContents(context.getCacheDir());
        deleteContents(context.getExternalCacheDir());
    }

    /** Deletes the folder at path with everything in it. */
    public static void deleteDir(String path) {
        if (path == null) return;
        File dir = new File(path);
        deleteContents(dir);
        dir.delete();
    }

    private static long folderSize(File file) {
        // A null folder (for example, no external cache), a missing path, or a folder whose
        // listing fails counts as 0.
        if (file == null || !file.exists()) return 0;
        if (file.isFile()) return file.length();
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) size += folderSize(child);
        }
        return size;
    }

    private static void deleteContents(File dir) {
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null) return;
        for (File child : children) {
            // Each child is emptied before its own delete, because a directory that still holds
            // files is not deleted.
            deleteContents(child);
            child.delete();
        }
    }
}
