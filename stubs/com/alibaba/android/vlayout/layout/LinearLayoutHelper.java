/** Stand-in for vlayout's LinearLayoutHelper (library not served here): a section laid out as a vertical list. */
package com.alibaba.android.vlayout.layout;

import com.alibaba.android.vlayout.LayoutHelper;

public class LinearLayoutHelper extends LayoutHelper {
}
