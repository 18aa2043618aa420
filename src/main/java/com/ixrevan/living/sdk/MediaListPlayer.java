/*
 * Wraps one native media player and routes its events. MediaEventCallback receives each player
 * event, logs a few, measures start-up time and applies a one-time pause, then passes the event to
 * the outside listener. Surface-change event 500 is sent instead to PlayerHandler, which
 * recomputes the video rectangle. PlayerHandler also handles messages posted with sendMessage: 500
 * resizes, 506 stops and any other code goes to the listener. updateVideoSize turns the display
 * area, the video's size and displayMode into a centered rectangle for the player.
 */
package com.ixrevan.living.sdk;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.widget.FrameLayout;

/**
 * Wraps one MediaPlayerApi built in the constructor. Most calls pass straight through, and return
 * fallbacks while it is null: -1 for video width, video height and duration, and 0 for position and
 * player state.
 */
public class MediaListPlayer implements MediaListPlayerApi {

    public MediaPlayerApi player = null;
    public int playerState = 0;
    /**
     * Used as the display area when displayRect is null, and handed to the native player when it
     * is created.
     */
    public FrameLayout container = null;
    /**
     * The callback given to the native player. listener is the outside receiver of every event not
     * consumed here.
     */
    public MediaEventListener eventCallback = null;
    public MediaEventListener listener = null;
    public PlayerHandler handler = null;
    /**
     * Stored with inclusive bounds, so right = x + width - 1. Null means the container's full size
     * is used.
     */
    public Rect displayRect = null;
    /**
     * A mode from 0 to 5 (see updateVideoSize), stored only while a player exists.
     */
    public int displayMode = 0;
    /**
     * Only logged at construction; nothing else here reads it.
     */
    public boolean glSupported = true;
    /**
     * Used once: the first start-play event (106) pauses the player and clears this flag.
     */
    public boolean pauseOnStart = false;

    /**
     * Holds the open time in ms until event 106, and the start-up duration after it.
     */
    public long startTime = 0;

    public static class PlayerHandler extends WeakHandler2<MediaListPlayer> {
        public PlayerHandler(MediaListPlayer target) {
            super(target);
        }

        @Override
        public void handleMessage(Message msg) {
            // target.get() can return null, and the message is then dropped.
            MediaListPlayer player = target.get();
            if (player == null)
                return;

            switch (msg.what) {
                // Cases 500 and 506 do nothing after release, when player is null.
                case 500:
                    if (player.player == null)
                        break;
                    player.updateVideoSize();
                    break;
                case 506:
                    if (player.player == null)
                        break;
                    player.stop();
                    break;
                // Any other code, including those sent through sendMessage, reaches the outside
                // listener unchanged.
                default:
                    player.listener.onMediaEvent(msg.what, msg.getData());
                    break;
            }
        }
    }

    public class MediaEventCallback implements MediaEventListener {

        @Override
        public void onMediaEvent(int event, Bundle data) {
            // Events that arrive after release are dropped here.
            if (player == null)
                return;

            // surface changes are handled on the handler's thread
            if (event == 500) {
                // The event's bundle travels with the message, and PlayerHandler's case 500
                // resizes when the message is handled.
                Message msg = Message.obtain();
                msg.what = event;
                msg.setData(data);
                final PlayerHandler handler = MediaListPlayer.this.handler;
                if (handler != null)
                    handler.sendMessage(msg);
                return;
            }

            switch (event) {
                case 103:
                    MpLog.info("MediaListPlayer", "buffering");
                    break;
                case 106:
                    MpLog.info("MediaListPlayer", "MediaEventCallback", "EVENT_MEDIA_STARTPLAY");
                    // Start-up time: opened at 10,000 ms and started at 12,300 ms gives 2,300 ms,
                    // which the next line logs in milliseconds.
                    startTime = System.currentTimeMillis() - startTime;
                    MpLog.info("MediaListPlayer", "起播耗时  " + startTime + "毫秒");

                    if (pauseOnStart) {
                        MpLog.info("MediaListPlayer", "MediaEventCallback", "pause player in EVENT_MEDIA_STARTPLAY");
                        pauseOnStart = false;
                        pause();
                    }
                    break;
                case 109:
                    MpLog.info("MediaListPlayer", "MediaEventCallback", "EVENT_MEDIA_PLAY_ERROR");
                    break;
                default:
                    break;
            }
            // Every event except 500 reaches the outside listener, after the local handling above.
            listener.onMediaEvent(event, data);
        }
    }

    /**
     * container must be assigned before createPlayer, which reads the field, and eventCallback
     * must exist because the native player receives it. The displayRect argument goes only to the
     * native player and does not set the field.
     */
    public MediaListPlayer(PlayerEngine engine, Context context, FrameLayout container, MediaEventListener listener, Rect displayRect) {
        this.container = container;
        this.listener = listener;
        this.eventCallback = new MediaEventCallback();
        handler = new PlayerHandler(this);

        glSupported = isGlEs2Supported(context);
        if (!glSupported) {
            MpLog.error("MediaListPlayer", "MediaListPlayer", "this device do not support opengl es 2.0");
        }

        this.player = createPlayer(context, eventCallback, displayRect);
    }

    @Override
    public int getVideoWidth() {
        if (player == null)
            return -1;

        return player.getVideoWidth();
    }

    @Override
    public void stop() {
        if (player != null)
            player.stop();
    }

    @Override
    public void start() {
        if (player == null)
            return;

        if (player != null)
            player.start();
    }

    @Override
    public int getVideoHeight() {
        if (player == null)
            return -1;

        return player.getVideoHeight();
    }

    /**
     * Pending messages are removed first, so none reaches updateVideoSize or stop once the player
     * is gone. The muted flag is passed straight through.
     */
    @Override
    public void release(boolean muted) {
        final PlayerHandler handler = this.handler;
        if (handler != null)
            handler.removeCallbacksAndMessages(null);

        if (player != null) {
            player.release(muted);
            player = null;
        }
        eventCallback = null;

        this.handler = null;
        this.container = null;
    }

    @Override
    public void pause() {
        if (player != null)
            player.pause();
    }

    @Override
    public boolean isPlaying() {
        if (player != null) {
            return player.isPlaying();
        }
        return false;
    }

    @Override
    public void open(String url, long startTime) {
        playUrlInternal(url, startTime);
    }

    @Override
    public void seekTo(long position) {
        if (player != null) {
            MpLog.info("MediaListPlayer", "setTime", "time : " + position);
            player.seekTo(position);
        }
    }

    @Override
    public long getCurrentPosition() {
        if (player == null)
            return 0;

        return player.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        if (player == null)
            return -1;

        return player.getDuration();
    }

    @Override
    public int getPlayerState() {
        if (player != null)
            return player.getPlayerState();
        return 0;
    }

    @Override
    public void setDisplayRect(int x, int y, int width, int height) {
        this.displayRect = null;

        // Any negative argument clears the stored rect. (10, 20, 100, 50) stores Rect(10, 20, 109,
        // 69), while (-1, 0, 100, 50) stores null and updateVideoSize falls back to the container
        // size. The raw values still go to the player.
        if ((x >= 0) && (y >= 0) && (width >= 0) && (height >= 0)) {
            this.displayRect = new Rect(x, y, x + width - 1, y + height - 1);
        }

        if (player == null)
            return;

        player.setDisplayRect(x, y, width, height);
    }

    @Override
    public void setDisplayMode(int mode, boolean refreshNow) {
        if (player != null) {
            // Out-of-range modes are logged and ignored, and the previous mode stays in place.
            if (mode < 0 || mode > 5) {
                MpLog.error("MediaListPlayer", "setDisplayMode", "invalid setDisplayMode: " + mode);
                return;
            }

            displayMode = mode;
            // The player gets the mode without refreshing; with refreshNow the rectangle is
            // recomputed here instead.
            player.setDisplayMode(mode, false);

            if (refreshNow) {
                updateVideoSize();
            }
        } else {
            MpLog.error("MediaListPlayer", "setDisplayMode", "invalid setDisplayMode: mPlayer null");
        }
    }

    /**
     * Fits the video into the display area according to displayMode, centers it, then pushes the
     * mode and rectangle to the player.
     */
    public final void updateVideoSize() {
        // Also covers the released state, where container is null and would otherwise be read
        // below.
        if (player == null)
            return;

        int videoWidth = 0, videoHeight = 0;

        int dx = 0, dy = 0;
        int dw = 0, dh = 0;

        if (displayRect != null) {
            dx = displayRect.left;
            dy = displayRect.top;
            // The +1 undoes the inclusive bounds stored by setDisplayRect, giving back the
            // original width and height.
            dw = displayRect.right - displayRect.left + 1;
            dh = displayRect.bottom - displayRect.top + 1;
        } else {
            dx = dy = 0;
            dw = container.getWidth();
            dh = container.getHeight();
        }

        videoWidth = player.getVideoWidth();
        videoHeight = player.getVideoHeight();
        MpLog.info("MediaListPlayer", "changeVideoSize",
                "dw " + dw + " dh " + dh + " mode=" + displayMode +
                        " videoWidth " + videoWidth + ", videoHeight " + videoHeight);

        // If either side is zero, e.g. a container that reports 0 width, nothing is sent to the
        // player.
        if (dw * dh == 0) {
            MpLog.error("MediaListPlayer", "changeVideoSize", "Invalid surface size");
            return;
        }
        int sw, sh;
        double ar, vw;

        // Aspect ratio of the area, compared below with the target ratio vw.
        ar = (double) dw / (double) dh;

        switch (displayMode) {
            case 4:
                // the video's own size when it is known
                if (videoWidth > 0 && videoHeight > 0) {
                    // The size can exceed the area, and centering then gives negative offsets: a
                    // 2000-wide video in a 1920-wide area is placed at dx - 40.
                    sw = videoWidth;
                    sh = videoHeight;
                } else {
                    sw = dw;
                    sh = dh;
                }
                break;
            // Fits to the video's own ratio: a 720×576 video (vw 1.25) in 1920×1080 (ar ≈ 1.78)
            // gives sh 1080 and sw 1350. When the size is unknown, it fills the area.
            case 0:
                if (videoWidth > 0 && videoHeight > 0) {
                    vw = (double) videoWidth / (double) videoHeight;
                    if (ar < vw) {
                        sw = dw;
                        sh = (int) (sw / vw);
                    } else {
                        sh = dh;
                        sw = (int) (sh * vw);
                    }
                } else {
                    sw = dw;
                    sh = dh;
                }
                break;
            // Cases 2, 3 and 5 do the same with fixed ratios 16:9, 4:3 and 2.35; for example, 4:3
            // in 1920×1080 gives 1440×1080.
            case 2:
                vw = 16.0 / 9.0;
                if (ar < vw) {
                    sw = dw;
                    sh = (int) (sw / vw);
                } else {
                    sh = dh;
                    sw = (int) (sh * vw);
                }
                break;
            case 3:
                vw = 4.0 / 3.0;
                if (ar < vw) {
                    sw = dw;
                    sh = (int) (sw / vw);
                } else {
                    sh = dh;
                    sw = (int) (sh * vw);
                }
                break;
            case 5:
                vw = 2.35;
                if (ar < vw) {
                    sw = dw;
                    sh = (int) (sw / vw);
                } else {
                    sh = dh;
                    sw = (int) (sh * vw);
                }
                break;
            // Mode 1, and any other value, stretches the video to fill the area.
            default:
                sw = dw;
                sh = dh;
                break;
        }

        //sw, sh调整完毕，调整显示区位置，居中
        int ncx = dx + ((dw - sw) / 2);
        // Centering: 1440 wide in a 1920 area at dx 0 gives ncx = 240. Integer division drops half
        // pixels.
        int ncy = dy + ((dh - sh) / 2);

        MpLog.info("MediaListPlayer", "changeVideoSize",
                "changeSurfaceSizeInternal final width/height="
                        + sw + "/" + sh + "margin_x/margin_y=" + ncx + "/" + ncy);

        player.setDisplayMode(displayMode, false);
        player.setDisplayRect(ncx, ncy, sw, sh);
    }

    public final MediaPlayerApi createPlayer(Context context, MediaEventListener callback, Rect displayRect) {
        // Builds a NativePlayer from the current container field.
        return new NativePlayer(context, container, callback, displayRect);
    }

    public final void playUrlInternal(String url, long startTime) {
        if (player == null)
            return;

        MpLog.info("MediaListPlayer", "playUrlInternal", "url : " + url + " offset is " + startTime);

        // Recorded before open, so event 106 can compute the start-up duration.
        this.startTime = System.currentTimeMillis();
        player.open(url, startTime);
    }

    public final boolean isGlEs2Supported(Context context) {
        boolean ret = true;

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am.getDeviceConfigurationInfo();

        // The top 16 bits of reqGlEsVersion hold the major version, so 0x00020000 and 0x00030000
        // pass and 0x00010001 does not.
        int version = info.reqGlEsVersion >= 0x00020000 ? 2 : 1;

        if (version < 2) {
            ret = false;
        }

        return ret;
    }

    /**
     * Posts an event code with its bundle to PlayerHandler; does nothing after release.
     */
    public void sendMessage(int what, Bundle bundle) {
        if (this.handler != null) {
            Message msg = Message.obtain();
            msg.what = what;
            msg.setData(bundle);
            this.handler.sendMessage(msg);
        }
    }
}
