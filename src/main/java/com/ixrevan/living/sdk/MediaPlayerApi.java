/*
 * Player operations reached through MediaListPlayer's player field: opening media, start, pause,
 * stop, seek, release, display rectangle and mode, and queries for state, position, duration,
 * video size and whether it is playing.
 */
package com.ixrevan.living.sdk;

public abstract interface MediaPlayerApi
{
  public abstract int getPlayerState();
  
  public abstract long getCurrentPosition();
  
  public abstract long getDuration();
  
  public abstract int getVideoHeight();
  
  public abstract int getVideoWidth();
  
  public abstract boolean isPlaying();
  
  public abstract void open(String paramString, long paramLong);
  
  public abstract void pause();
  
  public abstract void seekTo(long paramLong);
  
  public abstract void setDisplayMode(int paramInt, boolean paramBoolean);
  
  public abstract void setDisplayRect(int paramInt1, int paramInt2, int paramInt3, int paramInt4);
  
  public abstract void release(boolean paramBoolean);
  
  public abstract void start();
  
  public abstract void stop();
}
