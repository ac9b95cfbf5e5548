/*
 * Pager adapter that builds a zoomable photo page for each position, mapping positions onto the
 * list by modulo so that two or more images repeat endlessly. With source "local" each string is
 * loaded as a bitmap file through BitmapUtils; with "network" it is loaded as a URL with Glide;
 * any other source or an empty string leaves the page blank. Taps on a photo are passed to an
 * optional listener.
 */
package com.briteren.chaungxinmei.utils.imgbrowser;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImagePagerAdapter extends PagerAdapter {
    private Context context;
    private List<String> items = new ArrayList<>();
    private PhotoTapListener tapListener;
    private String source = "";

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return createPage(container, position);
    }

    public ImagePagerAdapter(Context context, List<String> items, String source) {
        this.context = context;
        if (items != null)
            this.items = items;
        this.source = source;
    }

    // more than one image loops endlessly
    @Override
    public int getCount() {
        // A single image gives a count of 1 and an empty list gives 0, so neither one wraps.
        return items.size() > 1 ? Integer.MAX_VALUE : items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as its key, so an identity check is enough.
        return view == object;
    }

    public View createPage(ViewGroup container, int position) {
        // Inflated without a parent and added to the container below, so the same view is both the
        // page and its key.
        final View view = LayoutInflater.from(context).inflate(R.layout.item_image_browser, null);
        PhotoView photoView = (PhotoView) view.findViewById(R.id.item_browser_photo);

        // The modulo maps a looping position to a list index, for example position 3001 with 3
        // items reads index 1.
        if (!StringUtils.isEmpty(items.get(position % items.size()))) {
            if (source.equals("local")) {
                try {
                    photoView.setImageBitmap(com.briteren.chaungxinmei.utils.BitmapUtils.loadBitmap(items.get(position % items.size())));
                } catch (IOException e) {
                    // A failed load is only logged and the page stays blank.
                    e.printStackTrace();
                }
            } else if (source.equals("network")) {
                String url = items.get(position % items.size());
                com.bumptech.glide.Glide.with(container.getContext()).load(url).into(photoView);
            }
        }

        photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View v, float x, float y) {
                // The listener is read at tap time, so it may be set or replaced after the page
                // exists.
                if (tapListener != null)
                    tapListener.onPhotoTap(v, x, y);
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view instantiateItem added, since that view is the object ViewPager passes
        // back.
        container.removeView((View) object);
    }

    public void setTapListener(PhotoTapListener tapListener) {
        this.tapListener = tapListener;
    }

    public interface PhotoTapListener {
        void onPhotoTap(View view, float x, float y);
    }
}
