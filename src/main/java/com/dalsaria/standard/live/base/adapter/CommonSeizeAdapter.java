package com.dalsaria.standard.live.base.adapter;

import android.view.ViewGroup;

import com.wangjie.seizerecyclerview.BaseSeizeAdapter;
import com.wangjie.seizerecyclerview.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * A seize adapter over a list of items; subclasses create the holders.
 */
public abstract class CommonSeizeAdapter<T> extends BaseSeizeAdapter<BaseViewHolder> {

    private List<T> list = new ArrayList<>();

    public void setList(List<T> list) {
        this.list = list == null ? new ArrayList<>() : list;
    }

    public void addList(List<T> more) {
        if (more != null) {
            list.addAll(more);
        }
    }

    public List<T> getList() {
        return list;
    }

    public T getItem(int position) {
        return position >= 0 && position < list.size() ? list.get(position) : null;
    }

    @Override
    public int getSourceItemCount() {
        return list.size();
    }

    /**
     * Re-binds every item (after addList with an insert notice, so new rows are laid out too).
     */
    public void notifyDataSetRangeChanged() {
        notifyItemRangeChanged(0, getSourceItemCount());
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateTypeViewHolder(parent, viewType);
    }

    public abstract BaseViewHolder onCreateTypeViewHolder(ViewGroup parent, int viewType);
}
