/** Stand-in for flexbox's AlignItems constants (library not served here): how items sit on the cross axis of a line. */
package com.google.android.flexbox;

public final class AlignItems {
    public static final int STRETCH = 4;

    private AlignItems() {
    }
}
