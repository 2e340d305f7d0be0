/*
 * Stores the application Context in a static field once onCreate runs; code that reads
 * applicationContext before then sees null.
 */
package com.garvinor.base;

import android.app.Application;
import android.content.Context;

/**
 * 基础库的Application，保存全局上下文。
 */
public class BaseApplication extends Application {
    public static Context applicationContext;

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = getApplicationContext();
    }
}
