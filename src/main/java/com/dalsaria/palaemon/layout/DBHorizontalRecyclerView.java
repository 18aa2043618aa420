package com.dalsaria.palaemon.layout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A horizontal grid (one row unless set) in palaemon's D-pad focus system; see
 * {@link DBGridRecyclerView}. Its layout manager is a palaemon GridLayoutManager.
 */
public class DBHorizontalRecyclerView extends DBGridRecyclerView {

    public DBHorizontalRecyclerView(Context context) {
        this(context, null);
    }

    public DBHorizontalRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DBHorizontalRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, RecyclerView.HORIZONTAL);
    }

    public int getNumRows() {
        return getSpan();
    }

    /** Values below 1 count as 1. */
    public void setNumRows(int numRows) {
        setSpan(numRows);
    }
}
