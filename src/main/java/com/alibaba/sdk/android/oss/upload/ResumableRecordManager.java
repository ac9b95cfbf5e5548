/*
 * Keeps a record for each file of where its upload goes, so that a file sent again goes to the
 * same bucket, object key and endpoint. Records live in RecordStore under one config name and are
 * keyed by file path. Each record holds a hash of the file, which RecordValidator compares with
 * the file on disk before the record is used.
 */
package com.alibaba.sdk.android.oss.upload;

import android.content.Context;

import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.upload.core.common.util.RecordStore;
import com.alibaba.sdk.android.upload.core.common.util.RecordValidator;
import com.alibaba.sdk.android.upload.core.model.ResumableRecord;
import com.alibaba.sdk.android.upload.core.model.UploadTask;

import java.io.File;
import java.lang.ref.WeakReference;

public class ResumableRecordManager {

    /**
     * Store name shared by load, save and remove.
     */
    private static final String CONFIG_NAME = "OSS_UPLOAD_CONFIG";
    private static final String INFO_NAME = "OSS_UPLOAD_INFO";

    private WeakReference<Context> contextRef;

    public ResumableRecordManager(Context context) {
        this.contextRef = new WeakReference<Context>(context);
    }

    /**
     * Returns the same task it was given. On a hash match, the task's destination is overwritten
     * from the record. Otherwise a new record is built from the task and saved, and a save error
     * is only printed so the upload can still go ahead.
     */
    public UploadTask resumeRecord(UploadTask uploadTask) {
        ResumableRecord record = RecordStore.load(
                contextRef.get(), CONFIG_NAME, uploadTask.getFilePath());
        OSSLog.logDebug("getResumeableFileInfo1" + record);

        if (record != null
                && RecordValidator.matches(record.getFileHash(),
                        new File(uploadTask.getFilePath()))) {
            OSSLog.logDebug("getResumeableFileInfo2");

            uploadTask.setBucket(record.getBucket());
            uploadTask.setObjectKey(record.getObjectKey());
            uploadTask.setEndpoint(record.getEndpoint());
        } else {
            OSSLog.logDebug("getResumeableFileInfo3");

            record = new ResumableRecord();
            record.setBucket(uploadTask.getBucket());
            record.setEndpoint(uploadTask.getEndpoint());
            record.setObjectKey(uploadTask.getObjectKey());
            record.setFileHash(RecordValidator.computeFileHash(new File(uploadTask.getFilePath())));
            try {
                OSSLog.logDebug("getResumeableFileInfo4");
                RecordStore.save(contextRef.get(), CONFIG_NAME,
                        uploadTask.getFilePath(), record);
            } catch (Exception e) {
                e.printStackTrace();
            }

            OSSLog.logDebug("getResumeableFileInfo5");
        }

        return uploadTask;
    }

    /**
     * Removes the record only when its hash still matches the file; returns false on a mismatch,
     * and otherwise whatever RecordStore.remove returns.
     */
    public boolean deleteRecordIfValid(String path) {
        ResumableRecord record = RecordStore.load(
                contextRef.get(), CONFIG_NAME, path);
        boolean value = RecordValidator.matches(record.getFileHash(), new File(
                path));
        if (value) {
            value = RecordStore.remove(contextRef.get(), CONFIG_NAME,
                    path);
        }

        return value;
    }
}
