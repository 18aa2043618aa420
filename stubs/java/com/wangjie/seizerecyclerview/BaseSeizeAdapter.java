/*
 * Stand-in for the SeizeRecyclerView adapter library (com.wangjie.seizerecyclerview, no Maven
 * Central artifact): one RecyclerView adapter made of several "seize" adapters laid end to end,
 * each with its own items; holders bind with the position inside their seize adapter.
 */
package com.wangjie.seizerecyclerview;

import android.view.ViewGroup;

public abstract class BaseSeizeAdapter<VH extends BaseViewHolder> {

    private BaseRecyclerAdapter parentAdapter;

    public abstract int getSourceItemCount();

    public int getItemCount() {
        return getSourceItemCount();
    }

    public int getItemViewType(int subSourcePosition) {
        return 0;
    }

    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

    public void onBindViewHolder(VH holder, SeizePosition seizePosition) {
        holder.onBindViewHolder(holder, seizePosition);
    }

    public BaseRecyclerAdapter getParentAdapter() {
        return parentAdapter;
    }

    void setParentAdapter(BaseRecyclerAdapter parentAdapter) {
        this.parentAdapter = parentAdapter;
    }

    /** Position of this adapter's first item in the whole list. */
    public int getStartPosition() {
        return parentAdapter == null ? 0 : parentAdapter.startOf(this);
    }

    public void notifyDataSetChanged() {
        if (parentAdapter != null) {
            parentAdapter.notifyDataSetChanged();
        }
    }

    public void notifyItemChanged(int subSourcePosition) {
        if (parentAdapter != null) {
            parentAdapter.notifyItemChanged(getStartPosition() + subSourcePosition);
        }
    }

    public void notifyItemRangeInserted(int subSourceStart, int count) {
        if (parentAdapter != null) {
            parentAdapter.notifyItemRangeInserted(getStartPosition() + subSourceStart, count);
        }
    }

    public void notifyItemRangeChanged(int subSourceStart, int count) {
        if (parentAdapter != null) {
            parentAdapter.notifyItemRangeChanged(getStartPosition() + subSourceStart, count);
        }
    }
}
