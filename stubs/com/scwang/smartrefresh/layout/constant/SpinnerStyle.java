/** Stand-in for SmartRefreshLayout's SpinnerStyle (library not served here): how a header or footer shows. */
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    Scale
}
