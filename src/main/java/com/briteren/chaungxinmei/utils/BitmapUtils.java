/*
 * Loads a picture from a file path at reduced resolution in two decode passes: the first reads
 * only the size, the second reads the pixels at the chosen sample size.
 */
package com.briteren.chaungxinmei.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

public class BitmapUtils {
    private static final int MAX_SIDE = 1280;

    /** Decodes a local image file, scaled down by powers of two to at most MAX_SIDE a side. */
    public static Bitmap loadBitmap(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("Cannot decode image: " + path);
        }
        int sample = 1;
        // Example: for a 4000x3000 image, 4000 > 1280, then 2000 > 1280, then 1000 fits, so sample
        // is 4 and the bitmap comes out about 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIDE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) throw new IOException("Cannot decode image: " + path);
        return bitmap;
    }
}
