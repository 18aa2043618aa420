/*
 * Holds player settings made through the nested builder: a caller starts from the builder defaults
 * (one loop, TextureView rendering, info hidden, frame drop -2, centered scaling, ExoPlayer only),
 * overrides some with chained setters, then calls build, which copies each builder field into a
 * new option. setHqPlayerOption loads an existing option back into a builder so a variant can be
 * derived from it. After building, only render type and scale type can still be changed.
 */
package com.dalsaria.standard.live.player.options;

import com.dalsaria.standard.live.player.constant.HqPlayerType;
import com.dalsaria.standard.live.player.constant.HqRenderType;
import com.dalsaria.standard.live.player.constant.HqScaleType;

public class HqPlayerOption {
    /**
     * 循环次数，默认为1
     */
    private int loopCount;

    /**
     * 渲染形式，默认为TextureView
     */
    private HqRenderType renderType;

    /**
     * 是否显示播放器信息，默认为false
     */
    private boolean isShowPlayerInfo;

    /**
     * 丢帧设置，默认为-2
     */
    private int frameDrop;

    /**
     * 画面显示模式，默认为居中显示
     */
    private HqScaleType scaleType;

    /**
     * 播放器顺序，默认为ExoPlayer
     */
    private HqPlayerType[] playerSequence;

    /**
     * 初始化HqPlayerOption
     */
    private HqPlayerOption(HqPlayerConfigBuilder builder) {
        this.loopCount = builder.loopCount;
        this.renderType = builder.renderType;
        this.isShowPlayerInfo = builder.isShowPlayerInfo;
        this.frameDrop = builder.frameDrop;
        this.scaleType = builder.scaleType;
        // The array reference is kept as is, so this option and its builder share one player
        // sequence array.
        this.playerSequence = builder.playerSequence;
    }

    public int getLoopCount() {
        return loopCount;
    }

    public HqRenderType getRenderType() {
        return renderType;
    }

    /**
     * Returns this so calls can be chained, unlike setScaleType, which returns nothing.
     */
    public HqPlayerOption setRenderType(HqRenderType renderType) {
        this.renderType = renderType;
        return this;
    }

    public boolean isShowPlayerInfo() {
        return isShowPlayerInfo;
    }

    public int getFrameDrop() {
        return frameDrop;
    }

    public HqScaleType getScaleType() {
        return scaleType;
    }

    public void setScaleType(HqScaleType scaleType) {
        this.scaleType = scaleType;
    }

    public HqPlayerType[] getPlayerSequence() {
        return playerSequence;
    }

    public static class HqPlayerConfigBuilder {
        /**
         * These initial values are what build uses for any field whose setter was never called.
         */
        private int loopCount = 1;//默认为1
        private HqRenderType renderType = HqRenderType.TEXTURE_VIEW;//渲染形式
        private boolean isShowPlayerInfo = false;//默认不显示
        private int frameDrop = -2;//默认为-2
        private HqScaleType scaleType = HqScaleType.CENTER;
        private HqPlayerType[] playerSequence = new HqPlayerType[]{HqPlayerType.EXO_PLAYER};

        /**
         * 设置循环次数
         */
        public HqPlayerConfigBuilder setLoopCount(int loopCount) {
            this.loopCount = loopCount;
            return this;
        }

        public HqPlayerConfigBuilder setRenderType(HqRenderType renderType) {
            this.renderType = renderType;
            return this;
        }

        public HqPlayerConfigBuilder setShowPlayerInfo(boolean showPlayerInfo) {
            isShowPlayerInfo = showPlayerInfo;
            return this;
        }

        public HqPlayerConfigBuilder setFrameDrop(int frameDrop) {
            this.frameDrop = frameDrop;
            return this;
        }

        public HqPlayerConfigBuilder setScaleType(HqScaleType scaleType) {
            this.scaleType = scaleType;
            return this;
        }

        /**
         * Calling this with no arguments stores an empty array, which replaces the
         * single-ExoPlayer default.
         */
        public HqPlayerConfigBuilder setPlayerSequence(HqPlayerType... sequence) {
            this.playerSequence = sequence;
            return this;
        }

        /**
         * Overwrites all six fields, including any set earlier; setters called afterwards still
         * win. For example, setHqPlayerOption(o).setLoopCount(3).build() gives o's settings with a
         * loop count of 3. A null option throws NullPointerException.
         */
        public HqPlayerConfigBuilder setHqPlayerOption(HqPlayerOption option) {
            this.loopCount = option.loopCount;
            this.renderType = option.renderType;
            this.isShowPlayerInfo = option.isShowPlayerInfo;
            this.frameDrop = option.frameDrop;
            this.scaleType = option.scaleType;
            this.playerSequence = option.playerSequence;
            return this;
        }

        /**
         * Each call makes a new option, so one builder can produce several.
         */
        public HqPlayerOption build() {
            return new HqPlayerOption(this);
        }
    }
}
