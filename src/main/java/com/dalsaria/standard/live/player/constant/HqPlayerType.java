/*
 * Lists the engines a player can be built on, with UNKNOWN_PLAYER as a value outside the named
 * engines.
 */
package com.dalsaria.standard.live.player.constant;

/**
 * The decoding engines.
 */
public enum HqPlayerType {
    SYSTEM_PLAYER,
    EXO_PLAYER,
    IJK_PLAYER_HARD,
    IJK_PLAYER_SOFT,
    UNKNOWN_PLAYER
}
