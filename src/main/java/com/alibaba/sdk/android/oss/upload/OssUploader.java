/*
 * Drives one resumable object upload at a time through the OSS SDK and turns its callbacks into
 * UploadListener events and UploadTask status changes. init must run before start, since start
 * reads the config, the listener and the callback objects that init sets; setConfiguration is
 * optional and copies only retry and timeout values. Each start builds a fresh client and
 * ResumableUploadRequest and cancels any earlier async task. pause, resume and cancel hand their
 * work to the executor and act on the task and request fields left by the last start.
 * CompletedHandler maps each outcome onto a status and a listener call, and the report methods
 * post events to the Reporter registered under UploadModule's class name.
 */
package com.alibaba.sdk.android.oss.upload;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.OSSLog;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;
import com.alibaba.sdk.android.upload.core.UploadModule;
import com.alibaba.sdk.android.upload.core.common.UploadSession;
import com.alibaba.sdk.android.upload.core.common.UploadStatus;
import com.alibaba.sdk.android.upload.core.common.util.CredentialChecker;
import com.alibaba.sdk.android.upload.core.model.UploadConfig;
import com.alibaba.sdk.android.upload.core.model.UploadTask;
import com.sdk.base.thread.SerialExecutor;
import com.media.video.core.net.HttpSender;
import com.sdk.log.core.util.FileUtils;
import com.sdk.log.report.service.ReportHandler;
import com.sdk.log.report.service.Reporter;
import com.sdk.log.report.service.ReporterRegistry;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class OssUploader implements Uploader {

    /**
     * Rebuilt on every start for that task's endpoint; cancel checks it to know whether start has
     * run yet.
     */
    private OSS oss;

    /**
     * start passes this field as is, so it stays null until setConfiguration is called.
     */
    private ClientConfiguration clientConfiguration;

    /**
     * Holds the request of the latest start, so CompletedHandler can tell whether a callback
     * belongs to it or to a request that start has since replaced.
     */
    private OSSRequest request;

    /**
     * Both callbacks are created once in init and reused for every request, so every upload
     * reports to the same listener.
     */
    private OSSProgressCallback<ResumableUploadRequest> progressCallback;
    private OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult> completedCallback;

    /**
     * Task currently owned by the uploader; start replaces it, and resume restarts this same
     * object.
     */
    private UploadTask uploadTask;

    /**
     * Async handle of the latest upload; pause and cancel stop the transfer through it, and start
     * cancels it before starting another.
     */
    private OSSAsyncTask task;

    private UploadConfig config;

    /**
     * Shared session whose id tags each report posted below.
     */
    private UploadSession session;

    /**
     * Receives the resume, pause and cancel work; init replaces it each time it runs.
     */
    private SerialExecutor executor;

    private UploadListener listener;

    /**
     * Folder for the SDK's resumable upload records at the external storage root; start creates
     * it, and fails through the listener if it can't.
     */
    String recordDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/oss_record/";

    /**
     * Part size used when the config's part size is 0.
     */
    private static final int DEFAULT_PART_SIZE = 1048576;  // 1MB

    /**
     * Weak, so a held uploader does not keep the Context alive; once the Context is collected,
     * get() returns null and that null is what reaches OSSClient.
     */
    private WeakReference<Context> contextRef;


    public OssUploader(Context context) {
        this.contextRef = new WeakReference<Context>(context);
    }

    @Override
    public void init(UploadConfig config, UploadListener listener) {
        this.config = config;
        this.listener = listener;

        HttpSender.getInstance().execute();

        progressCallback = new ProgressHandler();
        completedCallback = new CompletedHandler();
        session = UploadSession.getInstance();
        // The executor is named after the current time in milliseconds, so each init creates a new
        // one.
        executor = new SerialExecutor(String.valueOf(System.currentTimeMillis()));
    }

    @Override
    public void setConfiguration(ClientConfiguration clientConfiguration) {
        // Copies only the retry count and the two timeouts into a new object, so later changes to
        // the caller's object do not reach the uploader and every other setting stays at its
        // default.
        this.clientConfiguration = new ClientConfiguration();
        this.clientConfiguration.setMaxErrorRetry(clientConfiguration.getMaxErrorRetry());
        this.clientConfiguration.setSocketTimeout(clientConfiguration.getSocketTimeout());
        this.clientConfiguration.setConnectionTimeout(clientConfiguration.getConnectionTimeout());
    }

    /**
     * Checks or creates the record folder, resets the status to INIT when a different task
     * replaces the last one, cancels any running upload, then builds the client and request and
     * starts the async upload.
     */
    @Override
    public void start(final UploadTask uploadTask) throws FileNotFoundException {
        File recordDirFile = new File(recordDir);
        // exists() short-circuits, so mkdirs() runs only for a missing folder, and a false result
        // from it ends start before any client is built.
        if (!recordDirFile.exists() && !recordDirFile.mkdirs()) {
            listener.onUploadFailed("PermissionDenied", "Create RecordDir Failed! Please Check Permission WRITE_EXTERNAL_STORAGE!");
            return;
        }

        // On the first start this.uploadTask is null, so the incoming task keeps whatever status
        // it already has.
        if (this.uploadTask != null && !uploadTask.isSameTask(this.uploadTask)) {
            uploadTask.setStatus(UploadStatus.INIT);
        }
        // The status check is disabled, so the upload is always (re)started
        if (false
                && uploadTask.getStatus() != UploadStatus.INIT
                && uploadTask.getStatus() != UploadStatus.CANCELED) {
            OSSLog.logDebug("[OSSUploader] - status: " + uploadTask.getStatus() + " cann't be start!");
            return;
        }

        // The earlier upload is stopped before its fields are overwritten; its cancel callback
        // then carries the old request, which no longer equals the field set below.
        if (task != null) {
            task.cancel();
        }

        this.uploadTask = uploadTask;

        // 初始化OSSClient
        oss = new OSSClient(contextRef.get(), uploadTask.getEndpoint(), config.getCredentialProvider(), clientConfiguration != null ? clientConfiguration : null);

        // The record folder given here is where the SDK keeps part progress, which lets a later
        // start of the same file continue.
        request = new ResumableUploadRequest(uploadTask.getBucket(), uploadTask.getObjectKey(), uploadTask.getFilePath(), recordDir);
        ((ResumableUploadRequest) request).setDeleteUploadOnCancelling(false);
        ((ResumableUploadRequest) request).setProgressCallback(progressCallback);

        // Computed for each file, so a large file gets bigger parts; see computePartSize.
        long partSize = computePartSize(uploadTask);  // part size
        ((ResumableUploadRequest) request).setPartSize(partSize);

        // completedCallback receives success, failure, and also the cancel caused by pause, cancel
        // or a later start.
        task = oss.asyncResumableUpload((ResumableUploadRequest) request, completedCallback);

        // Set here even when resume has already set UPLOADING, so a direct start and a resume end
        // in the same state.
        this.uploadTask.setStatus(UploadStatus.UPLOADING);

        // Report: Upload started
        reportUploadStart(uploadTask);
    }

    /**
     * Marks the task UPLOADING at once, then reruns start on the executor with the stored task.
     * Because start sees the same task, its status is not reset to INIT. A FileNotFoundException
     * is only printed. A prior start is required, since this reads uploadTask.
     */
    @Override
    public void resume() {
        OSSLog.logDebug(OssUploader.class.getClass().getName(), "Resumeable Uploader Resume");

        uploadTask.setStatus(UploadStatus.UPLOADING);
        // 启动uploader
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    start(uploadTask);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Acts only on an UPLOADING task: it sets PAUSING now and cancels on the executor, and the
     * SDK's cancel callback then moves the task to PAUSED in onFailure. Does nothing before the
     * first start.
     */
    @Override
    public void pause() {
        if (uploadTask != null) {
            UploadStatus status = uploadTask.getStatus();
            if (!UploadStatus.UPLOADING.equals(status)) {
                OSSLog.logDebug("[OSSUploader] - status: " + status + " cann't be pause!");
                return;
            }
            OSSLog.logDebug("[OSSUploader] - pause...");
            uploadTask.setStatus(UploadStatus.PAUSING);

            OSSLog.logDebug(OssUploader.class.getClass().getName(), "Resumeable Uploader Pause");

            if (task != null) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        task.cancel();
                    }
                });
            }
        }
    }

    /**
     * Runs only after start has set oss and request. The status becomes CANCELED after the cancel
     * call, and onFailure checks for that value so it does not overwrite it with PAUSED.
     */
    @Override
    public void cancel() {
        if (oss != null && request != null) {
            OSSLog.logDebug(OssUploader.class.getClass().getName(), "Resumeable Uploader Cancel");

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    task.cancel();
                    uploadTask.setStatus(UploadStatus.CANCELED);
                }
            });
        }
    }

    /**
     * Enlarges parts once the count would pass 5000. With the 1 MB default, a 10 GB file
     * (10737418240 bytes) needs 10240 parts, which is over the limit, so the size becomes
     * 10737418240 / 4999 = 2147903 bytes. A missing file has length 0 and keeps the configured
     * size.
     */
    private long computePartSize(UploadTask uploadTask) {
        long partSize = config.getPartSize() == 0 ? DEFAULT_PART_SIZE : config.getPartSize();  // 默认1M
        File f = new File(uploadTask.getFilePath());
        if (f.length() / partSize > 5 * 1000) {
            partSize = f.length() / (5 * 1000 - 1);
        }

        return partSize;
    }

    /**
     * Runs for each finished request, including requests stopped by pause, cancel or a newer
     * start.
     */
    class CompletedHandler implements OSSCompletedCallback {
        @Override
        public void onSuccess(OSSRequest request, OSSResult result) {
            uploadTask.setStatus(UploadStatus.SUCCESS);
            listener.onUploadSucceed();

            // Report: Upload success
            reportUploadSuccess();
        }

        @Override
        public void onFailure(OSSRequest request, ClientException clientException, ServiceException serviceException) {
            // The cancel issued by pause or cancel arrives as a ClientException with exactly this
            // message. It is treated as a pause unless cancel already set CANCELED or a later
            // start replaced the request, and the listener is not told.
            if (clientException != null) {
                // client exception
                if (clientException.getMessage().equals("multipart cancel\n[ErrorMessage]: multipart cancel\n[ErrorMessage]: com.alibaba.sdk.android.oss.ClientException: multipart cancel\n[ErrorMessage]: multipart cancel")) {
                    if (uploadTask.getStatus() != UploadStatus.CANCELED && request == OssUploader.this.request) {
                        uploadTask.setStatus(UploadStatus.PAUSED);
                    }
                } else {
                    OSSLog.logDebug("[OSSUploader] - onFailure..." + clientException.getMessage());
                    // This is the only place that sets FAIlURE; service errors leave the task's
                    // status unchanged.
                    uploadTask.setStatus(UploadStatus.FAIlURE);
                    listener.onUploadFailed(UploadErrorCodes.CLIENT_EXCEPTION, clientException.toString());

                    // Report: Progress Failed
                    reportClientError(UploadErrorCodes.CLIENT_EXCEPTION, clientException.toString());
                    // Every non-cancel failure goes to both reporters, client error first here and
                    // service error first in the branch below.
                    reportServiceError(UploadErrorCodes.CLIENT_EXCEPTION, clientException.toString());
                }
            } else if (serviceException != null){
                // A 403 counts as expired credentials only when CredentialChecker.check returns
                // false for the config's security token. The listener then gets onTokenExpired
                // instead of onUploadFailed, and both reports still follow.
                if(serviceException.getStatusCode() == 403
                        && !CredentialChecker.check(config.getSecurityToken())) {
                    listener.onTokenExpired();
                } else {
                    // server exception
                    OSSLog.logDebug("[OSSUploader] - onFailure..." + serviceException.getErrorCode() + serviceException.getMessage());
                    listener.onUploadFailed(serviceException.getErrorCode(), serviceException.getMessage());
                }

                // Report: Progress Failed
                reportServiceError(serviceException.getErrorCode(), serviceException.toString());
                reportClientError(serviceException.getErrorCode(), serviceException.toString());
            }
        }
    }

    /**
     * Forwards raw byte counts to the listener. The logged percent uses integer math, so 524288 of
     * 1048576 logs 50 and 1 of 3 logs 33.
     */
    class ProgressHandler implements OSSProgressCallback {
        @Override
        public void onProgress(Object request, long currentSize, long totalSize) {
            ResumableUploadRequest resumeableRequest = (ResumableUploadRequest) request;
            OSSLog.logDebug("[OSSUploader] - onProgress..." + 100 * currentSize / totalSize);
            listener.onUploadProgress(currentSize, totalSize);
        }
    }

    /**
     * Returns a part count, not a size. With the 1 MB default, a 3.5 MB file gives 3 by integer
     * division, and a 10 GB file gives 10240, which is replaced by 4999. reportFileInfo sends this
     * count.
     */
    private long computePartSizeForPath(String path) {
        long partSize = config.getPartSize() == 0 ? DEFAULT_PART_SIZE : config.getPartSize(); // 默认1M
        File f = new File(path);
        long parts = f.length() / partSize;
        if (f.length() / partSize > 5 * 1000) {
            parts = (5 * 1000 - 1); // part count is capped at 4999
        }

        return parts;
    }

    /**
     * Builds its arguments inside the posted Runnable, so the bitmap decode and file reads happen
     * when the handler runs it rather than inside start. It is the only report method that calls
     * prepare() before asking for the handler.
     */
    private void reportUploadStart(final UploadTask uploadTask) {
        final Reporter reportService_ = ReporterRegistry.get(UploadModule.class.getName());
        if (reportService_ == null)
            return;
        reportService_.prepare();

        ReportHandler handlerService = reportService_.getHandler();
        if (handlerService == null)
            return;

        handlerService.post(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = FileUtils.getBitmap(uploadTask.getFilePath());

                Map<String, String> args = new HashMap<String, String>();
                args.put("ft", FileUtils.getFileType(uploadTask.getFilePath()));
                args.put("fs", String.valueOf(new File(uploadTask.getFilePath()).length()));
                // Width and height are left blank when the file does not decode as a bitmap.
                args.put("fw", bitmap == null ? "" : String.valueOf(bitmap.getWidth()));
                args.put("fh", bitmap == null ? "" : String.valueOf(bitmap.getHeight()));
                args.put("fm", FileUtils.getMimeType(uploadTask.getFilePath()));
                // Recomputed here, giving the size start used as long as the file and the
                // configured part size have not changed since.
                args.put("ps", String.valueOf(computePartSize(uploadTask)));
                args.put("bu", uploadTask.getBucket());
                args.put("ok", uploadTask.getObjectKey());

                reportService_.report(args,
                        "upload",
                        "debug",
                        "upload",
                        "upload",
                        20002,
                        "upload",
                        session.getSessionId());
            }
        });
    }

    /**
     * Sends the upload id, the part count from computePartSizeForPath, and a flag that is "0" when
     * resumeable is true and "1" otherwise.
     */
    private void reportFileInfo(final String uploadId, final String path, final boolean resumeable) {
        final Reporter reportService_ = ReporterRegistry.get(UploadModule.class.getName());
        if (reportService_ == null)
            return;

        ReportHandler handlerService = reportService_.getHandler();
        if (handlerService == null)
            return;

        handlerService.post(new Runnable() {
            @Override
            public void run() {
                Map<String, String> args = new HashMap<String, String>();
                args.put("ui", uploadId);
                args.put("pn", String.valueOf(computePartSizeForPath(path)));
                args.put("pr", resumeable ? "0" : "1");

                reportService_.report(args,
                        "upload",
                        "debug",
                        "upload",
                        "upload",
                        20005,
                        "upload",
                        session.getSessionId());
            }
        });
    }

    /**
     * Posts a report with no arguments; it differs from reportUploadSuccess and reportPaused only
     * in its event code.
     */
    private void reportRecordDirFailure() {
        final Reporter reportService_ = ReporterRegistry.get(UploadModule.class.getName());
        if (reportService_ == null)
            return;

        ReportHandler handlerService = reportService_.getHandler();
        if (handlerService == null)
            return;

        handlerService.post(new Runnable() {
            @Override
            public void run() {
                reportService_.report(null,
                        "upload",
                        "debug",
                        "upload",
                        "upload",
                        20007,
                        "upload",
                        session.getSessionId());
            }
        });
    }

    /**
     * Called from onSuccess after the listener has been told; it posts an argument-free report
     * tagged with the current session id.
     */
    private void reportUploadSuccess() {
        final Reporter reportService_ = ReporterRegistry.get(UploadModule.class.getName());
        if (reportService_ == null)
            return;

        ReportHandler handlerService = reportService_.getHandler();
        if (handlerService == null)
            return;

        handlerService.post(new Runnable() {
            @Override
            public void run() {
                reportService_.report(null,
                        "upload",
                        "debug",
                        "upload",
                        "upload",
                        20003,
                        "upload",
                        session.getSessionId());
            }
        });
    }

    /**
     * An argument-free report like the two above, with its own event code.
     */
    private void reportPaused() {
        final Reporter reportService_ = ReporterRegistry.get(UploadModule.class.getName());
        if (reportService_ == null)
            return;

        ReportHandler handlerService = reportService_.getHandler();
        if (handlerService == null)
            return;

        handlerService.post(new Runnable() {
            @Override
            public void run() {
                reportService_.report(null,
                        "upload",
                        "debug",
                        "upload",
                        "upload",
                        20008,
                        "upload",
                        session.getSessionId());
            }
        });
    }

    /**
     * Both error reports send the same code and message under the same keys and differ only in
     * event code; a missing reporter or handler drops the report silently.
     */
    private void reportClientError(final String errorCode, final String errorMessage) {
        final Reporter reportService_ = ReporterRegistry.get(UploadModule.class.getName());
        if (reportService_ == null)
            return;

        ReportHandler handlerService = reportService_.getHandler();
        if (handlerService == null)
            return;

        handlerService.post(new Runnable() {
            @Override
            public void run() {
                Map<String, String> args = new HashMap<String, String>();
                args.put("upfc", errorCode);
                args.put("uPfm", errorMessage);

                reportService_.report(args,
                        "upload",
                        "debug",
                        "upload",
                        "upload",
                        20004,
                        "upload",
                        session.getSessionId());
            }
        });
    }

    /**
     * Paired with reportClientError for every failure that reaches CompletedHandler other than the
     * cancel message.
     */
    private void reportServiceError(final String errorCode, final String errorMessage) {
        final Reporter reportService_ = ReporterRegistry.get(UploadModule.class.getName());
        if (reportService_ == null)
            return;

        ReportHandler handlerService = reportService_.getHandler();
        if (handlerService == null)
            return;

        handlerService.post(new Runnable() {
            @Override
            public void run() {
                Map<String, String> args = new HashMap<String, String>();
                args.put("upfc", errorCode);
                args.put("uPfm", errorMessage);

                reportService_.report(args,
                        "upload",
                        "debug",
                        "upload",
                        "upload",
                        20006,
                        "upload",
                        session.getSessionId());
            }
        });
    }
}
