// Stands in for RongCloud IMLib 2.x io.rong.imlib.RongIMClient: the callback and status types the kit hands back.
package io.rong.imlib;

import io.rong.imlib.model.Message;

public class RongIMClient {

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    /**
     * The library's ErrorCode has many values; this stub defines only IPC_DISCONNECT.
     */
    public enum ErrorCode {
        IPC_DISCONNECT
    }

    public enum ConnectionStatus {
        CONNECTED(0), DISCONNECTED(2);

        private final int value;

        ConnectionStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
