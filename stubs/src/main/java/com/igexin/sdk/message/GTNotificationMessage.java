// Stand-in for Getui push (com.igexin.sdk) message.GTNotificationMessage, which no registry serves.
package com.igexin.sdk.message;

public class GTNotificationMessage {
}
