/*
 * Interface for a zoom controller on an image: minimum, middle and maximum scale bounds, the
 * current scale and setting it at a focal point, the scale type, a zoom on/off switch and the
 * displayed rectangle. It also registers long-click, matrix-change, photo-tap and view-tap
 * listeners, and sets whether a parent may take over touches at an image edge.
 */
package com.briteren.chaungxinmei.utils.imgbrowser;

import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;

public interface PhotoZoomController {

    void setOnLongClickListener(View.OnLongClickListener l);


    float getMinScale();

    void setMinScale(float minScale);

    float getMidScale();

    void setMidScale(float midScale);

    float getMaxScale();

    void setMaxScale(float maxScale);

    void setAllowParentInterceptOnEdge(boolean allowParentIntercept);


    void setOnMatrixChangeListener(PhotoViewAttacher.OnMatrixChangeListener listener);

    void setOnPhotoTapListener(PhotoViewAttacher.OnPhotoTapListener listener);

    void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener);

    ImageView.ScaleType getScaleType();

    void setScaleType(ImageView.ScaleType scaleType);

    boolean isZoomable();

    void setZoomable(boolean zoomable);

    RectF getDisplayRect();

    float getScale();

    void setScale(float scale, float focalX, float focalY);
}
