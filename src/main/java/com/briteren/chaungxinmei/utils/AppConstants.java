package com.briteren.chaungxinmei.utils;

import android.os.Environment;

import java.io.File;

public class AppConstants {
    /** The app's own folder on external storage (photos taken, downloads). */
    public static final String appDirPath = Environment.getExternalStorageDirectory().getPath()
            + File.separator + "chaungxinmei";
}
