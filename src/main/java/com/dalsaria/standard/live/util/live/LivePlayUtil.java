/*
 * Looks up channels and programmes for the player. Channel stepping works on a list the caller
 * passes in, while programme lookups fetch the channel's guide from LiveDataInstance and search it
 * for an epg id or a time. The fill and refresh methods copy the programme running now onto
 * channel beans. Trial records are read back and rewritten as a whole list under one preference
 * key on each change.
 */
package com.dalsaria.standard.live.util.live;

import android.text.TextUtils;

import com.dalsaria.standard.live.db.table.ChannelDetailBean;
import com.dalsaria.standard.live.instance.LiveDataInstance;
import com.dalsaria.standard.live.livemanager.bean.CommonChannelPlayBean;
import com.dalsaria.standard.live.livemanager.bean.CommonChannelProgramBean;
import com.dalsaria.standard.live.livemanager.bean.TryChannelBean;
import com.dalsaria.standard.live.util.CommonSpUtil;
import com.dalsaria.standard.live.util.ConfigUtil;
import com.dalsaria.standard.live.util.FastJsonUtil;
import com.dalsaria.standard.live.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Channel and programme lookups of the player screen, over the guides kept in LiveDataInstance,
 * and the per-channel trial record (SpKey.CHANNEL_TRY_TIME_INFO, a JSON list of TryChannelBean).
 */
public class LivePlayUtil {

    /**
     * Channel numbers are shown with three digits at least: 7 gives "007".
     */
    public static String fullChannelId(int num) {
        // The locale is fixed so the digits never depend on the device's language; 1234 stays
        // "1234" and -5 gives "-05".
        return String.format(java.util.Locale.CHINA, "%03d", num);
    }

    /**
     * Previous channel, wrapping from the first to the last.
     */
    public static ChannelDetailBean getLastChannelInfo(ChannelDetailBean current, List<ChannelDetailBean> list) {
        return neighbourChannel(current, list, -1);
    }

    /**
     * Next channel, wrapping from the last to the first.
     */
    public static ChannelDetailBean getNextChannelInfo(ChannelDetailBean current, List<ChannelDetailBean> list) {
        return neighbourChannel(current, list, 1);
    }

    /**
     * The channel before or after current, wrapping round; the first one when current is not in
     * the list; null for an empty list.
     */
    private static ChannelDetailBean neighbourChannel(ChannelDetailBean current, List<ChannelDetailBean> list, int step) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            // Channels match by id, not by identity, so a copy of the current bean is found too; a
            // null current matches nothing.
            if (current != null && TextUtils.equals(list.get(i).getChannelId(), current.getChannelId())) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            return list.get(0);
        }
        // Adding the size keeps the dividend non-negative, since Java's % keeps the sign; with 5
        // channels, index 0 and step -1 give (0-1+5)%5 = 4, and index 4 with step 1 gives 0.
        return list.get((index + step + list.size()) % list.size());
    }

    public static CommonChannelProgramBean getProgramBeanByEpgId(String channelId, String epgId) {
        List<CommonChannelProgramBean> programs = LiveDataInstance.getInstance().getProgramListByChannelId(channelId);
        int index = indexOfEpg(programs, epgId);
        // Null when the channel has no guide or no programme has that epg id.
        return index < 0 ? null : programs.get(index);
    }

    public static CommonChannelProgramBean getLastProgramBeanByEpgId(String channelId, String epgId) {
        List<CommonChannelProgramBean> programs = LiveDataInstance.getInstance().getProgramListByChannelId(channelId);
        int index = indexOfEpg(programs, epgId);
        // index > 0 also rules out -1, so the first programme and an unknown id both give null.
        return index > 0 ? programs.get(index - 1) : null;
    }

    public static CommonChannelProgramBean getNextProgramBeanByEpgId(String channelId, String epgId) {
        List<CommonChannelProgramBean> programs = LiveDataInstance.getInstance().getProgramListByChannelId(channelId);
        int index = indexOfEpg(programs, epgId);
        // The last programme and an unknown id both give null.
        return index >= 0 && index + 1 < programs.size() ? programs.get(index + 1) : null;
    }

    private static int indexOfEpg(List<CommonChannelProgramBean> programs, String epgId) {
        // A null epg id matches nothing, since the search compares through epgId.equals.
        if (programs == null || epgId == null) {
            return -1;
        }
        for (int i = 0; i < programs.size(); i++) {
            if (epgId.equals(programs.get(i).getEpgId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The programme of the channel's guide running at timeMill.
     */
    public static CommonChannelProgramBean getProgramBeanByTime(String channelId, long timeMill) {
        List<CommonChannelProgramBean> programs = LiveDataInstance.getInstance().getProgramListByChannelId(channelId);
        if (programs == null) {
            return null;
        }
        for (CommonChannelProgramBean program : programs) {
            // The interval is half-open, so an instant equal to one programme's end belongs to the
            // next; the first match in list order wins.
            if (timeMill >= program.getStartTimeStamp() && timeMill < program.getEndTimeStamp()) {
                return program;
            }
        }
        return null;
    }

    /**
     * The start of what is playing: the programme for playback, the shifted time for time shift,
     * now for live.
     */
    public static long getProgramStartTime(CommonChannelPlayBean playBean) {
        if (playBean == null) {
            return TimeUtil.getCurrentTimeMill();
        }
        // A shift time of 0 or less counts as unset and falls through to the guide lookup, even in
        // playback.
        if (LiveJudgeUtil.isPlayBackOrTimeShift(playBean.getPlayType()) && playBean.getBTimeShift() > 0) {
            return playBean.getBTimeShift();
        }
        CommonChannelProgramBean program = getProgramBeanByTime(playBean.getChannelId(), TimeUtil.getCurrentTimeMill());
        // Without a guide entry covering now, the current time itself is returned.
        return program != null ? program.getStartTimeStamp() : TimeUtil.getCurrentTimeMill();
    }

    /**
     * Puts the current and next programme of the channel's guide on the bean.
     */
    public static void fillChannelDetailProgramInfo(ChannelDetailBean channelDetailBean) {
        if (channelDetailBean == null) {
            return;
        }
        List<CommonChannelProgramBean> programs = LiveDataInstance.getInstance().getProgramListByChannelId(channelDetailBean.getChannelId());
        if (programs == null) {
            return;
        }
        long now = TimeUtil.getCurrentTimeMill();
        for (int i = 0; i < programs.size(); i++) {
            CommonChannelProgramBean program = programs.get(i);
            if (now >= program.getStartTimeStamp() && now < program.getEndTimeStamp()) {
                channelDetailBean.setCurrentProgramBean(program);
                channelDetailBean.setCurrentProgramName(program.getName());
                channelDetailBean.setProgramId(program.getEpgId());
                // The next name is that of the following entry in the list, or null when the
                // current one is the last.
                channelDetailBean.setNextProgramName(i + 1 < programs.size() ? programs.get(i + 1).getName() : null);
                // When no entry covers now, the bean keeps whatever programme fields it had.
                return;
            }
        }
    }

    /**
     * After a guide arrives, the channel's entries in the menu's lists take its current programme.
     */
    public static void refreshMapCurrentPlayProgramBean(String cateId, String channelId, Map<String, List<ChannelDetailBean>> channelMap) {
        if (channelMap == null || channelId == null) {
            return;
        }
        // A channel may appear in several category lists, and every copy is refreshed; cateId is
        // not consulted.
        for (List<ChannelDetailBean> channels : channelMap.values()) {
            if (channels == null) {
                continue;
            }
            for (ChannelDetailBean channel : channels) {
                if (channelId.equals(channel.getChannelId())) {
                    fillChannelDetailProgramInfo(channel);
                }
            }
        }
    }

    /**
     * The cached channels are out of date once the oldest save is older than the cache duration.
     */
    public static boolean isChannelInfoLost(List<ChannelDetailBean> channels) {
        if (channels == null || channels.isEmpty()) {
            // No channels at all also counts as out of date.
            return true;
        }
        long now = TimeUtil.getCurrentTimeMill();
        for (ChannelDetailBean channel : channels) {
            // The cache duration is in seconds; with 600 it is 600000 ms, and a single channel
            // saved more than ten minutes ago marks the whole list out of date.
            if (now - channel.getSaveTimeMill() > ConfigUtil.getCacheDuration() * 1000L) {
                return true;
            }
        }
        return false;
    }

    private static List<TryChannelBean> getTryChannelList() {
        String json = CommonSpUtil.getString(CommonSpUtil.SpKey.CHANNEL_TRY_TIME_INFO, "");
        List<TryChannelBean> list = TextUtils.isEmpty(json) ? null : com.alibaba.fastjson.JSON.parseArray(json, TryChannelBean.class);
        // A missing record gives a new empty list, so callers can always add to the result.
        return list == null ? new ArrayList<>() : list;
    }

    public static TryChannelBean getTryChannelBean(String channelId) {
        for (TryChannelBean bean : getTryChannelList()) {
            // The first record for the channel is returned.
            if (TextUtils.equals(bean.getChannelId(), channelId)) {
                return bean;
            }
        }
        return null;
    }

    /**
     * Stores the channel's trial record, replacing the earlier one of that channel.
     */
    public static void putTryChannelInfo(TryChannelBean tryChannelBean) {
        if (tryChannelBean == null) {
            return;
        }
        List<TryChannelBean> list = getTryChannelList();
        // Walking backwards keeps indexes not yet visited unchanged when an entry is removed, and
        // every duplicate of the channel is dropped.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(list.get(i).getChannelId(), tryChannelBean.getChannelId())) {
                list.remove(i);
            }
        }
        list.add(tryChannelBean);
        // The whole list is written back as JSON, replacing the stored value.
        CommonSpUtil.putString(CommonSpUtil.SpKey.CHANNEL_TRY_TIME_INFO, FastJsonUtil.getInstance().toJson(list));
    }
}
