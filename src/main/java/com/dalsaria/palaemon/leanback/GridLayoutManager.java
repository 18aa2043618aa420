package com.dalsaria.palaemon.leanback;

import android.content.Context;

/**
 * The layout manager of palaemon's DB*RecyclerView grids: a support GridLayoutManager that also
 * answers the leanback-style visible-range queries.
 */
public class GridLayoutManager extends android.support.v7.widget.GridLayoutManager {

    public GridLayoutManager(Context context, int spanCount, int orientation) {
        super(context, spanCount, orientation, false);
    }

    /**
     * Adapter position of the first item on screen (even partly), or -1 when nothing is laid out.
     */
    public int getFirstVisibleIndex() {
        return findFirstVisibleItemPosition();
    }

    /**
     * Adapter position of the last item on screen (even partly), or -1 when nothing is laid out.
     */
    public int getLastVisibleIndex() {
        return findLastVisibleItemPosition();
    }
}
