package com.dalsaria.palaemon.helper;

/**
 * Global palaemon switches. Both are off until set: no animated focus frame, no scaling of the
 * frame by the focused view's ratio.
 */
public final class PalaemonManager {

    /** The frame does not follow the focused view's ratio. */
    public static final int SCALE_MODE_NONE = 0;
    /** The frame grows with the focused view's ratio. */
    public static final int SCALE_MODE_RATIO = 1;

    private static final PalaemonManager INSTANCE = new PalaemonManager();

    private volatile boolean autoMoveDrawing;
    private volatile int scaleMode = SCALE_MODE_NONE;

    private PalaemonManager() {
    }

    public static PalaemonManager getInstance() {
        return INSTANCE;
    }

    /**
     * Whether DB layouts built from now on draw the animated focus frame and scale focused views.
     */
    public boolean isAutoMoveDrawing() {
        return autoMoveDrawing;
    }

    public void setAutoMoveDrawing(boolean autoMoveDrawing) {
        this.autoMoveDrawing = autoMoveDrawing;
    }

    public int getScaleMode() {
        return scaleMode;
    }

    public void setScaleMode(int scaleMode) {
        this.scaleMode = scaleMode;
    }
}
