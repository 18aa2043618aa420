/*
 * Wraps a MediaListPlayer with the services one playback uses: a network traffic sampler, a
 * load-timeout watcher, audio focus and a progress timer. The constructor builds these first and
 * the player last, and hands the player an EventForwarder. The forwarder drives the watcher from
 * event IDs and then passes each event on. When the watcher's deadline passes, loadTimeoutCallback
 * stops playback and sends message 109 through the player. destroy stops and releases each piece
 * in turn and nulls the references.
 */
package com.ixrevan.living.sdk;

import android.content.Context;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.FrameLayout;

import java.util.Timer;

public class AbstractPlayer implements PlayerTypes {

  public Context context;
  public FrameLayout container;
  public MediaListPlayerApi player = null;
  public Rect displayRect;
  public int displayMode = 0;

  public NetworkSpeedMonitor trafficMonitor = null;
  public long totalTime;
  public long currentTime;

  public MediaEventListener eventListener = null;
  public Timer playtimeTimer;

  public boolean isStopped = false;
  public boolean isPaused = false;

  public boolean isPreparing = false;
  public LoadTimeoutWatcher loadWatcher = null;

  public AudioManager.OnAudioFocusChangeListener audioFocusListener = null;
  public int pendingSeek = -1;
  public int playtimeCounter = 0;
  /**
   * Live-edge flags kept by LivingPlayer.seekTo: keepLiveEdge pins a seek to the live point.
   */
  public boolean keepLiveEdge = false;
  public boolean atLiveEdge = false;

  /**
   * Runs on the watcher's polling thread while that thread holds its lock, and does nothing once
   * destroy has dropped the player. Playback is stopped before message 109 is sent, so the media
   * player has already stopped when the message goes out. BIString here reads 304301_0_0.
   */
  public LoadTimeoutWatcher.LoadTimeoutListener loadTimeoutCallback = new LoadTimeoutWatcher.LoadTimeoutListener()
  {
    public void onTimeout() {
      if (player != null) {
        MpLog.error("AbsPlayer", "loadTimeoutCallback", "TimeoutCallback  timeout");
        Bundle data = new Bundle();
        data.putInt("type", 304301);
        stopPlayback(true);
        data.putString("BIString", String.valueOf(304301) + '_' + 0 + '_' + 0);
        ((MediaListPlayer)player).sendMessage(109, data);
      }
    }
  };

  /**
   * The counter, the pending seek and the progress timer are cleared before the player is
   * released. Once player is null, stopPlayback, setDisplayMode and the timeout callback skip
   * their player work.
   */
  public void destroy()
  {
    MpLog.info("AbsPlayer", "destroy", "start");
    resetPlaytimeCounter();
    this.pendingSeek = -1;
    stopPlaytimeTimer();
    if (this.loadWatcher != null) {
      this.loadWatcher.cancelLoad();
      // The stopped flag ends the watcher's polling loop after its current 500 ms sleep, which
      // cancelLoad alone would not do. With no listener, a timeout that races with this call calls
      // nothing.
      this.loadWatcher.loadThread.stopped = true;
      this.loadWatcher.timeoutListener = null;
    }
    if (this.player != null) {

      this.player.release(true);
      this.player = null;
    }
    if (this.trafficMonitor != null) {
      this.trafficMonitor.sampler.cancel();
      this.trafficMonitor = null;
    }
    // With the inner listener cleared, any remaining reference to the forwarder returns early, so
    // no event reaches the caller after destroy.
    if ((this.eventListener instanceof EventForwarder)) {
      ((EventForwarder)this.eventListener).listener = null;
    }
    this.eventListener = null;
    this.loadTimeoutCallback = null;
    HttpAgent.getInstance().callback = null;
    // Focus is abandoned only if configAudioFocus created the listener and a context is still
    // held.
    if ((this.audioFocusListener != null) && (this.context != null)) {
      AudioManager audioManager = (AudioManager)this.context.getSystemService(Context.AUDIO_SERVICE);
      if (audioManager != null) {
        audioManager.abandonAudioFocus(this.audioFocusListener);
      }
      this.audioFocusListener = null;
    }
    this.container = null;
    this.context = null;
    MpLog.info("AbsPlayer", "destroy", "end");
  }

  /**
   * Reads context, container, eventListener and displayRect, so the constructor calls it last. The
   * rect's right and bottom are treated as inclusive: left 0, top 0, right 1919 and bottom 1079
   * give width 1920 and height 1080. The stored displayMode is then applied with refreshNow true.
   */
  public final void initPlayer()
  {
    player = new MediaListPlayer(PlayerEngine.INSTANCE_SYS, context, container, eventListener, displayRect);
    if (displayRect != null) {
      int x = displayRect.left;
      int y = displayRect.top;
      int w = displayRect.right - x + 1;
      int h = displayRect.bottom - y + 1;
      player.setDisplayRect(x, y, w, h);
    }
    player.setDisplayMode(displayMode, true);
  }

  public void setDisplayMode(int mode, boolean refreshNow)
  {
    MpLog.info("AbsPlayer", "setDisplayMode", new StringBuilder().append("mode : ").append(mode).append(" refreshNow : ").append(refreshNow).toString());
    displayMode = mode;
    if (player == null) {
      return;
    }
    player.setDisplayMode(mode, refreshNow);
  }

  /**
   * The forwarder and watcher are created before initPlayer because the player receives the
   * forwarder and the forwarder calls the watcher. Traffic sampling starts here, with the first
   * sample after one second.
   */
  public AbstractPlayer(Context ctx, FrameLayout container, MediaEventListener listener, Rect rec, PlayerTypes.PlayerType playerType)
  {
    this.context = ctx;
    this.container = container;
    this.displayRect = rec;

    this.trafficMonitor = new NetworkSpeedMonitor();
    this.trafficMonitor.startSampling();

    this.eventListener = new EventForwarder(listener);
    this.loadWatcher = new LoadTimeoutWatcher(this.loadTimeoutCallback);

    HttpAgent.getInstance();
    configAudioFocus(ctx);
    initPlayer();
    MpLog.debug("AbsPlayer", "middleware-player-version", "1.0.1_ad");
  }

  public final void configAudioFocus(Context context)
  {
    if (context == null) {
      MpLog.error("AbsPlayer", "configAudioFocus", "context == null");
      return;
    }
    // Audio focus requests exist from API level 8, so earlier releases get no listener.
    if (Build.VERSION.SDK_INT > 7) {

      final AudioManager audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

      this.audioFocusListener = new AudioManager.OnAudioFocusChangeListener()
      {
        public void onAudioFocusChange(int focusChange) {
          // Focus is abandoned on a permanent loss only; transient losses are ignored.
          if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            audioManager.abandonAudioFocus(audioFocusListener);
          }
        }
      };
      if (audioManager != null) {
        int result = audioManager.requestAudioFocus(this.audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        MpLog.debug("AbsPlayer", "configAudioFocus", "requestAudioFocus : " + result);
      }
    }
  }

  /**
   * Stops the MediaListPlayer's inner media player without releasing it. The counter and pending
   * seek are reset even when there is no player, and userStop is only logged.
   */
  public final void stopPlayback(boolean userStop) {
    MpLog.info("AbsPlayer", "stop", new StringBuilder().append("begin, bUserStop = ").append(userStop).toString());
    resetPlaytimeCounter();
    this.pendingSeek = -1;

    if (player == null) {
      return;
    }

    MediaPlayerApi mediaPlayer = ((MediaListPlayer)this.player).player;
    if (mediaPlayer != null) {
      mediaPlayer.stop();
    }
    MpLog.info("AbsPlayer", "stop", "end");
  }

  public final void resetPlaytimeCounter() {
    this.playtimeCounter = 0;
  }

  public final void stopPlaytimeTimer() {
    MpLog.info("AbsPlayer", "stopPlaytimeTimer", "start");
    if (this.playtimeTimer != null) {
      this.playtimeTimer.cancel();
      this.playtimeTimer = null;
    }
    MpLog.info("AbsPlayer", "stopPlaytimeTimer", "end");
  }

  public class EventForwarder
    implements MediaEventListener
  {
    public MediaEventListener listener = null;

    public EventForwarder(MediaEventListener listener)
    {
      this.listener = listener;
    }

    public void onMediaEvent(int eventID, Bundle data)
    {
      // Once destroy has cleared listener, events are dropped here and reach neither the watcher
      // nor the caller.
      if ((AbstractPlayer.this.loadWatcher == null) || (this.listener == null)) {
        return;
      }
      switch (eventID) {
        case 103:
          // A repeated 103 replaces the deadline with a fresh 60000 ms from now. 1002 and IDs not
          // listed leave the deadline as it is.
          loadWatcher.startLoad(60000L);
          break;
        case 106:
          resetPlaytimeCounter();
          loadWatcher.cancelLoad();
          break;
        case 109:
        case 110:
          loadWatcher.cancelLoad();
          break;
        case 604:
          loadWatcher.cancelLoad();
          break;
        case 1002:
          MpLog.info("AbsPlayer", "onPlayEvent", "EVENT_MEDIA_PRE_AD_PLAYACTION");
          break;
        case 902:
          loadWatcher.cancelLoad();
          MpLog.info("AbsPlayer", "onPlayEvent", "EVENT_MEDIA_PREAD_COMPLETED");
          break;
        case 112:
          loadWatcher.cancelLoad();
          break;
        case 105:
          loadWatcher.cancelLoad();
          break;
        case 903:
          loadWatcher.cancelLoad();
          break;
      }

      this.listener.onMediaEvent(eventID, data);
    }
  }
}
