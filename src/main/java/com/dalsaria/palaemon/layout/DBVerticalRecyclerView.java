package com.dalsaria.palaemon.layout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * A vertical grid (one column unless set) in palaemon's D-pad focus system; see
 * {@link DBGridRecyclerView}. Its layout manager is a palaemon GridLayoutManager.
 */
public class DBVerticalRecyclerView extends DBGridRecyclerView {

    public DBVerticalRecyclerView(Context context) {
        this(context, null);
    }

    public DBVerticalRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DBVerticalRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr, RecyclerView.VERTICAL);
    }

    public int getNumColumns() {
        return getSpan();
    }

    /** Values below 1 count as 1. */
    public void setNumColumns(int numColumns) {
        setSpan(numColumns);
    }
}
