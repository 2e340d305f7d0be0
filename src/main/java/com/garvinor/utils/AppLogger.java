/*
 * Static logging helper that cannot be instantiated. Its one-letter methods have empty bodies, so
 * calling them has no effect.
 */
package com.garvinor.utils;

public class AppLogger {
    protected static final String TAG = "longnan";

    private AppLogger() {
    }


    public static void v(String msg) {
    }

    public static void v(String msg, Throwable thr) {
    }

    public static void d(String msg) {
    }

    public static void d(String msg, Throwable thr) {
    }

    public static void i(String msg) {
    }

    public static void i(String msg, Throwable thr) {
    }

    public static void e(String msg) {
    }

    public static void w(String msg) {
    }

    public static void w(String msg, Throwable thr) {
    }

    public static void w(Throwable thr) {
    }

    public static void e(String msg, Throwable thr) {
    }

    protected static String buildMessage(String msg) {
        StackTraceElement[] stack = new Throwable().fillInStackTrace().getStackTrace();
        // Frame 0 is buildMessage and frame 1 is its caller, so index 2 is one level further up. A
        // logging method called from bar() in Foo.java gives "Foo.java.bar(): msg".
        StackTraceElement caller = stack[2];
        String clazz = caller.getFileName();
        String method = caller.getMethodName();
        return clazz + "." + method + "(): " + msg;
    }
}
