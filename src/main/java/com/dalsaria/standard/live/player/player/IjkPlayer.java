package com.dalsaria.standard.live.player.player;

import com.dalsaria.standard.live.player.constant.HqPlayerType;

/**
 * The ijkplayer hard and soft decoder choices. ijkplayer (native) is not part of this build, so
 * both fall back to the platform MediaPlayer (SystemPlayer); the ijk options set through
 * HqMediaPlayerManager.setIjkOptionBeans and frameDrop have no MediaPlayer counterpart and are not
 * applied.
 */
public class IjkPlayer extends SystemPlayer {

    private final boolean hardDecode;

    public IjkPlayer(boolean hardDecode) {
        this.hardDecode = hardDecode;
    }

    public HqPlayerType getIjkPlayerType() {
        return hardDecode ? HqPlayerType.IJK_PLAYER_HARD : HqPlayerType.IJK_PLAYER_SOFT;
    }
}
