/*
 * Keeps live-playback state in one lazily created, process-wide instance: program lists keyed by
 * channel id, plus the current ws id, play bean, EPG flag and switch detail bean. getInstance uses
 * double-checked locking on a volatile field. clearLiveData drops the map and the static
 * reference, so the next getInstance call builds a fresh object.
 */
package com.dalsaria.standard.live.instance;

import com.dalsaria.standard.live.db.table.ChannelDetailBean;
import com.dalsaria.standard.live.livemanager.bean.CommonChannelPlayBean;
import com.dalsaria.standard.live.livemanager.bean.CommonChannelProgramBean;

import java.util.HashMap;
import java.util.List;

public class LiveDataInstance {

    /**
     * Volatile so a thread on the lock-free path of getInstance sees a fully constructed object,
     * not one that is half-built.
     */
    private static volatile LiveDataInstance instance;

    private HashMap<String, List<CommonChannelProgramBean>> programBeanListMap = new HashMap<>();

    private String wsId;
    private CommonChannelPlayBean commonChannelPlayBean;
    private boolean isPassApiGetEpgInfo;
    private ChannelDetailBean switchDetailBean;

    public static LiveDataInstance getInstance() {
        // Reads the volatile field once into a local so the common case, where the instance
        // already exists, needs no lock.
        LiveDataInstance result = instance;
        if (result == null) {
            synchronized (LiveDataInstance.class) {
                // Checks again under the lock because another thread may have created the instance
                // after the first check.
                result = instance;
                if (result == null) {
                    result = new LiveDataInstance();
                    instance = result;
                }
            }
        }

        return result;
    }

    /**
     * 根据channlId获取节目单
     *
     * @param channelId 频道ID
     * @return 一个频道的多个节目单
     */
    public List<CommonChannelProgramBean> getProgramListByChannelId(String channelId) {

        // After clearLiveData the map is null, so this returns null instead of throwing; an
        // unknown channel id also gives null.
        if (programBeanListMap != null) {
            return programBeanListMap.get(channelId);
        }

        return null;

    }

    /**
     * 设置节目单数据
     */
    public void setLiveDataChannelProgramBean(String channelId, List<CommonChannelProgramBean> programListByChannelId) {

        // Calling again with the same channel id replaces the earlier list.
        programBeanListMap.put(channelId, programListByChannelId);
    }

    public ChannelDetailBean getSwitchDetailBean() {
        return switchDetailBean;
    }

    public void setSwitchDetailBean(ChannelDetailBean switchDetailBean) {
        this.switchDetailBean = switchDetailBean;
    }

    public String getWsId() {
        return wsId;
    }

    public void setWsId(String wsId) {
        this.wsId = wsId;
    }

    public CommonChannelPlayBean getCommonChannelPlayBean() {
        return commonChannelPlayBean;
    }

    public void setCommonChannelPlayBean(CommonChannelPlayBean commonChannelPlayBean) {
        this.commonChannelPlayBean = commonChannelPlayBean;
    }

    public boolean isPassApiGetEpgInfo() {
        return isPassApiGetEpgInfo;
    }

    public void setPassApiGetEpgInfo(boolean passApiGetEpgInfo) {
        isPassApiGetEpgInfo = passApiGetEpgInfo;
    }

    /**
     * 销毁释放
     */
    public void clearLiveData() {

        programBeanListMap = null;
        wsId = null;
        // With the static reference cleared, the next getInstance creates a new object with an
        // empty map and default flags.
        instance = null;
        commonChannelPlayBean = null;
    }

}
