package com.dalsaria.standard.live.base.adapter;

import com.wangjie.seizerecyclerview.BaseRecyclerAdapter;
import com.wangjie.seizerecyclerview.BaseSeizeAdapter;

/**
 * The RecyclerView adapter of screens that show one seize adapter.
 */
public class CommonRecyclerAdapter extends BaseRecyclerAdapter {

    public static CommonRecyclerAdapter single(BaseSeizeAdapter seizeAdapter) {
        CommonRecyclerAdapter adapter = new CommonRecyclerAdapter();
        adapter.setSeizeAdapters(seizeAdapter);
        return adapter;
    }
}
