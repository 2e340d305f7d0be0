/*
 * Abstract request callback that receives either a result string or an error message.
 */
package com.garvinor.http;

public abstract class BaseCallback {

    /**
     * 成功
     */
    public abstract void onSuccess(String result);

    /**
     * 出错
     */
    public abstract void onError(String msg);

}
