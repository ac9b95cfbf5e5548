/*
 * Adapts Glide to the banner library's image loader, so each banner slide loads its image path
 * into the given view through Glide.
 */
package com.briteren.chaungxinmei.custom;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

public class GlideImageLoader extends ImageLoader {
    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
         // Uses the application context, so the request follows the app's lifecycle rather than
         // that of the passed context.
         Glide.with(context.getApplicationContext()).load(path).into(imageView);


    }
}
