// Stand-in for the upload SDK's SerialExecutor (not served): runs tasks one after another on one named daemon thread.
package com.sdk.base.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class SerialExecutor {
    private final ExecutorService executor;

    public SerialExecutor(final String name) {
        executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, name);
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
