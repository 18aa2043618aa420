/*
 * Chooses the area-specific live request object for the current area, testing the LiveCpUtil area
 * predicates in a fixed order and falling back to HuNanLiveRequest when none match. Before
 * choosing, it compares the area saved at the last exit with the current area code. When the two
 * differ, it wipes every table in the app database and blanks the saved last-played channel,
 * because each area's database differs.
 */
package com.dalsaria.standard.live.livemanager;

import android.content.Context;
import android.text.TextUtils;

import com.dalsaria.standard.live.DalsaRiaLive;
import com.dalsaria.standard.live.livemanager.area.chongqing.ChongQingLiveRequest;
import com.dalsaria.standard.live.livemanager.area.hebei.HeBeiLiveRequest;
import com.dalsaria.standard.live.livemanager.area.henan.HeNanLiveRequest;
import com.dalsaria.standard.live.livemanager.area.huashu.WaSuLiveRequest;
import com.dalsaria.standard.live.livemanager.area.hubei.HuBeiLiveRequest;
import com.dalsaria.standard.live.livemanager.area.hunan.HuNanLiveRequest;
import com.dalsaria.standard.live.livemanager.area.sichuan.SichuanLiveRequest;
import com.dalsaria.standard.live.livemanager.base.BaseLiveCallBack;
import com.dalsaria.standard.live.util.CommonSpUtil;
import com.dalsaria.standard.live.util.LiveCpUtil;
import com.dalsaria.xlog.XLog;

public class BuildLiveRequestManager {

    private static final String TAG = BuildLiveRequestManager.class.getSimpleName();

    public static BaseLiveCallBack buildLiveRequestObject(Context context) {
        // This default is returned as-is when no area predicate matches.
        BaseLiveCallBack baseLiveCallBack = new HuNanLiveRequest();
        // 清除其他地区数据库
        clearLiveAreaData();

        // The first predicate that returns true wins, so the order of these checks decides the
        // result if more than one could match.
        if (LiveCpUtil.isHeBei()) {
            // 河北
            baseLiveCallBack = new HeBeiLiveRequest(context);
        } else if (LiveCpUtil.isHuNan()) {
            // 湖南
            baseLiveCallBack = new HuNanLiveRequest();
        } else if (LiveCpUtil.isChongQing()) {
            // 重庆
            baseLiveCallBack = new ChongQingLiveRequest(context);
        } else if (LiveCpUtil.isHeNan()) {
            // 河南
            baseLiveCallBack = new HeNanLiveRequest(context);
        } else if (LiveCpUtil.isHuBei()) {
            // 湖北
            baseLiveCallBack = new HuBeiLiveRequest(context);
        } else if (LiveCpUtil.isSichuan()) {
            // 四川电信
            baseLiveCallBack = new SichuanLiveRequest(context);
        } else if (LiveCpUtil.isWaSu()) {
            // 华数
            baseLiveCallBack = new WaSuLiveRequest(context);
        }
        return baseLiveCallBack;
    }

    /**
     * 每个地区数据库都不一样需要单独处理
     */
    private static void clearLiveAreaData() {
        String lastExitAreaCp = CommonSpUtil.getString(CommonSpUtil.SpKey.LAST_EXIT_AREA_CP, "");
        // An empty saved value, such as when nothing has been stored yet, skips clearing; only a
        // non-empty code that differs from the current one triggers it. Example: saved A, current
        // B clears the data; saved empty or saved B does nothing.
        if (!TextUtils.isEmpty(lastExitAreaCp)
                && !lastExitAreaCp.equals(LiveCpUtil.getAreaCp())) {
            DalsaRiaLive.getInstance().getAppDatabase().clearAllTables();
            XLog.i(TAG, "clearLiveAreaData");
            // The saved last-played channel refers to the previous area's data, so it is blanked
            // along with the tables.
            CommonSpUtil.putString(CommonSpUtil.SpKey.LAST_PLAY_CHANNEL_INFO, "");
        }
    }
}
