/*
 * Full-screen image viewer that reads image paths or URLs, a start position and a source tag from
 * the launching intent, and shows them in a looping ScrollViewPager through ImagePagerAdapter with
 * a 1-based "n/total" counter. initView must find the views before initData writes the counter and
 * sets the adapter. bindListeners attaches the photo tap listener only if initData created an
 * adapter. Tapping the background or a photo closes the screen with a zoom exit animation.
 */
package com.briteren.chaungxinmei.utils.imgbrowser;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.main.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class ImageBrowserActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    public static final String ALBUMS_KEY = "albums";
    public static final String POSITION_KEY = "position";
    public static final String SOURCE_KEY = "source";
    private LinearLayout container;
    private ImagePagerAdapter adapter;
    private List<String> albums = new ArrayList<>();
    /**
     * Holds the raw pager position, which is offset far past the list, not the index into albums.
     */
    private int currentIndex;
    private ScrollViewPager pager;
    private TextView indexText;
    private int totalCount;
    String source = "local";

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_imagebrowser);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }

        container = (LinearLayout) findViewById(R.id.imagebrowser_container);
        pager = (ScrollViewPager) findViewById(R.id.imagebrowser_svp_pager);
        indexText = (TextView) findViewById(R.id.imagebrowser_index);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        currentIndex = getIntent().getIntExtra(POSITION_KEY, 0);
        albums = getIntent().getStringArrayListExtra(ALBUMS_KEY);
        source = getIntent().getStringExtra(SOURCE_KEY);
        totalCount = albums.size();
        // A position past the end is clamped to the last image; with an empty list this gives -1,
        // but the block below is then skipped.
        if (currentIndex >= totalCount)
            currentIndex = totalCount - 1;

        if (totalCount > 0) {
            // start far into the looping pager so it can be swiped both ways
            currentIndex += totalCount * 1000;
            // For 3 images and position 1, currentIndex becomes 3001, and 3001 % 3 + 1 shows
            // "2/3".
            indexText.setText((currentIndex % totalCount + 1) + "/" + totalCount);
            adapter = new ImagePagerAdapter(this, albums, source);
            pager.setAdapter(adapter);
            pager.setCurrentItem(currentIndex);
        }
    }

    @Override
    protected void bindListeners() {
        container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageBrowserActivity.this.onBackPressed();
            }
        });
        pager.setOnPageChangeListener(this);
        // Setting the listener after the adapter already made pages still works, because each page
        // reads the adapter's listener field only when tapped.
        if (adapter != null) adapter.setTapListener(new ImagePagerAdapter.PhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                ImageBrowserActivity.this.onBackPressed();

            }
        });
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int position) {
        currentIndex = position;
        // The pager reports raw positions, so the modulo maps them back to the image number shown.
        indexText.setText((currentIndex % totalCount + 1) + "/" + totalCount);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onBackPressed() {
        ImageBrowserActivity.this.finish();
        // Called after finish, this replaces the default exit animation with zoom_exit; 0 gives
        // the screen underneath no enter animation.
        overridePendingTransition(0, R.anim.zoom_exit);
    }
}
