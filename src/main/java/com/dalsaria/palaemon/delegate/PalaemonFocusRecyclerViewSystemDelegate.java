/*
 * Decides, for a RecyclerView laid out as a grid, whether a D-pad press is at the edge of the
 * grid, and only then hands it on. Each direction method reads the selected position and the
 * column or row count from the concrete list type, then tests an edge formula. At an edge it asks
 * the edge listener first and the parent delegate's method of the same name second; away from an
 * edge it returns false. The down method also moves focus onto the last item when the cell below
 * the selection would be empty in a short last row.
 */
package com.dalsaria.palaemon.delegate;

import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dalsaria.palaemon.interfaces.PalaemonFocusRecyclerView;
import com.dalsaria.palaemon.layout.DBHorizontalRecyclerView;
import com.dalsaria.palaemon.layout.DBVerticalRecyclerView;

public class PalaemonFocusRecyclerViewSystemDelegate extends BasePalaemonFocusViewGroupSystemDelegate implements PalaemonFocusRecyclerView {

    private RecyclerView mRecyclerView;

    /**
     * Scratch values refreshed from the list on every key press; they carry nothing between calls.
     */
    private int selection;
    private int counts;
    private int column;
    private int rows;
    private OnPalaemonFocusRecyclerViewSystemDelegateListener delegateListener;

    private final int ORIENTATION_VERTICAL = 0;
    private final int ORIENTATION_HORIZONTAL = 1;

    private int orientation;

    public PalaemonFocusRecyclerViewSystemDelegate(RecyclerView recyclerView) {
        super(recyclerView);
        orientation = ORIENTATION_VERTICAL;
        // Any other RecyclerView keeps the vertical default, and the direction methods then cast
        // it to DBVerticalRecyclerView.
        if (recyclerView instanceof DBVerticalRecyclerView)
            orientation = ORIENTATION_VERTICAL;
        else if (recyclerView instanceof DBHorizontalRecyclerView)
            orientation = ORIENTATION_HORIZONTAL;
        mRecyclerView = recyclerView;
    }


    @Override
    public boolean left() {
        switch (orientation) {
            case ORIENTATION_VERTICAL:
                selection = ((DBVerticalRecyclerView) mRecyclerView).getSelectedPosition();
                column = ((DBVerticalRecyclerView) mRecyclerView).getNumColumns();
                // Vertical grids number items row by row: with 3 columns, positions 0, 3 and 6
                // give remainder 0 and sit on the left edge, while 7 does not.
                boolean isLeftEdge = selection % column == 0;
                if (isLeftEdge) {
                    // A listener returning true consumes the key and short-circuits super.left();
                    // otherwise the parent delegate's explicit left target is tried.
                    return (null != delegateListener && delegateListener.onEdgeKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT)) || super.left();
                }
                break;
            case ORIENTATION_HORIZONTAL:
                selection = ((DBHorizontalRecyclerView) mRecyclerView).getSelectedPosition();
                rows = ((DBHorizontalRecyclerView) mRecyclerView).getNumRows();
                // Horizontal lists are treated as column-major: with 2 rows, positions 0 and 1
                // form the first column.
                boolean isFirstColumn = selection < rows;
                if (isFirstColumn) {
                    return (null != delegateListener && delegateListener.onEdgeKeyEvent(KeyEvent.KEYCODE_DPAD_LEFT)) || super.left();
                }
                break;
        }
        // Not an edge, so false leaves the key unhandled here.
        return false;
    }

    @Override
    public boolean up() {
        switch (orientation) {
            case ORIENTATION_VERTICAL:
                selection = ((DBVerticalRecyclerView) mRecyclerView).getSelectedPosition();
                column = ((DBVerticalRecyclerView) mRecyclerView).getNumColumns();
                // With 4 columns, positions 0 to 3 form the top row.
                if (selection < column) {
                    return (null != delegateListener && delegateListener.onEdgeKeyEvent(KeyEvent.KEYCODE_DPAD_UP)) || super.up();
                }
                break;
            case ORIENTATION_HORIZONTAL:
                rows = ((DBHorizontalRecyclerView) mRecyclerView).getNumRows();
                selection = ((DBHorizontalRecyclerView) mRecyclerView).getSelectedPosition();
                // Column-major, so remainder 0 is the top cell of a column: with 3 rows, positions
                // 0, 3 and 6.
                if (selection % rows == 0) {
                    return (null != delegateListener && delegateListener.onEdgeKeyEvent(KeyEvent.KEYCODE_DPAD_UP)) || super.up();
                }
                break;
        }
        return false;
    }

    @Override
    public boolean right() {
        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        // Without an adapter the item count is unknown, so only the parent delegate's right target
        // is tried and the listener is skipped.
        if (adapter == null) {
            return super.right();
        }
        switch (orientation) {
            case ORIENTATION_VERTICAL:
                selection = ((DBVerticalRecyclerView) mRecyclerView).getSelectedPosition();
                column = ((DBVerticalRecyclerView) mRecyclerView).getNumColumns();
                // The last column or the final item of a short row: with 3 columns and 8 items,
                // position 5 (5 % 3 = 2) and position 7 both qualify.
                boolean isRightEdge = (selection % column == (column - 1)) || selection == (adapter.getItemCount() - 1);
                if (isRightEdge) {
                    return (null != delegateListener && delegateListener.onEdgeKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT)) || super.right();
                }
                break;
            case ORIENTATION_HORIZONTAL:
                selection = ((DBHorizontalRecyclerView) mRecyclerView).getSelectedPosition();
                rows = ((DBHorizontalRecyclerView) mRecyclerView).getNumRows();
                // With 2 rows and 7 items, positions 5 and up count as the last column.
                boolean isLastColumn = (null != adapter) && selection >= (adapter.getItemCount() - rows);
                if (isLastColumn) {
                    return (null != delegateListener && delegateListener.onEdgeKeyEvent(KeyEvent.KEYCODE_DPAD_RIGHT)) || super.right();
                }
                break;
        }
        return false;
    }

    @Override
    public boolean down() {
        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        if (adapter == null) {
            // With no adapter every down press is treated as an edge.
            return (null != delegateListener && delegateListener.onEdgeKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN)) || super.down();
        }
        switch (orientation) {
            case ORIENTATION_VERTICAL:
                selection = ((DBVerticalRecyclerView) mRecyclerView).getSelectedPosition();
                column = ((DBVerticalRecyclerView) mRecyclerView).getNumColumns();
                counts = adapter.getItemCount();
                // One-based row of the selection; with 3 columns, position 5 is in row 2.
                int row = (selection / column) + 1;
                int allRow = counts % column == 0 ? counts / column : counts / column + 1;//总行
                // Trace with 3 columns and 8 items: allRow is 3, position 5 is in row 2 and 8 - 5
                // = 3 <= 3, so the cell below it (8) does not exist and focus jumps to the last
                // item, 7. Position 4 fails because 8 - 4 = 4. A single-column grid never takes
                // this branch.
                if (row == allRow - 1 && (counts - selection) <= column && column > 1) {//倒数第二行
                    // Works only if the last item is laid out; a null view falls through, and
                    // since the row is not the last one, down returns false.
                    View childAt = mRecyclerView.getLayoutManager().findViewByPosition(counts - 1);
                    if (childAt != null) {
                        View view = childAt;
                        // Clears FOCUS_BLOCK_DESCENDANTS on the item and on each ancestor up to
                        // the first parent that is not a View, so requestFocus can reach the item.
                        do {
                            if (view instanceof ViewGroup) {
                                ViewGroup group = (ViewGroup) view;
                                if (group.getDescendantFocusability() == ViewGroup.FOCUS_BLOCK_DESCENDANTS) {
                                    group.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
                                }
                            }
                            if (view.getParent() != null && view.getParent() instanceof View) {
                                view = (View) view.getParent();
                            } else {
                                break;
                            }
                        } while (true);
                        childAt.requestFocus();
                        return true;
                    }
                }
                if (row == allRow) {
                    return (null != delegateListener && delegateListener.onEdgeKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN)) || super.down();
                }
                break;
            case ORIENTATION_HORIZONTAL:
                selection = ((DBHorizontalRecyclerView) mRecyclerView).getSelectedPosition();
                rows = ((DBHorizontalRecyclerView) mRecyclerView).getNumRows();
                // Bottom cell of a column: with 3 rows, positions 2, 5 and 8.
                if (selection % rows == rows - 1) {
                    return (null != delegateListener && delegateListener.onEdgeKeyEvent(KeyEvent.KEYCODE_DPAD_DOWN)) || super.down();
                }
                break;
        }
        return false;
    }

    @Override
    public void setOnRecyclerViewPalaomenListener(OnPalaemonFocusRecyclerViewSystemDelegateListener recyclerViewPalaemonListener) {
        // This is the listener asked at every edge before the parent delegate's fallback.
        delegateListener = recyclerViewPalaemonListener;
    }

    @Override
    public void setFocusLeftId(int leftId) {
        // The focus-target setters pass straight to the parent delegate, whose direction methods
        // serve as the edge fallbacks.
        super.setFocusLeftId(leftId);
    }

    @Override
    public void setFocusLeftView(View leftView) {
        super.setFocusLeftView(leftView);
    }

    @Override
    public void setFocusRightId(int rightId) {
        super.setFocusRightId(rightId);
    }

    @Override
    public void setFocusRightView(View rightView) {
        super.setFocusRightView(rightView);
    }

    @Override
    public void setFocusUpId(int upId) {
        super.setFocusUpId(upId);
    }

    @Override
    public void setFocusUpView(View upView) {
        super.setFocusUpView(upView);
    }

    @Override
    public void setFocusDownId(int downId) {
        super.setFocusDownId(downId);
    }

    @Override
    public void setFocusDownView(View downView) {
        super.setFocusDownView(downView);
    }

    /**
     * Stores the edge listener, as setOnRecyclerViewPalaomenListener does; null turns edge
     * notification off.
     */
    public void setOnPalaemonFocusRecyclerViewSystemDelegateListener(OnPalaemonFocusRecyclerViewSystemDelegateListener recyclerViewPalaemonListener) {
        delegateListener = recyclerViewPalaemonListener;

    }

    /**
     * Receives the KeyEvent.KEYCODE_DPAD_* code of the edge reached; returning true marks the key
     * handled and skips the parent delegate's fallback.
     */
    public interface OnPalaemonFocusRecyclerViewSystemDelegateListener{
        boolean onEdgeKeyEvent(int direction);
    }
}
