/** Stand-in for the WeChat SDK's BaseResp (not available here): WeChat's answer; errCode 0 ok, -1 failed, -2 cancelled by the user. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;
    /** The transaction of the request answered. */
    public String transaction;

    /** The kind of request answered (5: a payment). */
    public abstract int getType();
}
