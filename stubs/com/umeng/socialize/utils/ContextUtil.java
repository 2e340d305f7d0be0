/** Stand-in for the Umeng social SDK's ContextUtil (not available here): holds the application context set at start-up. */
package com.umeng.socialize.utils;

import android.content.Context;

public class ContextUtil {
    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
