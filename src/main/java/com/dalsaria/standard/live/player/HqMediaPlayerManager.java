/*
 * Process-wide holder for one player and its settings, created by the Holder class on the first
 * getInstance call. The first switchPlayer call builds an HqPlayer for the given context. Later
 * calls reuse that player: they ask it to switch first, then set the new data source. The option,
 * list, sequence and loop fields are plain stored values behind getters and setters.
 */
package com.dalsaria.standard.live.player;

import android.content.Context;

import com.dalsaria.standard.live.player.core.HqPlayer;
import com.dalsaria.standard.live.player.core.IHqPlayer;
import com.dalsaria.standard.live.player.options.HqPlayerOption;
import com.dalsaria.standard.live.player.options.IjkOptionBean;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 播放器切换管理类
 */
public class HqMediaPlayerManager {
    /**
     * 播放顺序
     */
    private int currentPlayerSequenceIndex;

    /**
     * 轮询次数
     */
    private int loopCount = 1;
    private IHqPlayer mHqPlayer;
    private HqPlayerOption hqPlayerOption;
    private List<IjkOptionBean> ijkOptionBeans;

    private HqMediaPlayerManager() {
        // Starts from the builder's default options, so getHqPlayerOption is not null before
        // setHqPlayerOption runs.
        hqPlayerOption = new HqPlayerOption.HqPlayerConfigBuilder().build();
        ijkOptionBeans = new ArrayList<>();
    }

    private static class Holder {
        private static final HqMediaPlayerManager instance = new HqMediaPlayerManager();
    }

    public static HqMediaPlayerManager getInstance() {
        return Holder.instance;
    }


    public HqPlayerOption getHqPlayerOption() {
        return hqPlayerOption;
    }

    public void setHqPlayerOption(HqPlayerOption hqPlayerOption) {
        this.hqPlayerOption = hqPlayerOption;
    }

    public int getCurrentPlayerSequenceIndex() {
        return currentPlayerSequenceIndex;
    }

    public void setCurrentPlayerSequenceIndex(int currentPlayerSequenceIndex) {
        this.currentPlayerSequenceIndex = currentPlayerSequenceIndex;
    }

    public int getLoopCount() {
        return loopCount;
    }

    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    /**
     * Returns the stored list itself, so changes made by a caller are seen here.
     */
    public List<IjkOptionBean> getIjkOptionBeans() {
        return ijkOptionBeans;
    }

    public void setIjkOptionBeans(List<IjkOptionBean> ijkOptionBeans) {
        this.ijkOptionBeans = ijkOptionBeans;
    }

    public IHqPlayer switchPlayer(String dataSource, Context context) throws IOException {

        if (mHqPlayer == null) {
            mHqPlayer = new HqPlayer(context);
            mHqPlayer.setDataSource(dataSource);
        } else {
            // Reuses the same instance, so every call returns the same reference; the new source
            // is set after the switch.
            mHqPlayer.switchPlayer(context);
            mHqPlayer.setDataSource(dataSource);
        }

        return mHqPlayer;
    }

    /**
     * False before the first switchPlayer call, when no player exists yet.
     */
    public boolean isPlaying() {
        return mHqPlayer != null && mHqPlayer.isPlaying();
    }

    /**
     * Does nothing until switchPlayer has created a player.
     */
    public void startPlay(){
        if(mHqPlayer != null){
            mHqPlayer.start();
        }
    }

}
