/*
 * Draws a focus-frame bitmap stretched around a rectangle and animates that rectangle toward a new
 * target on a pooled background thread. Callers give a target as a Rect or a View. The view path
 * builds a global rect through the move helper and may scale it by the view's focus ratio. Every
 * path ends in the three-argument moveFocus, which picks the paint view that draws the frame, sets
 * the start and target bounds, and calls move() to compute per-frame steps and submit a DrawTask.
 * The task walks the current* fields toward the target* fields and posts an invalidate each frame.
 * onDraw reads current* to cut the bitmap into stretched pieces.
 */
package com.dalsaria.palaemon.delegate;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.dalsaria.palaemon.axis.AxisInner;
import com.dalsaria.palaemon.entity.FocusedBgResource;
import com.dalsaria.palaemon.helper.PalaemonManager;
import com.dalsaria.palaemon.interfaces.PalaemonFocusPaintView;
import com.dalsaria.palaemon.interfaces.PalaemonScaleView;
import com.dalsaria.palaemon.view.DalsariaPalaemonFocusPaint;
import com.dalsaria.palaemon.view.DalsariaPalaemonFocusPaintView;
import com.dalsaria.palaemon.view.DalsariaPalaemonFocusPaintViewChild;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 单独绘制的焦点代理类
 */
public class PalaemonFocusPaintViewDelegate implements PalaemonFocusPaintView {
    /**
     * Child paint views that can take over drawing. moveFocus picks the first visible one whose
     * rect contains the target. A HashSet ignores duplicates and gives no defined iteration order,
     * so with overlapping children it is not fixed which one wins.
     */
    private Set<DalsariaPalaemonFocusPaintViewChild> dalsariaPalaemonFocusPaintViewChilds;
    private DalsariaPalaemonFocusPaintViewChild lastDalsariaPalaemonFocusPaintViewChild;
    /**
     * The view that currently draws the frame and receives invalidates. It starts as the main view
     * and is switched in moveFocus. DrawTask reads it on every frame, so a switch during an
     * animation redirects the invalidates to the new view.
     */
    private DalsariaPalaemonFocusPaint postInvalidateView;
    private FocusedBgResource curFocusedBgResource;
    private int curResourceId;

    /**
     * 左上右下
     */
    protected int currentLeft, currentTop, currentRight, currentBottom;
    /**
     * target* is where the animation ends, step* is the per-frame change in pixels, and last*
     * holds the start bounds that move() copies into current*.
     */
    protected int targetLeft, targetTop, targetRight, targetBottom;
    protected double stepLeft, stepTop, stepRight, stepBottom;
    protected int lastLeft, lastTop, lastRight, lastBottom;
    protected int cursorHeight; //聚焦框高度
    protected int cursorWidth; //聚焦框宽
    protected int cornerLength; // 5、9宫格拉伸绘制边长
    /**
     * The left and top offsets are subtracted and the right and bottom offsets are added, so
     * positive values push the drawn frame outward beyond current*.
     */
    protected int leftoffset, topOffset, rightOffset, bottomOffset;// 绘制偏移量
    protected Bitmap curbmp;
    protected Rect src = new Rect();
    protected Rect dst = new Rect();
    /**
     * Each move divides its distance by this value. A 100 px move gets a step of 5.0, which is
     * about 20 frames or roughly 240 ms at the default 12 ms interval.
     */
    protected double count = 20.0d;//>0 数字越大速度越慢越柔和
    /**
     * Up to 10 threads with a queue of 5. Under the default rejection policy, execute throws
     * RejectedExecutionException once all threads are busy and the queue is full.
     */
    private ThreadPoolExecutor executor = new ThreadPoolExecutor(5, 10, 200, TimeUnit.MILLISECONDS, new ArrayBlockingQueue<Runnable>(5));
    protected DrawType mDrawType = DrawType.eight;
    private DalsariaPalaemonFocusPaintView dalsariaFocusPaintView;
    // 内置的一些焦点框
    private Bitmap bitmapRect;
    private Bitmap bitmapRound;

    /**
     * Filtering and anti-aliasing smooth the bitmap pieces when drawBitmap scales them.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
    private DrawTask drawTask;

    private PalaemonFocusMoveHelpDelegate palaemonFocusMoveHelpDelegate;

    /**
     * The main view is both the first drawing target and the fallback when no child contains a
     * target.
     */
    public PalaemonFocusPaintViewDelegate(DalsariaPalaemonFocusPaintView dalsariaFocusPaintView) {

        this.dalsariaFocusPaintView = dalsariaFocusPaintView;
        this.postInvalidateView = this.dalsariaFocusPaintView;
        palaemonFocusMoveHelpDelegate = new PalaemonFocusMoveHelpDelegate();
        // Lets even the core threads end after 200 ms idle, so the pool holds no threads between
        // animations.
        executor.allowCoreThreadTimeOut(true);
        this.dalsariaPalaemonFocusPaintViewChilds = new HashSet<>();
    }

    /**
     * 添加焦点绘制代理view子类
     */
    public void addPaintChildView(DalsariaPalaemonFocusPaintViewChild dalsariaPalaemonFocusPaintViewChild) {
        // Registered children are only looked up by later moveFocus calls; adding one does not
        // redraw anything.
        dalsariaPalaemonFocusPaintViewChilds.add(dalsariaPalaemonFocusPaintViewChild);

    }

    /**
     * 设置焦点资源，资源id变化时会重新解码图片
     */
    public void setCurbmp(FocusedBgResource focusedBgResource) {
        // A null resource leaves the bitmap, draw type and metrics exactly as they were.
        if (focusedBgResource == null) {
            return;
        } else if (focusedBgResource.getFocusedBgType() == FocusedBgResource.TYPE_RECT && bitmapRect != null) {
            curbmp = bitmapRect;
        } else if (focusedBgResource.getFocusedBgType() == FocusedBgResource.TYPE_ROUND && bitmapRound != null) {
            curbmp = bitmapRound;
        } else if ((this.curFocusedBgResource == null || this.curFocusedBgResource.resId != focusedBgResource.resId) && focusedBgResource.resId != 0) {
            curbmp = BitmapFactory.decodeResource(postInvalidateView.getContext().getResources(), focusedBgResource.resId);
        }
        // Draw type and slice metrics are applied even when the bitmap did not change.
        this.mDrawType = focusedBgResource.drawType;
        this.resetValue(focusedBgResource.cornerLength, focusedBgResource.cursorWidth,
                focusedBgResource.cursorHeight, focusedBgResource.leftoffset, focusedBgResource.topOffset,
                focusedBgResource.rightOffset, focusedBgResource.bottomOffset);
        // Kept for the id comparison above and so setBitmapRect and setBitmapRound can reapply it.
        curFocusedBgResource = focusedBgResource;
    }

    private void resetValue(int cornerLength, int cursorWidth, int cursorHeight,
                            int leftoffset, int topOffset, int rightOffset, int bottomOffset) {
        this.cornerLength = cornerLength;
        this.cursorWidth = cursorWidth;
        this.cursorHeight = cursorHeight;
        this.leftoffset = leftoffset;
        this.topOffset = topOffset;
        this.rightOffset = rightOffset;
        this.bottomOffset = bottomOffset;

    }

    /**
     * Posts an invalidate on the current paint view so a new bitmap appears without moving the
     * frame.
     */
    public void setCurbmpInvalidate(FocusedBgResource focusedBgResource) {
        setCurbmp(focusedBgResource);
        postInvalidateView.postInvalidate();
    }

    @Deprecated
    public void setCurbmp(Bitmap curbmp) {
        // Sets only the bitmap; the draw type, metrics and stored resource stay unchanged. A null
        // bitmap makes onDraw draw nothing and posts no invalidate.
        this.curbmp = curbmp;
        if (curbmp != null) {
            postInvalidateView.postInvalidate();
        }
    }

    /**
     * @param realRect   校正的焦点的rect
     * @param targetRect 目标rect
     * @param frameIntervalMs 每帧间隔(毫秒)
     */
    @Override
    public void moveFocus(Rect realRect, final Rect targetRect, int frameIntervalMs) {
        // Stops the previous animation. The flag ends a running loop at its next check, and remove
        // drops the task if it is still queued.
        if (drawTask != null) {
            drawTask.isDropped = true;
            executor.remove(drawTask);
        }
        boolean isHaveView = false;
        if (dalsariaPalaemonFocusPaintViewChilds != null) {
            for (DalsariaPalaemonFocusPaintViewChild selectView : dalsariaPalaemonFocusPaintViewChilds) {
                if (selectView.rect.contains(targetRect) && selectView.isVisible()) {
                    // Converts the caller's Rect in place into the child's coordinates. For
                    // example, a child at (100,50) turns target (150,80,250,180) into
                    // (50,30,150,130). In moveFocus(Rect), realRect is the same object, so it
                    // shifts too.
                    targetRect.offset(-selectView.rect.left, -selectView.rect.top);
                    // On a switch, the old view stops drawing and is redrawn to clear its frame.
                    // realRect then becomes the target, so the frame jumps to the new view instead
                    // of animating across two coordinate spaces.
                    if (selectView != postInvalidateView) {
                        postInvalidateView.setDraw(false);
                        postInvalidateView.postInvalidate();
                        postInvalidateView = selectView;
                        postInvalidateView.setDraw(true);
                        realRect = targetRect;
                    }
                    isHaveView = true;
                    break;
                }
            }
        }
        // No child matched, so drawing returns to the main view with the same jump. The target is
        // not offset here and stays in the main view's coordinates.
        if (!isHaveView && postInvalidateView != dalsariaFocusPaintView) {
            postInvalidateView.setDraw(false);
            postInvalidateView.postInvalidate();
            postInvalidateView = dalsariaFocusPaintView;
            postInvalidateView.setDraw(true);
            realRect = targetRect;
        }
        if (this.postInvalidateView == null) return;
        // A non-null realRect is the start of the animation. A null one starts from the current
        // animated bounds, so an interrupted move continues from where the frame is.
        if (realRect != null) {
            lastLeft = realRect.left;
            lastTop = realRect.top;
            lastRight = realRect.right;
            lastBottom = realRect.bottom;
        } else {
            lastLeft = currentLeft;
            lastTop = currentTop;
            lastRight = currentRight;
            lastBottom = currentBottom;
        }
        targetLeft = targetRect.left;
        targetTop = targetRect.top;
        targetRight = targetRect.right;
        targetBottom = targetRect.bottom;
        move(frameIntervalMs);
    }

    /**
     * 通过view 实现 设置
     *
     * @param view     view
     */
    @Override
    public void moveFocus(View view, int offsetX, int offsetY) {
        // Unlike showFocusedViewMove, this scales for any ratio other than 0 or 1 without checking
        // the scale mode, and it does not apply the view's focus bitmap.
        if (palaemonFocusMoveHelpDelegate != null) {
            Rect rect = palaemonFocusMoveHelpDelegate.getGlobalRect(view);
            palaemonFocusMoveHelpDelegate.offsetRect(rect, offsetX, offsetY);
            if (view instanceof PalaemonScaleView) {
                PalaemonScaleView scaleView = (PalaemonScaleView) view;
                float ratio = scaleView.getOnFocusRatio();
                if (ratio != 0 && ratio != 1) {
                    palaemonFocusMoveHelpDelegate.scaleRect(view, rect, ratio);
                }
            }
            moveFocus(rect);
        }
    }

    @Override
    public void moveFocus(Rect targetRect) {
        // With animation turned off in the resource, start and target are the same rect, so every
        // step is zero and the frame jumps. Otherwise a null start animates from the current
        // bounds.
        if (curFocusedBgResource != null && !curFocusedBgResource.isDrawWithAnimation()) {
            moveFocus(targetRect, targetRect);
        } else {
            moveFocus(null, targetRect);
        }
    }


    @Override
    public void moveFocus(Rect realRect, Rect targetRect) {
        // Uses a default frame interval of 12 ms.
        moveFocus(realRect, targetRect, 12);
    }


    /**
     * 隐藏焦点
     */
    @Override
    public void hideFocusedViewMove() {
        // Hides only the current paint view and stops its animation. The other registered views
        // keep their visibility.
        if (postInvalidateView != null) {
            postInvalidateView.setVisibility(View.INVISIBLE);
            if (drawTask != null) {
                drawTask.isDropped = true;
                executor.remove(drawTask);
            }
        }
    }

    /**
     * 显示聚焦框
     */
    @Override
    public void showFocusedViewMove(View view) {
        // The paint view becomes visible even when the view argument is null.
        if (postInvalidateView != null) {
            postInvalidateView.setVisibility(View.VISIBLE);
        }
        if (view == null) return;
        // 通过计算获取真实焦点的位置
        Rect targetRect = palaemonFocusMoveHelpDelegate.getGlobalRect(view);
        if (view instanceof PalaemonScaleView) {
            PalaemonScaleView scaleView = (PalaemonScaleView) view;
            float ratio = scaleView.getOnFocusRatio();
            // Applies the focused view's bitmap resource before the frame moves, so the new bitmap
            // and metrics are used from the first frame.
            setCurbmp(scaleView.getOnFocusBgRes());
            // Scales only when the global scale mode is not none and the ratio is neither 0 nor 1.
            if (ratio != 1 && PalaemonManager.getInstance().getScaleMode() != PalaemonManager.SCALE_MODE_NONE && ratio != 0) {
                palaemonFocusMoveHelpDelegate.scaleRect(view, targetRect, ratio);
            }

        }

        // Start and target are the same rect, so showing the frame places it without animation.
        moveFocus(targetRect, targetRect);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Draws nothing without a usable bitmap. onDettachFromWindow can recycle a built-in bitmap
        // that curbmp still refers to.
        if (curbmp == null || curbmp.isRecycled()) return;
        // eight and nine use the nine-part layout, with the center piece drawn only for nine. four
        // and five use the strip layout. zero draws nothing.
        switch (mDrawType) {
            case eight:
                drawNinePartsCursor(canvas, false);

                break;
            case four:
                drawFivePartsCursor(canvas, false);

                break;
            case nine:
                drawNinePartsCursor(canvas, true);
                break;
            case five:
                drawFivePartsCursor(canvas, true);
                break;
            case zero:
                break;
            default:
                drawNinePartsCursor(canvas, false);
                break;
        }
    }

    @Override
    public void onDraw(Canvas canvas, boolean isDrawCur) {
        // When the caller passes false, the frame is not drawn on this canvas.
        if (isDrawCur) {
            onDraw(canvas);
        }
    }

    /**
     * 五拉伸的焦点
     */
    private void drawFivePartsCursor(final Canvas canvas, boolean isDrawMiddle) {
        src.left = 0;
        src.top = 0;
        src.right = cornerLength;
        src.bottom = cursorHeight;
        dst.left = currentLeft - AxisInner.scaleX(leftoffset);
        dst.top = currentTop - AxisInner.scaleY(topOffset);
        dst.right = AxisInner.scaleX(cornerLength) + currentLeft - AxisInner.scaleX(leftoffset);
        dst.bottom = currentBottom + AxisInner.scaleY(bottomOffset);
        canvas.drawBitmap(curbmp, src, dst, paint);
        // Records where the middle column begins so it lines up with the left strip.
        int innerLeft = dst.right;


        int outerTop = dst.top;
        int outerBottom = dst.bottom;

        // Takes the right strip from the last cornerLength columns of the bitmap.
        src.left = cursorWidth - cornerLength;
        src.top = 0;
        src.right = cursorWidth;
        src.bottom = cursorHeight;
        dst.left = currentRight - AxisInner.scaleX(cornerLength) + AxisInner.scaleX(rightOffset);
        dst.right = currentRight + AxisInner.scaleX(rightOffset);
        dst.top = outerTop;
        dst.bottom = outerBottom;
        canvas.drawBitmap(curbmp, src, dst, paint);
        int innerRight = dst.left;


        src.left = cornerLength;
        src.top = 0;
        src.right = cursorWidth - cornerLength;
        src.bottom = cursorHeight / 2;
        dst.top = outerTop;
        dst.right = innerRight;
        dst.left = innerLeft;
        // The top half ends at the vertical center of current*. For example, top 100, bottom 200
        // and a scaled top offset of 10 give a piece from 90 to 150.
        dst.bottom = currentTop + (currentBottom - currentTop) / 2;
        canvas.drawBitmap(curbmp, src, dst, paint);


        src.left = cornerLength;
        src.top = cursorHeight / 2;
        src.right = cursorWidth - cornerLength;
        src.bottom = cursorHeight;
        // The bottom half starts at the same center and runs to the offset-expanded bottom.
        dst.top = (currentTop + currentBottom) / 2;
        dst.bottom = outerBottom;
        dst.right = innerRight;
        dst.left = innerLeft;
        canvas.drawBitmap(curbmp, src, dst, paint);
    }

    /**
     * 九拉伸的焦点
     */
    private void drawNinePartsCursor(final Canvas canvas, boolean isDrawMiddle) {
        // 左上
        src.left = 0;
        src.top = 0;
        src.right = cornerLength;
        src.bottom = cornerLength;
        // Corners keep their scaled cornerLength size, edge pieces stretch along one axis, and the
        // center stretches both ways. Taking the scaled left offset as 10 and the scaled corner as
        // 20, currentLeft 100 gives outerLeft 90 and innerLeft 110.
        dst.left = currentLeft - AxisInner.scaleX(leftoffset);
        dst.top = currentTop - AxisInner.scaleY(topOffset);
        dst.right = AxisInner.scaleX(cornerLength) + currentLeft - AxisInner.scaleX(leftoffset);
        dst.bottom = AxisInner.scaleY(cornerLength) + currentTop - AxisInner.scaleY(topOffset);
        canvas.drawBitmap(curbmp, src, dst, paint);

        // These outer and inner bounds are reused by every later piece so adjoining pieces share
        // their edges.
        int outerTop = dst.top;
        int innerLeft = dst.right;
        int innerTop = dst.bottom;
        int outerLeft = dst.left;


        // 右上
        src.left = cursorWidth - cornerLength;
        src.top = 0;
        src.right = cursorWidth;
        src.bottom = cornerLength;
        // Mirrors the left side. With currentRight 300 and the scaled right offset and corner as
        // 10 and 20, innerRight is 290 and outerRight is 310, so the top edge stretches from 110
        // to 290.
        dst.left = currentRight - AxisInner.scaleX(cornerLength) + AxisInner.scaleX(rightOffset);
        dst.right = currentRight + AxisInner.scaleX(rightOffset);
        dst.top = outerTop;
        dst.bottom = innerTop;
        canvas.drawBitmap(curbmp, src, dst, paint);

        int innerRight = dst.left;
        int outerRight = dst.right;
        // 左下
        src.left = 0;
        src.top = cursorHeight - cornerLength;
        src.right = cornerLength;
        src.bottom = cursorHeight;
        // The bottom corners are measured upward from currentBottom plus the bottom offset.
        dst.top = currentBottom - AxisInner.scaleY(cornerLength) + AxisInner.scaleY(bottomOffset);
        dst.bottom = currentBottom + AxisInner.scaleY(bottomOffset);
        dst.left = outerLeft;
        dst.right = innerLeft;
        canvas.drawBitmap(curbmp, src, dst, paint);

        int innerBottom = dst.top;
        int outerBottom = dst.bottom;

        // 右下
        src.left = cursorWidth - cornerLength;
        src.top = cursorHeight - cornerLength;
        src.right = cursorWidth;
        src.bottom = cursorHeight;
        dst.left = innerRight;
        dst.top = innerBottom;
        dst.right = outerRight;
        dst.bottom = outerBottom;
        canvas.drawBitmap(curbmp, src, dst, paint);

        // 左中
        src.left = 0;
        src.top = cornerLength;
        src.right = cornerLength;
        src.bottom = cursorHeight - cornerLength;
        dst.top = innerTop;
        dst.bottom = innerBottom;
        dst.left = outerLeft;
        dst.right = innerLeft;
        canvas.drawBitmap(curbmp, src, dst, paint);

        // 上中
        src.left = cornerLength;
        src.top = 0;
        src.right = cursorWidth - cornerLength;
        src.bottom = cornerLength;
        dst.left = innerLeft;
        dst.right = innerRight;
        dst.top = outerTop;
        dst.bottom = innerTop;

        canvas.drawBitmap(curbmp, src, dst, paint);

        // 右中
        src.left = cursorWidth - cornerLength;
        src.top = cornerLength;
        src.right = cursorWidth;
        src.bottom = cursorHeight - cornerLength;
        dst.top = innerTop;
        dst.bottom = innerBottom;
        dst.left = innerRight;
        dst.right = outerRight;
        canvas.drawBitmap(curbmp, src, dst, paint);

        // 底中
        src.left = cornerLength;
        src.top = cursorHeight - cornerLength;
        src.right = cursorWidth - cornerLength;
        src.bottom = cursorHeight;
        dst.left = innerLeft;
        dst.right = innerRight;
        dst.top = innerBottom;
        dst.bottom = outerBottom;
        canvas.drawBitmap(curbmp, src, dst, paint);

        // 中间
        if (isDrawMiddle) {
            // The center piece is drawn only for the nine type; the eight type leaves the middle
            // unfilled.
            src.left = cornerLength;
            src.top = cornerLength;
            src.right = cursorWidth - cornerLength;
            src.bottom = cursorHeight - cornerLength;
            dst.left = innerLeft;
            dst.top = innerTop;
            dst.right = innerRight;
            dst.bottom = innerBottom;
            canvas.drawBitmap(curbmp, src, dst, paint);
        }
    }

    /**
     * 计算焦点移动的步长并启动绘制任务
     */
    private void move(int frameIntervalMs) {

        // Starts the animation at the bounds chosen by moveFocus.
        currentLeft = lastLeft;
        currentTop = lastTop;
        currentRight = lastRight;
        currentBottom = lastBottom;
        // The step is the signed distance divided by count. Moving left from 0 to 100 gives 5.0,
        // moving back gives -5.0, and an unchanged edge gives 0.
        stepLeft = (targetLeft - currentLeft) / count;
        stepTop = (targetTop - currentTop) / count;
        stepRight = (targetRight - currentRight) / count;
        stepBottom = (targetBottom - currentBottom) / count;
        lastLeft = targetLeft;
        lastTop = targetTop;
        lastRight = targetRight;
        lastBottom = targetBottom;

        // Replaces the stored task so the next move, hide or detach cancels this one.
        drawTask = new DrawTask(this, frameIntervalMs);
        executor.execute(drawTask);
    }

    public DrawType getDrawType() {
        return mDrawType;
    }

    public void setDrawType(DrawType drawType) {
        // Takes effect on the next draw; the next setCurbmp with a resource overwrites it.
        this.mDrawType = drawType;
    }

    public Bitmap getBitmapRect() {
        return bitmapRect;
    }

    public void setBitmapRect(Bitmap bitmapRect) {
        // Reapplies the stored resource so the new built-in is picked if that resource's type is
        // rect. With no stored resource, setCurbmp returns at once and only the invalidate runs.
        this.bitmapRect = bitmapRect;
        setCurbmp(curFocusedBgResource);
        postInvalidateView.postInvalidate();
    }

    public Bitmap getBitmapRound() {
        return bitmapRound;
    }

    public void setBitmapRound(Bitmap bitmapRound) {
        this.bitmapRound = bitmapRound;
        setCurbmp(curFocusedBgResource);
        postInvalidateView.postInvalidate();
    }

    public enum DrawType {
        nine, eight, five, four, zero;
    }

    public void onDettachFromWindow() {
        // Recycles and clears the built-in bitmaps and stops any animation. curbmp may still point
        // at a recycled bitmap, which onDraw detects and skips.
        if (bitmapRect != null && !bitmapRect.isRecycled()) {
            bitmapRect.recycle();
            bitmapRect = null;
        }
        if (bitmapRound != null && !bitmapRound.isRecycled()) {
            bitmapRound.recycle();
            bitmapRound = null;
        }
        if (drawTask != null) {
            drawTask.isDropped = true;
            executor.remove(drawTask);
        }
    }

    /**
     * Holds the delegate through a weak reference, so a queued or running task does not keep it
     * alive. The task does nothing if the delegate is already collected.
     */
    private static class DrawTask implements Runnable {
        private int interval;
        private WeakReference<PalaemonFocusPaintViewDelegate> paintViewDelegateWeakReference;
        /**
         * Volatile so a flag set on the calling thread is seen by the worker's loop check.
         */
        volatile boolean isDropped;

        DrawTask(PalaemonFocusPaintViewDelegate palaemonFocusPaintViewDelegate, int interval) {
            this.interval = interval;
            paintViewDelegateWeakReference = new WeakReference<>(palaemonFocusPaintViewDelegate);
        }

        @Override
        public void run() {
            PalaemonFocusPaintViewDelegate viewDelegate = paintViewDelegateWeakReference.get();
            if (viewDelegate == null) return;
            // Runs until all four edges reach their targets or the task is dropped.
            while ((viewDelegate.currentLeft != viewDelegate.targetLeft || viewDelegate.currentTop != viewDelegate.targetTop || viewDelegate.currentRight != viewDelegate.targetRight || viewDelegate.currentBottom != viewDelegate.targetBottom) && !isDropped) {
                // Snaps to the target when less than one step remains. Otherwise it rounds away
                // from zero, so a nonzero step moves at least 1 px. A 6 px move has a step of 0.3
                // but advances 1 px per frame and finishes in 6 frames, not 20.
                if (Math.abs(viewDelegate.targetLeft - viewDelegate.currentLeft) < Math.abs(viewDelegate.stepLeft)) {
                    viewDelegate.currentLeft = viewDelegate.targetLeft;
                } else {
                    if (viewDelegate.stepLeft >= 0) {
                        viewDelegate.currentLeft = (int) Math.ceil(viewDelegate.currentLeft + viewDelegate.stepLeft);
                    } else {
                        viewDelegate.currentLeft = (int) Math.floor(viewDelegate.currentLeft + viewDelegate.stepLeft);
                    }
                }
                if (Math.abs(viewDelegate.targetTop - viewDelegate.currentTop) < Math.abs(viewDelegate.stepTop)) {
                    viewDelegate.currentTop = viewDelegate.targetTop;
                } else {
                    if (viewDelegate.stepTop >= 0) {
                        viewDelegate.currentTop = (int) Math.ceil(viewDelegate.currentTop + viewDelegate.stepTop);
                    } else {
                        viewDelegate.currentTop = (int) Math.floor(viewDelegate.currentTop + viewDelegate.stepTop);
                    }
                }
                if (Math.abs(viewDelegate.targetRight - viewDelegate.currentRight) < Math.abs(viewDelegate.stepRight)) {
                    viewDelegate.currentRight = viewDelegate.targetRight;
                } else {
                    if (viewDelegate.stepRight >= 0) {
                        viewDelegate.currentRight = (int) Math.ceil(viewDelegate.currentRight + viewDelegate.stepRight);
                    } else {
                        viewDelegate.currentRight = (int) Math.floor(viewDelegate.currentRight + viewDelegate.stepRight);
                    }
                }
                if (Math.abs(viewDelegate.targetBottom - viewDelegate.currentBottom) < Math.abs(viewDelegate.stepBottom)) {
                    viewDelegate.currentBottom = viewDelegate.targetBottom;
                } else {
                    if (viewDelegate.stepBottom >= 0) {
                        viewDelegate.currentBottom = (int) Math.ceil(viewDelegate.currentBottom + viewDelegate.stepBottom);
                    } else {
                        viewDelegate.currentBottom = (int) Math.floor(viewDelegate.currentBottom + viewDelegate.stepBottom);
                    }
                }

                // Redraws through whichever paint view is current, then waits one frame interval.
                // An interrupt is printed and the loop goes on.
                viewDelegate.postInvalidateView.postInvalidate();
                try {
                    Thread.sleep(interval);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }
            // One last invalidate so the final position, or the position where a dropped task
            // stopped, is drawn.
            viewDelegate.postInvalidateView.postInvalidate();
        }
    }

}
