/** Stand-in for the Getui push SDK's GTTransmitMessage (not available here): a pass-through message's payload. */
package com.igexin.sdk.message;

/**
 * The SDK's class also carries task and message ids.
 */
public class GTTransmitMessage {
    private final byte[] mPayload;

    public GTTransmitMessage(byte[] payload) {
        mPayload = payload;
    }

    public byte[] getPayload() {
        return mPayload;
    }
}
