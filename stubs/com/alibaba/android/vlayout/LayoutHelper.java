/** Stand-in for vlayout's LayoutHelper (library not served here): marks how a section is laid out. */
package com.alibaba.android.vlayout;

public abstract class LayoutHelper {
}
