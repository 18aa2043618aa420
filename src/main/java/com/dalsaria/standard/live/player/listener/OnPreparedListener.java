/*
 * Callback for when an engine has loaded its media and is ready.
 */
package com.dalsaria.standard.live.player.listener;

import com.dalsaria.standard.live.player.core.IPlayer;

public interface OnPreparedListener {
    void onPrepared(IPlayer player);
}
