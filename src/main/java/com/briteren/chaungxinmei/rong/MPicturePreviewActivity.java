/*
 * Shows a single image whose file path comes from the EXTRA_PATH extra and returns it to the
 * caller for sending. initData loads the bitmap through AlbumBitmapCacheHelper and labels the
 * "original" checkbox with the file's size. The send button returns the path as a one-item Uri
 * list together with the checkbox state.
 */
package com.briteren.chaungxinmei.rong;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import com.briteren.chaungxinmei.R;
import com.briteren.chaungxinmei.main.BaseActivity;
import com.briteren.chaungxinmei.utils.StringUtils;

import io.rong.imkit.plugin.image.AlbumBitmapCacheHelper;
import io.rong.photoview.PhotoView;

import java.util.ArrayList;

public class MPicturePreviewActivity extends BaseActivity {
    public static final String EXTRA_PATH = "path";

    private Intent intent;

    private ImageButton backButton;
    private PhotoView photoView;
    private CheckBox originCheckBox;
    private TextView originText;
    private Button sendButton;

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_message_picture_preview);

        // Kept so the send click can read the same path extra again.
        intent = getIntent();

        backButton = (ImageButton) findViewById(R.id.ibtn_back);
        sendButton = (Button) findViewById(R.id.btn_send);
        photoView = (PhotoView) findViewById(R.id.photo_view);
        originCheckBox = (CheckBox) findViewById(R.id.origin_radio);
        originText = (TextView) findViewById(R.id.origin_text);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        if (intent != null) {
            if (!StringUtils.isEmpty(intent.getStringExtra(EXTRA_PATH))) {
                String path = intent.getStringExtra(EXTRA_PATH);
                // Removes and then re-adds the path to the helper's show list before asking for
                // the bitmap.
                AlbumBitmapCacheHelper.getInstance().removePathFromShowlist(path);
                AlbumBitmapCacheHelper.getInstance().addPathToShowlist(path);
                // getBitmap may return a bitmap right away or null; in the null case the default
                // grid image is shown until the callback supplies the bitmap.
                Bitmap bitmap = AlbumBitmapCacheHelper.getInstance().getBitmap(path, 0, 0, new AlbumBitmapCacheHelper.ILoadImageCallback() {
                    @Override
                    public void onLoadImageCallBack(Bitmap bitmap, String path, Object... objs) {
                        if (bitmap != null) {
                            photoView.setImageBitmap(bitmap);
                        }
                    }
                });

                if (bitmap != null) {
                    photoView.setImageBitmap(bitmap);
                } else {
                    photoView.setImageResource(R.drawable.rc_grid_image_default);
                }

                // The label is the text 原图 followed by the formatted file size in parentheses.
                originText.setText("原图(" + com.briteren.chaungxinmei.utils.FileUtils.formatFileSize(path) + ")");
            }
        }
    }

    @Override
    protected void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Uri> uris = new ArrayList<>();
                uris.add(Uri.parse("file://" + intent.getStringExtra(EXTRA_PATH)));

                Intent data = new Intent();
                // "sendOrigin" carries whether the original-image checkbox was ticked; the Uri
                // list goes under Intent.EXTRA_RETURN_RESULT.
                data.putExtra("sendOrigin", originCheckBox.isChecked());
                data.putExtra(Intent.EXTRA_RETURN_RESULT, uris);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }
}
