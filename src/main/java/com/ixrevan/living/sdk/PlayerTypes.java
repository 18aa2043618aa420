/*
 * Lists the player kinds as one nested enum.
 */
package com.ixrevan.living.sdk;

public interface PlayerTypes {
	public enum PlayerType { NATIVE_PLAYER, TENCENT_PLAYER, SOHU_PLAYER, PPTV_PLAYER }
}
