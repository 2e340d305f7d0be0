/*
 * Shows toasts through one shared Toast, created lazily on the application context, so each call
 * replaces the previous toast's text and duration instead of queueing another.
 */
package com.garvinor.utils;

import android.widget.Toast;

import com.garvinor.base.BaseApplication;

public class ToastUtil
{
    private static Toast toast = null;

    /**
     * 显示提示信息
     */
    public static void show(String text, int duration)
    {
        if(toast == null)
        {
            toast = Toast.makeText(BaseApplication.applicationContext, text, duration);
            if(toast == null)
            {
                return;
            }
        }
        toast.setText(text);
        toast.setDuration(duration);
        toast.show();
    }

}
