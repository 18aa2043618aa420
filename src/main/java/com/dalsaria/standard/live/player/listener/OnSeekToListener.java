package com.dalsaria.standard.live.player.listener;

import com.dalsaria.standard.live.player.core.IPlayer;

/**
 * Buffering around a seek or a stall: what is MEDIA_INFO_BUFFERING_START (701) or _END (702).
 */
public interface OnSeekToListener {
    void onSeekTo(IPlayer player, int what);
}
