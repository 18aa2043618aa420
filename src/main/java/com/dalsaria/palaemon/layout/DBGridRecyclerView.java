package com.dalsaria.palaemon.layout;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import com.dalsaria.gonzalez.GonScreenAdapter;
import com.dalsaria.gonzalez.view.GonRecyclerView;
import com.dalsaria.palaemon.delegate.PalaemonFocusRecyclerViewSystemDelegate;
import com.dalsaria.palaemon.interfaces.PalaemonFocusRecyclerView;
import com.dalsaria.palaemon.leanback.GridLayoutManager;

/**
 * What DBVerticalRecyclerView and DBHorizontalRecyclerView share: a palaemon GridLayoutManager
 * set up here, the selected (last focused) position, item spacing, and D-pad keys.
 * <p>
 * A D-pad key goes to the focused item first. If no item takes it, the
 * PalaemonFocusRecyclerViewSystemDelegate decides: on the grid's edge it asks the edge listener
 * and then the neighbour set by id or view; otherwise the normal focus search moves within the
 * grid. (An OnKeyListener on the grid itself would never see keys while an item has focus.)
 */
abstract class DBGridRecyclerView extends GonRecyclerView implements PalaemonFocusRecyclerView {

    protected final PalaemonFocusRecyclerViewSystemDelegate mFocusDelegate;
    private final GridLayoutManager mGridLayoutManager;
    private final boolean vertical;
    private int span = 1;
    private int selectedPosition;
    private boolean focusPending;
    private int verticalSpacing;
    private int horizontalSpacing;

    DBGridRecyclerView(Context context, AttributeSet attrs, int defStyleAttr, int orientation) {
        super(context, attrs, defStyleAttr);
        vertical = orientation == RecyclerView.VERTICAL;
        mGridLayoutManager = new GridLayoutManager(context, span, orientation);
        setLayoutManager(mGridLayoutManager);
        addItemDecoration(new SpacingDecoration());
        mFocusDelegate = new PalaemonFocusRecyclerViewSystemDelegate(this);
        if (attrs != null) {
            mFocusDelegate.initAttributes(context, attrs);
        }
    }

    /** Columns of a vertical grid, rows of a horizontal one; never below 1. */
    int getSpan() {
        return span;
    }

    void setSpan(int span) {
        this.span = Math.max(1, span);
        mGridLayoutManager.setSpanCount(this.span);
        invalidateItemDecorations();
    }

    /**
     * The adapter position of the item holding focus, else the last focused or set position.
     */
    public int getSelectedPosition() {
        View focusedChild = getFocusedChild();
        if (focusedChild != null && !focusPending) {
            int position = getChildAdapterPosition(focusedChild);
            if (position != NO_POSITION) {
                return position;
            }
        }
        return selectedPosition;
    }

    /**
     * Scrolls to the item; it takes focus now if the grid holds focus, else when focus enters the
     * grid.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        focusPending = false;
        if (getAdapter() != null && position >= 0 && position < getAdapter().getItemCount()) {
            scrollToPosition(position);
            if (hasFocus()) {
                View view = mGridLayoutManager.findViewByPosition(position);
                if (view != null) {
                    view.requestFocus();
                } else {
                    focusPending = true;
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (focusPending) {
            focusPending = false;
            View view = mGridLayoutManager.findViewByPosition(selectedPosition);
            if (view != null && hasFocus()) {
                view.requestFocus();
            }
        }
    }

    /** Space between two rows, in design px. */
    public void setVerticalSpacing(int spacing) {
        verticalSpacing = GonScreenAdapter.getInstance().scaleY(spacing);
        invalidateItemDecorations();
    }

    /** Space between two columns, in design px. */
    public void setHorizontalSpacing(int spacing) {
        horizontalSpacing = GonScreenAdapter.getInstance().scaleX(spacing);
        invalidateItemDecorations();
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        super.requestChildFocus(child, focused);
        int position = getChildAdapterPosition(child);
        if (position != NO_POSITION) {
            selectedPosition = position;
        }
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        View selected = mGridLayoutManager.findViewByPosition(selectedPosition);
        if (selected != null && selected.requestFocus(direction, previouslyFocusedRect)) {
            return true;
        }
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (super.dispatchKeyEvent(event)) {
            return true;
        }
        // With no focused item the grid itself has focus, and the delegate's key listener on it
        // has already seen the key.
        if (event.getAction() != KeyEvent.ACTION_DOWN || getFocusedChild() == null) {
            return false;
        }
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return mFocusDelegate.left();
            case KeyEvent.KEYCODE_DPAD_UP:
                return mFocusDelegate.up();
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return mFocusDelegate.right();
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return mFocusDelegate.down();
            default:
                return false;
        }
    }

    @Override
    public boolean left() {
        return mFocusDelegate.left();
    }

    @Override
    public boolean up() {
        return mFocusDelegate.up();
    }

    @Override
    public boolean right() {
        return mFocusDelegate.right();
    }

    @Override
    public boolean down() {
        return mFocusDelegate.down();
    }

    @Override
    public void setFocusLeftId(int leftId) {
        mFocusDelegate.setFocusLeftId(leftId);
    }

    @Override
    public void setFocusLeftView(View leftView) {
        mFocusDelegate.setFocusLeftView(leftView);
    }

    @Override
    public void setFocusRightId(int rightId) {
        mFocusDelegate.setFocusRightId(rightId);
    }

    @Override
    public void setFocusRightView(View rightView) {
        mFocusDelegate.setFocusRightView(rightView);
    }

    @Override
    public void setFocusUpId(int upId) {
        mFocusDelegate.setFocusUpId(upId);
    }

    @Override
    public void setFocusUpView(View upView) {
        mFocusDelegate.setFocusUpView(upView);
    }

    @Override
    public void setFocusDownId(int downId) {
        mFocusDelegate.setFocusDownId(downId);
    }

    @Override
    public void setFocusDownView(View downView) {
        mFocusDelegate.setFocusDownView(downView);
    }

    @Override
    public void setOnRecyclerViewPalaomenListener(PalaemonFocusRecyclerViewSystemDelegate.OnPalaemonFocusRecyclerViewSystemDelegateListener listener) {
        mFocusDelegate.setOnRecyclerViewPalaomenListener(listener);
    }

    /**
     * Puts the spacing before every item that does not start a row (column) or the grid.
     */
    private class SpacingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            if (position == NO_POSITION) {
                return;
            }
            boolean newLine = position >= span;
            boolean inLine = position % span != 0;
            if (vertical) {
                outRect.top = newLine ? verticalSpacing : 0;
                outRect.left = inLine ? horizontalSpacing : 0;
            } else {
                outRect.left = newLine ? horizontalSpacing : 0;
                outRect.top = inLine ? verticalSpacing : 0;
            }
        }
    }
}
