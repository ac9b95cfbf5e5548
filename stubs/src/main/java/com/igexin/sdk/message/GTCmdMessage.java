// Stand-in for Getui push (com.igexin.sdk) message.GTCmdMessage, which no registry serves.
package com.igexin.sdk.message;

public class GTCmdMessage {
}
