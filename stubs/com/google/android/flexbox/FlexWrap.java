/** Stand-in for flexbox's FlexWrap constants (library not served here): whether items wrap onto new lines. */
package com.google.android.flexbox;

public final class FlexWrap {
    public static final int WRAP = 1;

    private FlexWrap() {
    }
}
