/*
 * Decides whether to show in-video ads for the current video and starts or stops the VdySdk ad
 * layer. getADByUrl checks a settings switch and fetches a JSON switch list asynchronously through
 * YingPuRequestParse. If any list entry has YP true, initVdy lays the SDK over the video view's
 * parent and registers a YingPuObserver with the media control. The single shared instance keeps
 * the pending request, the SDK and the observer in fields, and both close methods read and clear
 * them.
 */
package com.nornezo.ad.yingpu;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.media.IMediaControl;
import com.setting.WSetting;
import com.videoyi.sdk.VdySdk;
import com.nornezo.ad.vast.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public final class YingPuADQuery {
	VdySdk vdy;
	YingPuObserver observer;
	YingPuRequestParse parse;
	/**
	 * volatile lets the double-checked locking in getInstance see a fully built instance without
	 * taking the lock on every call.
	 */
	private static volatile YingPuADQuery instance = null;

	public static YingPuADQuery getInstance() {
		if (instance == null) {
			synchronized (YingPuADQuery.class) {
				if (null == instance) {
					instance = new YingPuADQuery();
				}
			}
		}

		return instance;
	}
	
	/**
	 * 查询广告开关，开启时初始化广告；tvid长度不到9位则跳过
	 * 
	 * @param tvid
	 *            :当前播放视频的media id
	 * @param cpid
	 * @param columnid
	 *            :拼接在查询地址之后
	 * @param mid
	 *            :设备id
	 * @param episode
	 *            ：视频集数
	 * @param mediaControl
	 *            ：媒体播放器，提供播放器SURFACEVIEW以及添加播放状态监听
	 * @param activity
	 * @throws IllegalArgumentException
	 */
	public void getADByUrl(String tvid, String cpid, String columnid,
			String mid, String episode, final IMediaControl mediaControl,
			final Activity activity) throws IllegalArgumentException {

		// 查询app开关
		if (!WSetting.getBoolean("ad.yingpu.open")){
			// With the switch off nothing is requested and no exception is thrown.
			return;
		}

		String url = WSetting.getString("ad.yingpu.checkurl");
		if (TextUtils.isEmpty(url)) {
			// A null or empty check URL fails before any request is sent.
			throw new IllegalArgumentException("url is not legal");
		}

		// columnid is appended as-is with no separator, so a base ending in "cid=" and columnid
		// "12" gives "...cid=12".
		url = url + columnid;
		LogUtil.d("YingPuObserver","getADByUrl url="+url);
		// Each callback clears parse, so a later close does not cancel a request that has already
		// ended.
		parse = new YingPuRequestParse(new YingPuParseListen() {
			@Override
			public void onComplete(JSONObject result) {
				parse = null;
				if (result != null) {
					int code = result.optInt("code");
					LogUtil.d("YingPuObserver","getADByUrlcode="+code);
					// Only code 200 is accepted, and the first entry with YP true initialises the
					// SDK and returns, so one response initialises it at most once.
					if ((code == 200)) {// 状态
						JSONArray data = result.optJSONArray("data");
						if(data != null){
							for(int i = 0; i < data.length(); i++){
								JSONObject obj = data.optJSONObject(i);
								if(obj != null){
									boolean ypshow = obj.optBoolean("YP");
									LogUtil.d("YingPuObserver","getADByUrlypshow="+ypshow);
									if(ypshow){
										initVdy(tvid, cpid, columnid, mid,
												episode, mediaControl, activity);
										return;
									}
								}
							}
						}
					}
				}
			}

			@Override
			public void onFaile() {
				parse = null;
				LogUtil.d("YingPuObserver", "onFaile() =");
			}

			@Override
			public void onCancle() {
				parse = null;
				LogUtil.d("YingPuObserver", "onFaile111() =");
			}

		});

		// The request is asynchronous, so this returns before any callback runs.
		parse.parse(url);

	}

	/**
	 * 初始化vdy 参数设置 sethttp
	 */
	private void initVdy(String tvid, String cpid, String columnid,
			String mid, String episode, IMediaControl mediaControl,
			Activity activity) {
		// tvid needs at least 9 characters because its first 9 go to setParams. For example,
		// "1234567890" gives "123456789".
		if (tvid != null && tvid.length() >= 9 && mediaControl != null
				&& mediaControl.getVideoView() != null) {
			vdy = VdySdk.getInstance();
			// The measured size at this moment is used; later width changes reach the SDK through
			// the observer's layout listener.
			vdy.initLayout(activity, (ViewGroup)mediaControl.getVideoView().getParent(),
					mediaControl.getVideoView().getMeasuredWidth(),
					mediaControl.getVideoView().getMeasuredHeight());
			
			
			vdy.setParams(tvid, columnid, tvid.substring(0, 9));
            vdy.sethttp(mid, cpid);
			// The observer's constructor may start the position timer at once if the player is
			// already playing.
			observer = new YingPuObserver(vdy, mediaControl, activity);
			mediaControl.addObserver(observer);
		}
	}

	/**
	 * 停止广告
	 */
	public void closeInternalAD() {
		// A pending switch request is cancelled; the rest is done only if the SDK is active. The
		// observer is left for its own caller to release.
		if (parse != null) {
			parse.destroyParse();
		}
		if (vdy != null) {
			vdy.closeCurrentAd();
			vdy = null;
			observer = null;
		}
	}

	/**
	 * Returns true only when FLAG_DEBUGGABLE is set; any exception, such as a null context, yields
	 * false.
	 */
	public static boolean isApkDebugable(Context context) {
		try {
			ApplicationInfo info = context.getApplicationInfo();
			return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		} catch (Exception e) {

		}
		return false;
	}

	/**
	 * 关闭视频广告
	 */
	public void closeYingpuAd() {
		// 查询app开关
		if (!WSetting.getBoolean("ad.yingpu.open"))
			return;
		
		if (parse != null) {
			parse.destroyParse();
		}
		if (vdy != null ) {
			// The observer is closed first so its timer and layout listener stop calling the SDK
			// before the ad is closed.
			if(observer != null) {
				observer.closeObserver();
				observer = null;
			}
			
			vdy.closeCurrentAd();
			vdy = null;

		}
	}

}
