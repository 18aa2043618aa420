/*
 * Executes player commands on its own daemon HandlerThread. Callers post Messages to handler, and
 * CommandHandler carries each one out on the NativePlayer reached through the StopTask stored as
 * command. One looper handles every message, so commands run one at a time in posting order. Start
 * and seek requests that arrive in a state that does not allow them are stored in
 * mStartWhenPrepared and mSeekWhenPrepared instead.
 */
package com.ixrevan.living.sdk;

import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

public class PlayerCommandHelper
{
  public HandlerThread workThread;
  public CommandHandler handler;
  public PlayerCommand command;
  
  /**
   * The thread is started before getLooper, which waits for a started HandlerThread's looper to be
   * ready. Daemon status means the thread does not keep the JVM alive.
   */
  public PlayerCommandHelper(String threadName, PlayerCommand command)
  {
    this.command = command;
    
    this.workThread = new HandlerThread(threadName);
    this.workThread.setDaemon(true);
    this.workThread.start();
    
    this.handler = new CommandHandler(this, this.workThread.getLooper());
  }
  
  /**
   * Every case casts command to NativePlayer.StopTask, so any other implementation makes the
   * handler throw ClassCastException.
   */
  public static abstract interface PlayerCommand {
    void execute();
  }
  
  public static class CommandHandler
    extends WeakHandler2<PlayerCommandHelper>
  {
    public CommandHandler(PlayerCommandHelper owner, Looper looper)
    {
      super(owner, looper);
    }
    
    public void handleMessage(Message msg)
    {
      PlayerCommandHelper owner = (PlayerCommandHelper)this.target.get();
      if (owner == null)
      {
        MpLog.error("PlayerCommandHelper", "owner is null");
        return;
      }
      if (owner.command == null)
      {
        MpLog.error("PlayerCommandHelper", "owner.realCommand is null");
        return;
      }
      Bundle data;
      switch (msg.what)
      {
      // Runs the stop task and records the new request in the owner's fields. It then resets the
      // MediaPlayer to state 0 and, if a URL and a surface exist, sets source and display and
      // starts preparing. A missing key-url gives null and a missing key-offset gives 0.
      case 0: // set data source and play
        data = msg.getData();
        String url = data.getString("key-url");
        long seekTime = data.getLong("key-offset");
        NativePlayer.StopTask task = (NativePlayer.StopTask)owner.command;
        task.execute();
        try
        {
          // The int cast keeps the low 32 bits, so offsets above Integer.MAX_VALUE wrap.
          task.owner.mSeekWhenPrepared = ((int)seekTime);
          task.owner.mUrlToPlay = url;
          task.owner.mStartWhenPrepared = true;
          task.owner.mBuffering = false;
          task.owner.mPendingStart = false;
          task.owner.mErrorPosition = 0;
          task.owner.mVideoPixelWidth = 0;
          task.owner.mVideoPixelHeight = 0;
          if (task.owner.mediaPlayer != null)
          {
            // reset returns a used MediaPlayer to its idle state, which setDataSource requires.
            task.owner.mediaPlayer.reset();
            task.owner.setPlayerState(0);
            // A null or empty URL leaves the player reset in state 0 with nothing to prepare.
            if ((url == null) || ("".equals(url))) {
              return;
            }
            synchronized (NativePlayer.SYNC_OBJECT)
            {
              MpLog.debug("SysMediaPlayer", "doSetDataSourceAndPlay SYNC_OBJECT");
              // The surface check and setDisplay happen under one hold of SYNC_OBJECT. With no
              // surface the player stays in state 0 and no error event is sent.
              if (task.owner.surfaceHolder == null) {
                MpLog.debug("SysMediaPlayer", "doSetDataSourceAndPlay SYNC_OBJECT return");
                return;
              }
              MpLog.info("SysMediaPlayer", "doSetDataSourceAndPlay",
                "real_url : " + url + " offset:" + seekTime);
              MpLog.info("SysMediaPlayer", "doSetDataSourceAndPlay",
                "setDataSource");
              task.owner.mediaPlayer.setDataSource(
                task.owner.context,
                Uri.parse(url));
              task.owner.mediaPlayer.setDisplay(
                task.owner.surfaceHolder);
              task.owner.mediaPlayer.setScreenOnWhilePlaying(true);
              task.owner.surfaceHolder.setKeepScreenOn(true);
              task.owner.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }
            MpLog.debug("SysMediaPlayer", "doSetDataSourceAndPlay SYNC_OBJECT end");
            // prepareAsync returns before preparation finishes, and mSuppressEvents is cleared
            // only when that call did not throw.
            task.owner.mediaPlayer.prepareAsync();
            task.owner.setPlayerState(1);
            task.owner.mSuppressEvents = false;
          }
          MpLog.debug("SysMediaPlayer", "doSetDataSourceAndPlay", "play url end ");
        }
        catch (Exception e)
        {
          e.printStackTrace();
          task.owner.setPlayerState(-1);
          Bundle errorData = new Bundle();
          errorData.putString("exception", e.getMessage());
          if (task.owner.callback != null) {
            task.owner.callback.onMediaEvent(109, errorData);
          }
        }
        break;
      case 1: // resume
        task = (NativePlayer.StopTask)owner.command;
        if (task.owner.mediaPlayer != null) {
          // Starts at once only in states 2, 4 or 5, then sets state 3 and sends 133. In any other
          // state it only sets mStartWhenPrepared, so the start is deferred.
          if ((task.owner.mPlayerState != 2) && (task.owner.mPlayerState != 4) && (task.owner.mPlayerState != 5))
          {
            task.owner.mStartWhenPrepared = true;
          }
          else
          {
            MpLog.info("SysMediaPlayer", "doResume", "play called in state " + task.owner.mPlayerState);
            task.owner.mediaPlayer.start();
            task.owner.setPlayerState(3);
            if (task.owner.callback != null) {
              task.owner.callback.onMediaEvent(133, new Bundle());
            }
          }
        }
        break;
      case 2: // pause
        task = (NativePlayer.StopTask)owner.command;
        // Ignored with no player or in state 4. States 3 and 5 pause now, set state 4 and send
        // 132. Any other state clears mStartWhenPrepared, which cancels a deferred start.
        if ((task.owner.mediaPlayer != null) && (task.owner.mPlayerState != 4)) {
          if ((task.owner.mPlayerState != 3) && (task.owner.mPlayerState != 5)) {
            task.owner.mStartWhenPrepared = false;
          } else {
            MpLog.info("SysMediaPlayer", "doPause", "pause called in state " + task.owner.mPlayerState);
            try
            {
              task.owner.mediaPlayer.pause();
              task.owner.setPlayerState(4);
              if (task.owner.callback != null) {
                task.owner.callback.onMediaEvent(132, new Bundle());
              }
            }
            catch (Exception e)
            {
              e.printStackTrace();
              task.owner.setPlayerState(-1);
              Bundle errorData = new Bundle();
              errorData.putString("exception", e.getMessage());
              if (task.owner.callback != null) {
                task.owner.callback.onMediaEvent(109, errorData);
              }
            }
          }
        }
        break;
      case 5: // destroy
        task = (NativePlayer.StopTask)owner.command;
        // State 7 and the null player are set in finally, so they hold even if release throws.
        if (task.owner.mediaPlayer != null) {
          try
          {
            MpLog.info("SysMediaPlayer", "doDestroy", "destroyInternal");
            task.owner.mediaPlayer.release();
            task.owner.setPlayerState(7);
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
          finally
          {
            task.owner.mediaPlayer = null;
            task.owner.setPlayerState(7);
            task.owner.mUrlToPlay = null;
          }
          MpLog.info("SysMediaPlayer", "doDestroy", "destroyInternal end");
        }
        // The looper quits whether or not a player existed, and quitting drops any queued
        // messages, so nothing after this one is handled.
        owner.workThread.getLooper().quit();
        break;
      case 4: // stop
        task = (NativePlayer.StopTask)owner.command;
        task.execute();
        break;
      case 3: // set time
        data = msg.getData();
        long time = data.getLong("key-offset");
        task = (NativePlayer.StopTask)owner.command;
        NativePlayer n = task.owner;
        if (n.mediaPlayer == null) {
          return;
        }
        // States 2 to 5 seek now and send 134. In any other state the offset is kept in
        // mSeekWhenPrepared, truncated to int as in case 0.
        if ((n.mPlayerState != 2) && (task.owner.mPlayerState != 3) && (task.owner.mPlayerState != 4) && (task.owner.mPlayerState != 5))
        {
          task.owner.mSeekWhenPrepared = ((int)time);
        }
        else
        {
          MpLog.info("SysMediaPlayer", "doSetTime", "do seek to " + time);
          MpLog.info("SysMediaPlayer", "doSetTime", "setTime called in state " + task.owner.mPlayerState);
          task.owner.mediaPlayer.seekTo((int)time);
          if (task.owner.callback != null) {
            task.owner.callback.onMediaEvent(134, new Bundle());
          }
        }
      }
    }
  }
}
