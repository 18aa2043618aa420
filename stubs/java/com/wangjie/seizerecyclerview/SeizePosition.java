/*
 * Stand-in for the SeizeRecyclerView adapter library (com.wangjie.seizerecyclerview, no Maven
 * Central artifact): one RecyclerView adapter made of several "seize" adapters laid end to end,
 * each with its own items; holders bind with the position inside their seize adapter.
 */
package com.wangjie.seizerecyclerview;

/**
 * Where an item is: position in the whole list, sourcePosition in its seize adapter,
 * subSourcePosition among that adapter's own items (the same here: no headers).
 */
public class SeizePosition {
    private final int seizeAdapterIndex;
    private final int position;
    private final int sourcePosition;
    private final int subSourcePosition;

    public SeizePosition(int seizeAdapterIndex, int position, int sourcePosition, int subSourcePosition) {
        this.seizeAdapterIndex = seizeAdapterIndex;
        this.position = position;
        this.sourcePosition = sourcePosition;
        this.subSourcePosition = subSourcePosition;
    }

    public int getSeizeAdapterIndex() {
        return seizeAdapterIndex;
    }

    public int getPosition() {
        return position;
    }

    public int getSourcePosition() {
        return sourcePosition;
    }

    public int getSubSourcePosition() {
        return subSourcePosition;
    }
}
