// Stand-in for the upload SDK's log HttpSender (not served). Upload reports go to no log server here, so there is
// nothing to send.
package com.media.video.core.net;

public class HttpSender {
    private static final HttpSender INSTANCE = new HttpSender();

    public static HttpSender getInstance() {
        return INSTANCE;
    }

    public void execute() {
    }
}
