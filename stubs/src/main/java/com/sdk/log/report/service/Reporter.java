// Stand-in for the upload SDK's log Reporter (not served).
package com.sdk.log.report.service;

import java.util.Map;

public interface Reporter {
    void prepare();

    ReportHandler getHandler();

    void report(Map<String, String> args, String product, String level, String module, String subModule,
                int eventId, String eventName, String requestId);
}
