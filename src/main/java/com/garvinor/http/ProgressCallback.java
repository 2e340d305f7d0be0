/*
 * Adds start, byte-count progress and finished-file notifications to the success/error callback.
 */
package com.garvinor.http;

import java.io.File;

public abstract class ProgressCallback extends BaseCallback {

    public abstract void onStarted();

    public abstract void onLoading(long total, long current);

    public abstract void onFinished(File saveFile);

}
