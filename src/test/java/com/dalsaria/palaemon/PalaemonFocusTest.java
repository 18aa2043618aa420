/*
 * Checks focus and key handling of the palaemon views on a 1920x1080 mdpi screen. Keys are
 * dispatched to a bare Activity whose content is a vertical LinearLayout root. Each helper adds
 * its view to root, and layOut idles the main looper so layout and posted focus work finish before
 * an assertion. press sends a down and an up event and lays out again. The tests cover explicit
 * focus targets, block-focus groups, grid edge keys, the last-row jump, focus scaling and the
 * marquee.
 */
package com.dalsaria.palaemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dalsaria.palaemon.helper.MarqueeRunnable;
import com.dalsaria.palaemon.helper.PalaemonManager;
import com.dalsaria.palaemon.layout.DBLinearLayout;
import com.dalsaria.palaemon.layout.DBRelativeLayout;
import com.dalsaria.palaemon.layout.DBVerticalRecyclerView;
import com.dalsaria.palaemon.leanback.GridLayoutManager;
import com.dalsaria.palaemon.view.DBTextView;
import com.dalsaria.palaemon.view.DBView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * D-pad keys sent to the activity, as the remote control sends them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "w1920dp-h1080dp-land-mdpi")
public class PalaemonFocusTest {

    private Activity activity;
    private LinearLayout root;

    @Before
    public void setUp() {
        // A fresh activity and root for each test, so views and focus from one test never carry
        // into the next.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        activity.setContentView(root);
    }

    @Test
    public void rowMovesToItsNeighbourByIdBeforeViewAndKeyListenerComesFirst() {
        DBRelativeLayout row = focusableRow();
        View byView = focusableRow();
        View byId = focusableRow();
        // A generated id is unique within the tree, so the lookup by id can only find this row.
        byId.setId(View.generateViewId());
        layOut();

        row.setFocusDownView(byView);
        // Both a target view and a target id are set; the DOWN press landing on byId shows that
        // the id is tried first.
        row.setFocusDownId(byId.getId());
        row.requestFocus();
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(byId.isFocused());

        row.requestFocus();
        // The listener returns true for DOWN, which consumes the key before any focus move, so the
        // row keeps focus.
        row.setPalaemonKeyListener((v, keyCode, event) -> keyCode == KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        assertTrue(row.isFocused());
    }

    @Test
    public void blockFocusGroupOpensToItsChildOnlyWhenFocusEntersIt() {
        DBLinearLayout group = new DBLinearLayout(activity);
        View child = new View(activity);
        child.setFocusable(true);
        group.addView(child, new LinearLayout.LayoutParams(100, 50));
        root.addView(group);
        group.setBlockFocus(true);
        layOut();

        // While blocked, the child cannot take focus directly.
        assertFalse(child.requestFocus());
        // Requesting focus on the group itself opens it and hands focus on to the child.
        assertTrue(group.requestFocus());
        assertTrue(child.isFocused());
        // Locked again, so the group stays one target for the next search from outside.
        assertEquals(ViewGroup.FOCUS_BLOCK_DESCENDANTS, group.getDescendantFocusability());
    }

    @Test
    public void gridEdgeKeysGoToTheEdgeListenerThenTheNeighbour() {
        View header = focusableRow();
        // Ten items in four columns give rows 0-3, 4-7 and 8-9.
        DBVerticalRecyclerView grid = grid(10, 4);
        List<Integer> edges = new ArrayList<>();
        // An array so the lambda can read a value the test changes later.
        boolean[] consume = {true};
        grid.setOnRecyclerViewPalaomenListener(direction -> {
            edges.add(direction);
            return consume[0];
        });
        grid.setFocusUpView(header);

        // Item 1 is in the top row, so UP is an edge key here.
        item(grid, 1).requestFocus();
        press(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(1, edges.size());
        assertEquals(KeyEvent.KEYCODE_DPAD_UP, (int) edges.get(0));
        // The listener returned true for UP, so it consumed the key and focus stayed on item 1.
        assertTrue(item(grid, 1).isFocused());

        // When the listener returns false, UP goes on to the view set with setFocusUpView.
        consume[0] = false;
        press(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(header.isFocused());
    }

    @Test
    public void downFromARowWithNothingBelowJumpsToTheLastItem() {
        DBVerticalRecyclerView grid = grid(10, 4);

        // Item 6 is column 2 of the row 4-7. The row below, 8-9, has only columns 0 and 1, so
        // there is no item straight below.
        item(grid, 6).requestFocus();
        assertEquals(6, grid.getSelectedPosition());
        press(KeyEvent.KEYCODE_DPAD_DOWN);

        assertTrue(item(grid, 9).isFocused());
        assertEquals(9, grid.getSelectedPosition());
        // All three 50 px rows fit in the 600 px grid, so the jump does not scroll and the first
        // visible index stays 0.
        assertEquals(0, ((GridLayoutManager) grid.getLayoutManager()).getFirstVisibleIndex());
        // A column count of 0 is stored as 1.
        grid.setNumColumns(0);
        assertEquals(1, grid.getNumColumns());
    }

    @Test
    public void autoMoveDrawingGrowsTheFocusedViewByItsRatio() {
        // The flag is on only while the group is constructed and is reset in finally, because the
        // manager is a shared singleton. The scales asserted below still arrive, so the group
        // keeps the setting it was created with.
        PalaemonManager.getInstance().setAutoMoveDrawing(true);
        DBLinearLayout group;
        try {
            group = new DBLinearLayout(activity);
        } finally {
            PalaemonManager.getInstance().setAutoMoveDrawing(false);
        }
        DBView item = new DBView(activity);
        item.setFocusable(true);
        item.setOnFocusRatio(1.2f);
        group.addView(item, new LinearLayout.LayoutParams(100, 50));
        root.addView(group);
        List<Float> scales = new ArrayList<>();
        group.setOnFocusedViewScaleListener((view, ratio) -> scales.add(ratio));
        layOut();

        item.requestFocus();
        // Moving focus to a new row outside the group makes the item lose focus, which reports a
        // ratio of 1f.
        focusableRow().requestFocus();

        // The first report is the item's 1.2 ratio on gaining focus; the second is 1 on losing it.
        assertEquals(2, scales.size());
        assertEquals(1.2f, scales.get(0), 0.001f);
        assertEquals(1f, scales.get(1), 0.001f);
    }

    @Test
    public void marqueeRunsUntilStopped() {
        DBTextView text = new DBTextView(activity);
        // The runnable is run directly on a weak reference to the view instead of being posted.
        new MarqueeRunnable(new WeakReference<>(text)).run();
        assertEquals(TextUtils.TruncateAt.MARQUEE, text.getEllipsize());
        assertTrue(text.isSelected());

        // Stopping the marquee switches the ellipsis back to END.
        text.stopMarquee();
        assertEquals(TextUtils.TruncateAt.END, text.getEllipsize());
    }

    private DBRelativeLayout focusableRow() {
        DBRelativeLayout row = new DBRelativeLayout(activity);
        row.setFocusable(true);
        root.addView(row, new LinearLayout.LayoutParams(200, 40));
        return row;
    }

    private DBVerticalRecyclerView grid(int count, int columns) {
        DBVerticalRecyclerView grid = new DBVerticalRecyclerView(activity);
        grid.setNumColumns(columns);
        grid.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = new View(parent.getContext());
                view.setFocusable(true);
                // Each item is full width and 50 px tall, so all ten items are laid out in the 600
                // px grid and can be found by position.
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 50));
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return count;
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(800, 600));
        layOut();
        return grid;
    }

    private static View item(DBVerticalRecyclerView grid, int position) {
        return grid.getLayoutManager().findViewByPosition(position);
    }

    private void layOut() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void press(int keyCode) {
        // Both halves of a press go through the activity, as a remote control sends them.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        layOut();
    }
}
