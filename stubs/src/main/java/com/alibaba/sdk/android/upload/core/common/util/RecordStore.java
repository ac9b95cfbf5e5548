// Stand-in for the Aliyun upload SDK's RecordStore (not served): resumable records kept as JSON in SharedPreferences.
package com.alibaba.sdk.android.upload.core.common.util;

import android.content.Context;

import com.alibaba.sdk.android.upload.core.model.ResumableRecord;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordStore {
    public static ResumableRecord load(Context context, String config, String path) {
        String json = context.getSharedPreferences(config, Context.MODE_PRIVATE).getString(path, null);
        if (json == null) return null;
        try {
            JSONObject o = new JSONObject(json);
            ResumableRecord record = new ResumableRecord();
            record.setBucket(o.optString("bucket"));
            record.setObjectKey(o.optString("objectKey"));
            record.setEndpoint(o.optString("endpoint"));
            record.setFileHash(o.optString("fileHash"));
            return record;
        } catch (JSONException e) {
            return null;
        }
    }

    public static void save(Context context, String config, String path, ResumableRecord record) throws JSONException {
        String json = new JSONObject().put("bucket", record.getBucket()).put("objectKey", record.getObjectKey())
                .put("endpoint", record.getEndpoint()).put("fileHash", record.getFileHash()).toString();
        context.getSharedPreferences(config, Context.MODE_PRIVATE).edit().putString(path, json).apply();
    }

    public static boolean remove(Context context, String config, String path) {
        return context.getSharedPreferences(config, Context.MODE_PRIVATE).edit().remove(path).commit();
    }
}
