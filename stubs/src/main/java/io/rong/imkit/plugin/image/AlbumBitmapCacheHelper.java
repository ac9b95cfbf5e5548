// Stands in for RongCloud IMKit 2.x io.rong.imkit.plugin.image.AlbumBitmapCacheHelper: decodes with BitmapFactory
// at once (so the callback is not needed) and keeps bitmaps only for the paths on the show list.
package io.rong.imkit.plugin.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.HashMap;
import java.util.Map;

public class AlbumBitmapCacheHelper {
    private static final AlbumBitmapCacheHelper instance = new AlbumBitmapCacheHelper();
    private final Map<String, Bitmap> shown = new HashMap<>();

    public interface ILoadImageCallback {
        void onLoadImageCallBack(Bitmap bitmap, String path, Object... objs);
    }

    public static AlbumBitmapCacheHelper getInstance() {
        return instance;
    }

    public void addPathToShowlist(String path) {
        if (!shown.containsKey(path)) {
            shown.put(path, null);
        }
    }

    public void removePathFromShowlist(String path) {
        shown.remove(path);
    }

    /**
     * Unlike IMKit, which answers through the callback, this stub ignores callback and objs; a
     * path off the show list is decoded afresh on every call.
     */
    public Bitmap getBitmap(String path, int width, int height, ILoadImageCallback callback, Object... objs) {
        Bitmap bitmap = shown.get(path);
        if (bitmap == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            if (width > 0 && height > 0) {
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                options.inSampleSize = Math.max(1, Math.min(options.outWidth / width, options.outHeight / height));
                options.inJustDecodeBounds = false;
            }
            bitmap = BitmapFactory.decodeFile(path, options);
            if (shown.containsKey(path)) {
                shown.put(path, bitmap);
            }
        }
        return bitmap;
    }
}
