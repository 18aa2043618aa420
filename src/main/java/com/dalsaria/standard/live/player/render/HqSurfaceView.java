/*
 * A SurfaceView render target that fills its parent and relays its holder's surface lifecycle to a
 * single ISurfaceListener. That listener also supplies the measured size, so setSurfaceListener
 * must be called before the first measure pass. removeSurfaceListener unhooks both the field and
 * the holder callback.
 */
package com.dalsaria.standard.live.player.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class HqSurfaceView extends SurfaceView implements IRenderView, SurfaceHolder.Callback {

    private ISurfaceListener surfaceListener;

    public HqSurfaceView(Context context) {
        super(context);
    }

    public HqSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HqSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Index 0 puts the view beneath any existing children, so overlays in the same parent draw on
     * top. Centering matters because onMeasure may give a size larger or smaller than the parent.
     */
    @Override
    public void addView(ViewGroup vp) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        vp.addView(this, 0, lp);
    }

    @Override
    public void removeView(ViewGroup vp) {
        vp.removeView(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are ignored: rvSize[0] becomes the width and rvSize[1] the
        // height, whatever room the parent offers.
        int[] rvSize = surfaceListener.getRenderViewSize();
        setMeasuredDimension(rvSize[0], rvSize[1]);
    }

    @Override
    public void setSurfaceListener(ISurfaceListener surfaceListener) {
        getHolder().addCallback(this);
        this.surfaceListener = surfaceListener;
    }

    @Override
    public void removeSurfaceListener() {
        this.surfaceListener = null;
        getHolder().removeCallback(this);
    }

    @Override
    public Bitmap takeScreenshot() {
        // SurfaceView 不支持截取帧图片
        return null;
    }


    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (null != surfaceListener) {
            surfaceListener.onSurfaceAvailable(holder.getSurface());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (null != surfaceListener) {
            surfaceListener.onSurfaceSizeChanged(holder.getSurface(), width, height);
        }
    }

    /**
     * Whatever the listener returns from onSurfaceDestroyed is discarded here.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (null != surfaceListener) {
            surfaceListener.onSurfaceDestroyed(holder.getSurface());
        }
    }
}
