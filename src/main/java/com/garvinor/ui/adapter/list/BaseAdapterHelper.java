/*
 * Holds the per-row state for a ListView or GridView adapter: one inflated row view, the position
 * it currently shows, and a cache of its child views by id. get either builds a helper, which
 * inflates the layout and stores itself as the row's tag, or pulls the helper back out of a
 * recycled row's tag, so a row and its helper stay paired for the row's whole life. Each setter
 * reaches its target through getView(int), which looks an id up once and then serves it from the
 * cache.
 */
package com.garvinor.ui.adapter.list;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * ListView/GridView 条目助手：保存条目 View（作为其 tag）、当前位置，并按 id 缓存子 View。
 */
public class BaseAdapterHelper {

    /**
     * Child views keyed by view id, filled lazily by getView(int) and kept for as long as this row
     * is reused.
     */
    private final SparseArray<View> mViews;
    private final Context mContext;
    private View mConvertView;
    private int mPosition;

    private BaseAdapterHelper(Context context, ViewGroup parent, int layoutId) {
        mContext = context;
        mViews = new SparseArray<>();
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // get reads this tag back when the row is recycled, so it assumes every convertView it
        // receives was inflated here.
        mConvertView.setTag(this);
    }

    /**
     * 复用 convertView 上的助手，没有则新建；两种情况都记下当前位置。
     */
    static BaseAdapterHelper get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        BaseAdapterHelper helper;
        if (convertView == null) {
            helper = new BaseAdapterHelper(context, parent, layoutId);
        } else {
            helper = (BaseAdapterHelper) convertView.getTag();
        }
        // Set on both paths because a recycled row may now show another item, e.g. the helper
        // built for position 0 later serving position 12.
        helper.mPosition = position;
        return helper;
    }

    public View getView() {
        return mConvertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        // A missing id is stored as null too, so it is searched again on the next call.
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
    }

    /**
     * true 为显示，false 为 GONE。
     */
    public void setVisible(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setImageResource(int viewId, int imageResId) {
        ImageView view = getView(viewId);
        view.setImageResource(imageResId);
    }

    public void setImageUrl(int viewId, String imageUrl) {
        ImageView view = getView(viewId);
        // Glide is bound to the context given at construction, so the load follows that context's
        // lifecycle and fills the view later.
        Glide.with(mContext).load(imageUrl).into(view);
    }

    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
    }
}
