/*
 * Base ListView/GridView adapter that keeps its own copy of the items and leaves only the binding
 * of one item to a row to the subclass, through convert. getView obtains a row helper via
 * BaseAdapterHelper.get, passes it with the item to convert and returns the helper's row view.
 */
package com.garvinor.ui.adapter.list;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * ListView/GridView 通用适配器。构造时复制传入的列表，之后用 replaceAll 刷新，
 * 所以调用方可以把自己的列表改完后再原样传回 replaceAll。
 */
public abstract class QuickAdapter<T> extends BaseAdapter {

    private final Context mContext;
    private final int mLayoutResId;
    private final List<T> mData;

    public QuickAdapter(Context context, int layoutResId) {
        this(context, layoutResId, null);
    }

    public QuickAdapter(Context context, int layoutResId, List<T> data) {
        mContext = context;
        mLayoutResId = layoutResId;
        // A null list gives an empty adapter; a given list is copied, so later edits to it reach
        // this adapter only through replaceAll.
        mData = data == null ? new ArrayList<T>() : new ArrayList<T>(data);
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not follow items across replaceAll.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseAdapterHelper helper = BaseAdapterHelper.get(mContext, convertView, parent, mLayoutResId, position);
        convert(helper, getItem(position));
        return helper.getView();
    }

    public void replaceAll(List<T> elem) {
        // elem is read in full before mData changes; a null elem throws here and leaves the data
        // untouched.
        List<T> copy = new ArrayList<>(elem);
        mData.clear();
        mData.addAll(copy);
        notifyDataSetChanged();
    }

    protected abstract void convert(BaseAdapterHelper helper, T item);
}
