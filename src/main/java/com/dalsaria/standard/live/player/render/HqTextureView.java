/*
 * A TextureView render target that fills its parent at index 0 and relays its SurfaceTexture
 * lifecycle to a single ISurfaceListener, wrapping the texture in a new Surface for each callback.
 * The listener supplies the measured size, so it must be set before the first measure pass. The
 * view can also capture its current frame as a reduced bitmap.
 */
package com.dalsaria.standard.live.player.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class HqTextureView extends TextureView implements IRenderView, TextureView.SurfaceTextureListener {

    private ISurfaceListener surfaceListener;

    public HqTextureView(Context context) {
        super(context);
    }

    public HqTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HqTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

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
        int[] rvSize = surfaceListener.getRenderViewSize();
        setMeasuredDimension(rvSize[0], rvSize[1]);
    }


    /**
     * Registering the view as its own texture listener routes the platform's callbacks through the
     * methods below. removeSurfaceListener unhooks both the field and that registration.
     */
    @Override
    public void setSurfaceListener(ISurfaceListener surfaceListener) {
        setSurfaceTextureListener(this);
        this.surfaceListener = surfaceListener;
    }

    @Override
    public void removeSurfaceListener() {
        this.surfaceListener = null;
        setSurfaceTextureListener(null);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    /**
     * 调用前置条件：View已经布局完成
     *
     * @return Bitmap
     */
    @Override
    public Bitmap takeScreenshot() {

        if (getWidth() > 0 && getHeight() > 0) {
            Bitmap bitmap = null;
            // Each side is divided by 4 with integer division, so a 1080x1920 view yields a
            // 270x480 bitmap in 2-byte RGB_565.
            int scale = 4;

            // A side under 4 pixels becomes 0, which createBitmap rejects. That failure, like an
            // allocation failure, is swallowed, and bitmap stays null when handed to getBitmap.
            try {
                bitmap = Bitmap.createBitmap(getWidth() / scale, getHeight() / scale, Bitmap.Config.RGB_565);
            } catch (Throwable t) {
            }
            return getBitmap(bitmap);
        } else {
            return null;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (surfaceListener != null) {
            surfaceListener.onSurfaceAvailable(new Surface(surface));
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        if (surfaceListener != null) {
            surfaceListener.onSurfaceSizeChanged(new Surface(surface), width, height);
        }
    }

    /**
     * The listener's answer decides who frees the texture: true lets the TextureView release it,
     * and false leaves it to the listener. With no listener, false is returned.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (surfaceListener != null) {
            return surfaceListener.onSurfaceDestroyed(new Surface(surface));
        }
        return false;
    }

    /**
     * Runs for every new frame, so a fresh Surface wrapper is built per frame whenever a listener
     * is set.
     */
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        if (surfaceListener != null) {
            surfaceListener.onSurfaceUpdated(new Surface(surface));
        }
    }
}
