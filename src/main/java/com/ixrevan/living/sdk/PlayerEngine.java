/*
 * Single-value enum; initPlayer passes INSTANCE_SYS to MediaListPlayer.
 */
package com.ixrevan.living.sdk;

public enum PlayerEngine
{
  INSTANCE_SYS;
  
  private PlayerEngine() {}
}
