package com.syterix.mylibbase.bitmap;

import android.graphics.Bitmap;

/**
 * A bitmap to upload, with the JPEG quality used when it is sent.
 */
public class MyBitmap {
    private Bitmap bitmap;
    public int xhrUseQuality = 90;

    public MyBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** A copy the caller may compress and recycle; null when there is no usable bitmap. */
    public synchronized Bitmap cloneBitmap() {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        return bitmap.copy(bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888, false);
    }
}
