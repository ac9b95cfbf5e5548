// Stand-in for the upload SDK's ReporterRegistry (not served): reporters by module name; none is registered by default.
package com.sdk.log.report.service;

import java.util.HashMap;
import java.util.Map;

public class ReporterRegistry {
    private static final Map<String, Reporter> REPORTERS = new HashMap<String, Reporter>();

    public static synchronized void register(String module, Reporter reporter) {
        REPORTERS.put(module, reporter);
    }

    public static synchronized Reporter get(String module) {
        return REPORTERS.get(module);
    }
}
