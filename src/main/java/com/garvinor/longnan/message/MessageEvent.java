/*
 * Wraps a single string so that EventBus subscribers can tell events apart by comparing it with
 * MessageType constants.
 */
package com.garvinor.longnan.message;

/**
 * EventBus事件，message取值见 MessageType。
 */
public class MessageEvent {
    private String message;

    public MessageEvent(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
