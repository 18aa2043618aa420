/*
 * Stand-in for the SeizeRecyclerView adapter library (com.wangjie.seizerecyclerview, no Maven
 * Central artifact): one RecyclerView adapter made of several "seize" adapters laid end to end,
 * each with its own items; holders bind with the position inside their seize adapter.
 */
package com.wangjie.seizerecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    private SeizePosition seizePosition;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public void onBindViewHolder(BaseViewHolder viewHolder, SeizePosition seizePosition) {
    }

    public SeizePosition getSeizePosition() {
        return seizePosition;
    }

    void setSeizePosition(SeizePosition seizePosition) {
        this.seizePosition = seizePosition;
    }
}
