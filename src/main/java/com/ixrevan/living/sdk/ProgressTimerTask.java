/*
 * On each run, reads the owner's player position and duration into owner.currentTime and
 * owner.totalTime. While the player is playing with a positive duration, it sends event 600 with
 * keys time and totaltime to owner.eventListener.
 */
package com.ixrevan.living.sdk;

import android.os.Bundle;

import java.util.TimerTask;

public class ProgressTimerTask extends TimerTask {

    public final AbstractPlayer owner;

    public ProgressTimerTask(AbstractPlayer abstractPlayer) {
        this.owner = abstractPlayer;
    }

    @Override
    public void run() {
        MediaListPlayerApi currentPlayer = owner.player;
        long currentTime;
        // No player gives 0, and a NullPointerException during the read gives -1.
        if (currentPlayer == null) {
            currentTime = 0L;
        } else {
            try {
                currentTime = currentPlayer.getCurrentPosition();
                owner.player.isPlaying();
            } catch (NullPointerException e) {
                MpLog.warn("AbsPlayer", "getCurrentTimeChild", "warning: player has released!");
                currentTime = -1L;
            }
        }
        owner.currentTime = currentTime;
        MediaListPlayerApi totalPlayer = owner.player;
        // totalTime stays -1 when getDuration throws NullPointerException, and becomes 0 when
        // there is no player.
        long totalTime = -1L;
        if (totalPlayer == null) {
            totalTime = 0L;
        } else {
            try {
                totalTime = totalPlayer.getDuration();
            } catch (NullPointerException e) {
                MpLog.warn("AbsPlayer", "getTotalTimeChild", "warning: player has released!");
            }
        }
        owner.totalTime = totalTime;
        MpLog.info("AbsPlayer", "timeCallBackTask", "time : " + owner.currentTime + " totaltime " + owner.totalTime);
        MediaListPlayerApi player = owner.player;
        boolean playing = false;
        try {
            playing = (player != null) && player.isPlaying();
        } catch (NullPointerException e) {
            MpLog.warn("AbsPlayer", "timeCallBackTask", "warning: player has released!");
        }
        // Both 0 and -1 fail the positive check, so no event goes out without a known duration.
        // For example, playing at 5000 of 60000 sends time 5000 and totaltime 60000.
        if (playing && (owner.totalTime > 0L))
        {
          Bundle data = new Bundle();
          data.putLong("time", owner.currentTime);
          data.putLong("totaltime", owner.totalTime);
          MediaEventListener listener = owner.eventListener;
          if (listener != null)
            listener.onMediaEvent(600, data);
        }
    }
}
