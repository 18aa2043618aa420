package com.dalsaria.standard.live.player.controller;

import com.dalsaria.standard.live.player.constant.HqPlayerState;
import com.dalsaria.standard.live.player.core.IHqPlayer;

/**
 * What the player reports to the view that drives it.
 */
public interface IHqController {
    void onPlayerAttached(IHqPlayer player);

    void onPlayerDetached();

    void onPlayerStateChanged(HqPlayerState hqPlayerState);

    void onPlayerError(Throwable throwable);
}
