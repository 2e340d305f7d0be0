/*
 * Lets one recycler adapter pick a row layout and binding for each item.
 */
package com.garvinor.ui.adapter.recyc;

public interface ItemViewDelegate<T> {

    //子布局ID
    int getItemViewLayoutId();

    //用于条目类型的判断
    boolean isForViewType(T item, int position);

    //设置布局数据信息
    void convert(ViewHolder holder, T t, int position);

}
