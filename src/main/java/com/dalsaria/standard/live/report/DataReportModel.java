/*
 * Process-wide holder of the current playback context and of report callbacks. Player code pushes
 * the channel, category, play bean, channel detail and video view through setters. Report code
 * reads them back through getters, some of which compute their value at call time: playing state,
 * play duration, play type, and program id and name. Three callback lists accept registrations by
 * type, are removed by type, and are looked up as the first one registered. release clears the
 * callbacks and the view but keeps channel and category values.
 */
package com.dalsaria.standard.live.report;

import com.dalsaria.standard.live.R;
import com.dalsaria.standard.live.db.table.ChannelDetailBean;
import com.dalsaria.standard.live.livemanager.bean.CommonChannelPlayBean;
import com.dalsaria.standard.live.livemanager.bean.CommonChannelProgramBean;
import com.dalsaria.standard.live.player.view.PlayVideoView;
import com.dalsaria.standard.live.report.callback.BaseCallBack;
import com.dalsaria.standard.live.report.callback.BootCallBack;
import com.dalsaria.standard.live.report.callback.CollectCallBack;
import com.dalsaria.standard.live.report.callback.WatchInfoCallBack;
import com.dalsaria.standard.live.util.CollectionUtil;
import com.dalsaria.standard.live.util.ResUtil;
import com.dalsaria.standard.live.util.TimeUtil;
import com.dalsaria.standard.live.util.live.LiveJudgeUtil;
import com.dalsaria.standard.live.util.live.LivePlayUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：数据采集  内部基本参数配置
 * <p>
 */
public class DataReportModel {

    /**
     * volatile so the double-checked locking in getInstance never publishes a partly built
     * instance to another thread.
     */
    private static volatile DataReportModel dataReportModel;

    private String mChannelName, mChannelId, mPlayType, mCateId, mCateName;

    /**
     * Read from resources once, when the singleton is first created, so resources must be readable
     * by then. These are the fallbacks when no current program is found.
     */
    private final String mProgramId = ResUtil.getString(R.string.unknown_program_id);
    private final String mProgramName = ResUtil.getString(R.string.unknown_program_name);

    /**
     * Plain ArrayLists with no locking. Duplicates are kept, and each list keeps insertion order,
     * which the get*CallBack methods rely on.
     */
    private final List<BootCallBack> bootCallBackList = new ArrayList<>();
    private final List<CollectCallBack> collectCallBackList = new ArrayList<>();
    private final List<WatchInfoCallBack> watchInfoCallBackList = new ArrayList<>();

    private CommonChannelPlayBean mChannelPlayBean;
    private ChannelDetailBean mChannelDetailBean;
    private PlayVideoView mPlayVideoView;
    private boolean mIsPlaying;

    public static DataReportModel getInstance() {
        if (dataReportModel == null) {
            synchronized (DataReportModel.class) {
                if (dataReportModel == null) {
                    dataReportModel = new DataReportModel();
                }
            }
        }
        return dataReportModel;
    }

    public void setPlayVideoView(PlayVideoView mPlayVideoView) {
        this.mPlayVideoView = mPlayVideoView;
    }

    public void setPlayStatusBean(CommonChannelPlayBean channelPlayBean) {
        mChannelPlayBean = channelPlayBean;
    }

    public void setChannelId(String mChannelId) {
        this.mChannelId = mChannelId;
    }

    public void setChannelName(String mChannelName) {
        this.mChannelName = mChannelName;
    }

    public void setCateId(String mCateId) {
        this.mCateId = mCateId;
    }

    public void setCateName(String mCateName) {
        this.mCateName = mCateName;
    }

    public void setChannelDetailBean(ChannelDetailBean channelDetailBean) {
        this.mChannelDetailBean = channelDetailBean;
    }

    //    SDK状态码
    public void setSdkStatus(String status) {
    }

    public boolean isPlaying() {
        // Asks the view when one is set. Otherwise it returns the mIsPlaying field.
        return mPlayVideoView != null ? mPlayVideoView.isPlaying() : mIsPlaying;
    }

    public long getVideoPlayDuration() {
        // Integer division truncates before the +1, so a current time of 2500 gives 2 + 1 = 3 and
        // 0 gives 1. With no view it returns 0.
        return mPlayVideoView != null ? mPlayVideoView.getCurrentTime() / 1000L + 1L : 0L;
    }

    public String getPlayType() {
        if (mChannelPlayBean != null) {
            // "0" when LiveJudgeUtil reports playback, else "1". The result is cached in
            // mPlayType, so with no play bean the last computed value (initially null) is
            // returned.
            mPlayType = LiveJudgeUtil.isPlayBack(mChannelPlayBean) ? "0" : "1";
        }
        return mPlayType;
    }

    public String getChannelId() {
        return mChannelId;
    }

    public String getChannelName() {
        return mChannelName;
    }

    public String getProgramId() {
        if (mChannelDetailBean != null) {
            // Looks up the program airing now on the detail bean's channel. getProgramName repeats
            // the lookup separately, so near a program boundary the id and name can come from
            // different programs.
            CommonChannelProgramBean channelProgramBean = LivePlayUtil.getProgramBeanByTime(mChannelDetailBean.getChannelId(), TimeUtil.getCurrentTimeMill());
            return channelProgramBean != null ? channelProgramBean.getEpgId() : mProgramId;
        } else {
            return mProgramId;
        }
    }

    public String getProgramName() {
        if (mChannelDetailBean != null) {
            CommonChannelProgramBean channelProgramBean = LivePlayUtil.getProgramBeanByTime(mChannelDetailBean.getChannelId(), TimeUtil.getCurrentTimeMill());
            return channelProgramBean != null ? channelProgramBean.getName() : mProgramName;
        } else {
            return mProgramName;
        }
    }

    public String getCateId() {
        return mCateId;
    }

    public String getCateName() {
        return mCateName;
    }

    /**
     * Null is ignored; the same callback added twice is stored twice, and the method returns this
     * for chaining.
     */
    public DataReportModel addBootCallBack(BootCallBack bootCallBack) {
        if (bootCallBack != null) {
            bootCallBackList.add(bootCallBack);
        }
        return this;
    }

    public DataReportModel addWatchInfoCallBack(WatchInfoCallBack watchInfoCallBack) {
        if (watchInfoCallBack != null) {
            watchInfoCallBackList.add(watchInfoCallBack);
        }
        return this;
    }

    public DataReportModel addCollectProgramCallBack(CollectCallBack collectCallBack) {
        if (collectCallBack != null) {
            collectCallBackList.add(collectCallBack);
        }
        return this;
    }

    /**
     * The instanceof checks run in order. A callback implementing more than one callback type is
     * removed only from the first matching list, and only its first occurrence.
     */
    public void removeDataReportCallBack(BaseCallBack baseCallBack) {
        if (baseCallBack != null) {
            if (baseCallBack instanceof BootCallBack) {
                bootCallBackList.remove(baseCallBack);
            } else if (baseCallBack instanceof WatchInfoCallBack) {
                watchInfoCallBackList.remove(baseCallBack);
            } else if (baseCallBack instanceof CollectCallBack) {
                collectCallBackList.remove(baseCallBack);
            }
        }
    }

    public void removeAllCallBack() {
        bootCallBackList.clear();
        watchInfoCallBackList.clear();
        collectCallBackList.clear();
    }

    /**
     * Returns the earliest registered callback still in the list, or null when the list is empty.
     */
    public WatchInfoCallBack getWatchInfoCallBack() {
        if (!CollectionUtil.isEmpty(watchInfoCallBackList)) {
            for (WatchInfoCallBack b : watchInfoCallBackList) {
                return b;
            }
        }
        return null;
    }

    public CollectCallBack getCollectProgramCallBack() {
        if (!CollectionUtil.isEmpty(collectCallBackList)) {
            for (CollectCallBack b : collectCallBackList) {
                return b;
            }
        }
        return null;
    }

    public BootCallBack getBootCallBack() {
        if (!CollectionUtil.isEmpty(bootCallBackList)) {
            for (BootCallBack b : bootCallBackList) {
                return b;
            }
        }
        return null;
    }

    /**
     * Channel, category and bean fields stay set after release; only the callbacks and the video
     * view are dropped.
     */
    public void release() {
        removeAllCallBack();
        mPlayVideoView = null;
    }

}
