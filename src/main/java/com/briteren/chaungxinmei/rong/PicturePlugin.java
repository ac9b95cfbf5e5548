/*
 * Sends album pictures in a RongCloud conversation in two rounds of startActivityForResult.
 * onClick opens the system image picker under REQUEST_PICK. pathOf turns that result into a file
 * path, which is handed to MPicturePreviewActivity under REQUEST_PREVIEW. The preview's result
 * lists the image Uris to send. The fragment stored at onClick is used for both launches and for
 * sending.
 */
package com.briteren.chaungxinmei.rong;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.message.ImageMessage;

import java.util.ArrayList;

/**
 * 会话界面的图片按钮：先从相册选一张图，再打开预览界面，发送它返回的图片
 */
public class PicturePlugin implements IPluginModule {

    private static final int REQUEST_PICK = 1;
    private static final int REQUEST_PREVIEW = 2;

    private ConversationFragment fragment;

    @Override
    public String obtainTitle(Context context) {
        return "图片";
    }

    @Override
    public void onClick(ConversationFragment fragment) {
        this.fragment = fragment;
        fragment.startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*"), REQUEST_PICK);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled step or a result without an intent ends the flow without sending anything.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // A pick result with no Uri fails this test and also the REQUEST_PREVIEW branch, so
        // nothing happens.
        if (requestCode == REQUEST_PICK && data.getData() != null) {
            Intent intent = new Intent(fragment.getActivity(), MPicturePreviewActivity.class);
            intent.putExtra(MPicturePreviewActivity.EXTRA_PATH, pathOf(data.getData()));
            fragment.startActivityForResult(intent, REQUEST_PREVIEW);
        } else if (requestCode == REQUEST_PREVIEW) {
            ArrayList<Uri> uris = data.getParcelableArrayListExtra(Intent.EXTRA_RETURN_RESULT);
            // Each returned Uri becomes one ImageMessage, with the same Uri passed for both of its
            // Uri arguments. "sendOrigin" defaults to false.
            for (Uri uri : uris) {
                fragment.sendMessage(ImageMessage.obtain(uri, uri, data.getBooleanExtra("sendOrigin", false)));
            }
        }
    }

    // 相册返回 content:// 时查出文件路径
    private String pathOf(Uri uri) {
        // The Uri's own path is the fallback for non-content schemes, and also when the query
        // gives no cursor or no row.
        String path = uri.getPath();
        Cursor cursor = !"content".equals(uri.getScheme()) ? null : fragment.getActivity().getContentResolver()
                .query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }
}
