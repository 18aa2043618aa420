/*
 * Computes the pixel size a render view should take for a video inside its parent, following the
 * scale type in the global player options. Any branch that leaves a zero width or height falls
 * back to the parent's size.
 */
package com.dalsaria.standard.live.player.round;

import com.dalsaria.standard.live.player.HqMediaPlayerManager;
import com.dalsaria.standard.live.player.constant.HqScaleType;

public class RoundCornerUtil {

    private RoundCornerUtil() {
    }

    /**
     * 获得渲染视图实际尺寸大小
     */
    public static int[] getRenderViewSize(float videoWidth, float videoHeight, float parentWidth, float parentHeight) {
        int contentWidth = 0;
        int contentHeight = 0;

        HqScaleType scaleType = HqMediaPlayerManager.getInstance().getHqPlayerOption().getScaleType();

        switch (scaleType) {
            case CENTER:
                // Fits the video's shorter side to the parent. A 1920x1080 video in a 1000x500
                // parent gets height 500 and width 1920*500/1080, truncated to 888.
                if (videoWidth > videoHeight) {
                    contentWidth = (int) (videoWidth * parentHeight / videoHeight);
                    contentHeight = (int) parentHeight;
                } else {
                    contentHeight = (int) (videoHeight * parentWidth / videoWidth);
                    contentWidth = (int) parentWidth;
                }
                break;
            case CENTER_CROP:
                // Covers the parent and lets the other side overflow. If any input is not
                // positive, both sizes stay 0 and the fallback below applies.
                if (videoWidth > 0.0F
                        && videoHeight > 0.0F
                        && parentWidth > 0.0F
                        && parentHeight > 0.0F) {
                    float videoRatio = videoWidth / videoHeight;
                    // A 1000x500 parent has ratio 2 against a video ratio of about 1.78, so width
                    // becomes 1000 and height 1000/1.78, truncated to 562.
                    if ((parentWidth / parentHeight) > videoRatio) {
                        contentWidth = (int) parentWidth;
                        contentHeight = (int) (contentWidth / videoRatio);
                    } else {
                        contentHeight = (int) parentHeight;
                        contentWidth = (int) (contentHeight * videoRatio);
                    }
                }
                break;
            // Other scale types stretch the view to the parent's exact size.
            default:
                contentWidth = (int) parentWidth;
                contentHeight = (int) parentHeight;
                break;
        }

        if (contentWidth == 0 || contentHeight == 0) {
            contentWidth = (int) parentWidth;
            contentHeight = (int) parentHeight;
        }

        return new int[]{contentWidth, contentHeight};
    }
}
