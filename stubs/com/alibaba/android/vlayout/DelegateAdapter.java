/** Stand-in for vlayout's DelegateAdapter (library not served here). */
package com.alibaba.android.vlayout;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Stacks the items of its section adapters one after another and gives each (section, view type)
 * pair its own global view type, so each section's onCreateViewHolder only sees its own types.
 */
public class DelegateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public abstract static class Adapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
        public abstract LayoutHelper onCreateLayoutHelper();
    }

    private final boolean mHasConsistItemType;
    private final List<Adapter> mAdapters = new ArrayList<>();
    // index = global view type; each entry is {section adapter, its own view type}
    private final List<Object[]> mTypes = new ArrayList<>();

    /**
     * The layout manager is ignored and no section's onCreateLayoutHelper is ever called, so every
     * section shows as part of one vertical list, unlike vlayout, which hands each section's
     * layout helper to the VirtualLayoutManager.
     */
    public DelegateAdapter(VirtualLayoutManager layoutManager, boolean hasConsistItemType) {
        mHasConsistItemType = hasConsistItemType;
    }

    public void addAdapter(Adapter adapter) {
        mAdapters.add(adapter);
        // Any change inside a section is passed on as a full notifyDataSetChanged, whereas vlayout
        // reports the changed range shifted by the section's start position.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int fromPosition, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Adapter adapter : mAdapters) {
            count += adapter.getItemCount();
        }
        return count;
    }

    /** Returns {section index, position inside the section}. */
    private int[] find(int position) {
        for (int i = 0; i < mAdapters.size(); i++) {
            int count = mAdapters.get(i).getItemCount();
            if (position < count) {
                return new int[]{i, position};
            }
            position -= count;
        }
        throw new IndexOutOfBoundsException("no item at " + position);
    }

    @Override
    public int getItemViewType(int position) {
        int[] found = find(position);
        Adapter adapter = mAdapters.get(found[0]);
        int type = adapter.getItemViewType(found[1]);
        for (int i = 0; i < mTypes.size(); i++) {
            Object[] entry = mTypes.get(i);
            if ((mHasConsistItemType || entry[0] == adapter) && (Integer) entry[1] == type) {
                return i;
            }
        }
        mTypes.add(new Object[]{adapter, type});
        return mTypes.size() - 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Object[] entry = mTypes.get(viewType);
        return ((Adapter) entry[0]).onCreateViewHolder(parent, (Integer) entry[1]);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] found = find(position);
        mAdapters.get(found[0]).onBindViewHolder(holder, found[1]);
    }
}
