// Stands in for RongCloud IMLib 2.x io.rong.imlib.model.MessageContent. toString() is the text the chat screens show.
package io.rong.imlib.model;

public abstract class MessageContent {
}
