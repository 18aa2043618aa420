/*
 * Accumulates preview durations per id in memory. When FunctionConfig.IS_PREVIEW_BY_DAY is set, it
 * also mirrors the map as JSON in LiveRequests preferences so the totals survive restarts.
 * checkDayChange compares the current UTC+8 day with the day of its previous call, empties the map
 * when the two differ, and then returns the stored total for an id.
 */
package live.util;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.nornezo.iptv.Common.FunctionConfig;

import java.util.HashMap;
import java.util.Map;

import live.api.LiveRequests;

public class PreviewTimeTracker {
	
	private static final String PREVIEW_TIME_PREF_KEY = "preview_time";
	
	public static PreviewTimeTracker instance;
	
	/**
	 * Totals keyed by id; on construction it is replaced by the stored map when one can be parsed.
	 */
	public Map<String, Long> previewTimes = new HashMap<>();
	/**
	 * Shifted timestamp from the previous checkDayChange call. It starts at 0, so the first call
	 * falls on a different day and clears any totals loaded from preferences.
	 */
	public long lastTime = 0L;
	
	public static synchronized PreviewTimeTracker getInstance() {
		if (instance == null) {
			instance = new PreviewTimeTracker();
		}
		return instance;
	}
	
	@SuppressWarnings("WeakerAccess")
	public PreviewTimeTracker() {
		if (FunctionConfig.IS_PREVIEW_BY_DAY) {
			String storedPreviewTime = LiveRequests.getPreference(PREVIEW_TIME_PREF_KEY);
			if (!TextUtils.isEmpty(storedPreviewTime)) {
				try {
					previewTimes = JSON.parseObject(storedPreviewTime, new LongMapTypeReference());
				} catch (Exception e) {
					SdkLog.logError("读取previewTime 失败！");
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 记录预览时间
	 */
	public void recordPreviewTime(String id, long time) {
		if (TextUtils.isEmpty(id)) {
			SdkLog.logInfo("PreViewUtils，id 为空，不记录");
			return;
		}
		
		if (time <= 0L) {
			SdkLog.logInfo("PreViewUtils，time 为0，不记录");
			return;
		}
		
		// Adds to the existing total; for example, recording 30 and then 45 for the same id stores
		// 75.
		long existTime = 0L;
		if (previewTimes.containsKey(id)) {
			existTime = previewTimes.get(id);
		}
		
		previewTimes.put(id, existTime + time);
		
		if (FunctionConfig.IS_PREVIEW_BY_DAY) {
			// The whole map is rewritten to preferences on every recorded addition.
			LiveRequests.putPreference(PREVIEW_TIME_PREF_KEY, JSON.toJSONString(previewTimes));
		}
	}
	
	/**
	 * 每次有时间需要上传，需要检测是否跨天清空
	 */
	public long checkDayChange(String id) {
		
		// 东八区时间
		long currectTime = System.currentTimeMillis() + 8 * 3600 * 1000L;
		// Integer division by the length of a day gives a day number. For example, shifted times 1
		// hour and 23 hours into the same day share a number, while crossing midnight in UTC+8
		// changes it.
		if ((currectTime / (24 * 3600 * 1000L)) != ((lastTime / (24 * 3600 * 1000L)))) {
			SdkLog.logInfo("跨天清空，currectTime = " + currectTime);
			previewTimes.clear();
			if (FunctionConfig.IS_PREVIEW_BY_DAY) {
				LiveRequests.putPreference(PREVIEW_TIME_PREF_KEY, "");
			}
		} else {
			SdkLog.logInfo("noclear，currectTime = " + currectTime);
		}
		
		lastTime = currectTime;
		
		// Returns 0 for an empty id or an unknown id, which includes every id right after a clear.
		if (!TextUtils.isEmpty(id) && previewTimes.containsKey(id)) {
			return previewTimes.get(id);
		}
		return 0L;
	}
}
