/*
 * Stand-in for the SeizeRecyclerView adapter library (com.wangjie.seizerecyclerview, no Maven
 * Central artifact): one RecyclerView adapter made of several "seize" adapters laid end to end,
 * each with its own items; holders bind with the position inside their seize adapter.
 */
package com.wangjie.seizerecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BaseRecyclerAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /** view types carry the seize adapter's index above this factor */
    private static final int TYPE_FACTOR = 10000;

    private final List<BaseSeizeAdapter> seizeAdapters = new ArrayList<>();

    public void setSeizeAdapters(BaseSeizeAdapter... adapters) {
        seizeAdapters.clear();
        seizeAdapters.addAll(Arrays.asList(adapters));
        for (BaseSeizeAdapter adapter : adapters) {
            adapter.setParentAdapter(this);
        }
        notifyDataSetChanged();
    }

    public List<BaseSeizeAdapter> getSeizeAdapters() {
        return seizeAdapters;
    }

    int startOf(BaseSeizeAdapter target) {
        int start = 0;
        for (BaseSeizeAdapter adapter : seizeAdapters) {
            if (adapter == target) {
                return start;
            }
            start += adapter.getItemCount();
        }
        return start;
    }

    private SeizePosition locate(int position) {
        int start = 0;
        for (int i = 0; i < seizeAdapters.size(); i++) {
            int count = seizeAdapters.get(i).getItemCount();
            if (position < start + count) {
                return new SeizePosition(i, position, position - start, position - start);
            }
            start += count;
        }
        throw new IndexOutOfBoundsException("position " + position + " of " + start);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (BaseSeizeAdapter adapter : seizeAdapters) {
            count += adapter.getItemCount();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        SeizePosition seizePosition = locate(position);
        return seizePosition.getSeizeAdapterIndex() * TYPE_FACTOR
                + seizeAdapters.get(seizePosition.getSeizeAdapterIndex()).getItemViewType(seizePosition.getSubSourcePosition());
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return seizeAdapters.get(viewType / TYPE_FACTOR).onCreateViewHolder(parent, viewType % TYPE_FACTOR);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        SeizePosition seizePosition = locate(position);
        holder.setSeizePosition(seizePosition);
        seizeAdapters.get(seizePosition.getSeizeAdapterIndex()).onBindViewHolder(holder, seizePosition);
    }
}
