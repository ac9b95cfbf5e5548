/*
 * Looks up each title bar view once by id under a root view and keeps it in a public field for
 * direct use.
 */
package com.briteren.chaungxinmei.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briteren.chaungxinmei.R;

/**
 * The views of the shared title bar (layout_title_bar), looked up under the given root. A layout
 * without the title bar leaves the fields null.
 */
public class TitleBarHolder {
    public View titleLayout;
    public View backLayout;
    public View backView;
    public ImageView backImage;
    public TextView titleText;
    public TextView rightText;
    public ImageView searchImage;
    public ImageView plusImage;
    public ImageView cartImage;
    public ImageView chatImage;
    public ImageView groupImage;

    /**
     * Works with an activity's content view or a fragment's inflated view as root. Any id missing
     * from that layout gives a null field, so callers check before use.
     */
    public TitleBarHolder(View root) {
        titleLayout = root.findViewById(R.id.rl_title);
        backLayout = root.findViewById(R.id.fl_back);
        backView = root.findViewById(R.id.v_title_back);
        // The casts assume these ids name an ImageView or a TextView; any other view type under
        // one of them throws ClassCastException here.
        backImage = (ImageView) root.findViewById(R.id.img_title_back);
        titleText = (TextView) root.findViewById(R.id.tv_title);
        rightText = (TextView) root.findViewById(R.id.tv_right);
        searchImage = (ImageView) root.findViewById(R.id.img_title_search);
        plusImage = (ImageView) root.findViewById(R.id.img_title_plus);
        cartImage = (ImageView) root.findViewById(R.id.img_title_cart);
        chatImage = (ImageView) root.findViewById(R.id.img_title_chat);
        groupImage = (ImageView) root.findViewById(R.id.img_title_group);
    }
}
