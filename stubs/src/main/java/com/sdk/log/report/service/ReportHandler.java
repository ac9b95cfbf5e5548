// Stand-in for the upload SDK's log ReportHandler (not served): where a reporter runs its work.
package com.sdk.log.report.service;

public interface ReportHandler {
    void post(Runnable task);
}
