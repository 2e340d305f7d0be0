/*
 * RecyclerView holder used by CommonAdapter and the wrapper adapters: it wraps one row view,
 * caches child views by id on first lookup and offers setters that resolve their target through
 * getView(int). createViewHolder inflates a layout into a new holder, while the constructor wraps
 * a view that already exists.
 */
package com.garvinor.ui.adapter.recyc;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * RecyclerView 通用 ViewHolder：按 id 缓存子 View，并提供常用的设置方法。
 */
public class ViewHolder extends RecyclerView.ViewHolder {

    private SparseArray<View> mViews;
    private Context mContext;

    public ViewHolder(Context context, View itemView) {
        super(itemView);
        mContext = context;
        mViews = new SparseArray<>();
    }

    public static ViewHolder createViewHolder(Context context, ViewGroup parent, int layoutId) {
        // Inflating against the parent with attachToRoot false gives the row the parent's layout
        // params without adding it; RecyclerView adds it itself.
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new ViewHolder(context, itemView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        // A miss is cached as null, so an absent id is searched on every call.
        if (view == null) {
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public void setText(int viewId, CharSequence text) {
        TextView tv = getView(viewId);
        tv.setText(text);
    }

    public void setTextColorRes(int viewId, int colorRes) {
        TextView tv = getView(viewId);
        // colorRes is a color resource id, resolved to a color through the context on each call.
        tv.setTextColor(mContext.getResources().getColor(colorRes));
    }

    /**
     * true 为显示，false 为 GONE。
     */
    public void setVisible(int viewId, boolean visible) {
        getView(viewId).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 隐藏但保留占位（INVISIBLE）。
     */
    public void setInVisible(int viewId) {
        getView(viewId).setVisibility(View.INVISIBLE);
    }

    public void setImageUrl(int viewId, String url) {
        ImageView view = getView(viewId);
        // Glide is bound to the holder's context, so the load follows that context's lifecycle and
        // fills the view later.
        Glide.with(mContext).load(url).into(view);
    }

    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        getView(viewId).setOnClickListener(listener);
    }
}
