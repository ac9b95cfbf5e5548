// Stand-in for the upload SDK's log FileUtils (not served): facts about an uploaded file for the reports.
package com.sdk.log.core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.net.URLConnection;

public class FileUtils {
    public static Bitmap getBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    public static String getFileType(String path) {
        int dot = path.lastIndexOf('.');
        return dot < 0 ? "" : path.substring(dot + 1).toLowerCase();
    }

    public static String getMimeType(String path) {
        return URLConnection.guessContentTypeFromName(path);
    }
}
