/*
 * Overlays timed image ads on a video view. initLayout puts a full-size RelativeLayout over the
 * caller's ViewGroup and works out scale ratios. initData fetches a strategy list and gives each
 * entry a start time; getImgUrl then resolves each entry through a VAST request into an image URL,
 * a display length and tracking events. Messages sent to MovieHandler carry the playback position
 * in milliseconds as Message.what, and each one adds or removes ad views. setAdvisible,
 * switchScreen and closeCurrentAd let the caller hide, rescale or tear down the overlay.
 */
package com.nornezo.ad.layer;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.nornezo.ad.vast.model.CreativeModel;
import com.nornezo.ad.vast.model.MediaFileModel;
import com.nornezo.ad.vast.model.VASTModel;
import com.nornezo.ad.vast.util.AdUrlBuildType;
import com.nornezo.ad.vast.util.LogUtil;
import com.nornezo.ad.vast.util.MD5;
import com.nornezo.ad.vast.util.OkADUtil;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class LayerAdSdk {
	public static final String TAG = "LayerAdSdk";
	private Context context;
	private ViewGroup mVg;
	private int width;//系统宽度
	private int height;
	private LayerAdRelativeLayout mRe;
	private int screenWidth;//手机宽度
	private int screenHeight;
	private boolean isshowAd = true;//控制显示 true 显示 false 关闭
	/**
	 * All type0/type1 sizes are dp values, converted by dip2px and then multiplied by h_ratio or
	 * w_ratio; type 0 is a full-width strip near the bottom and other types a box at the bottom
	 * right.
	 */
	private  static int type0hight=145;//下角标广告 高
	private  static int type0Vmargin=115;
	private  static int type0Hmargin=20;
	private  static int type1hight=260;//悬浮图片 高
	private  static int type1width=380;
	private  static int type1Vmagin=105;
	private  static int type1Hmagin=30;
	/**
	 * Each ratio is video size over screen size, e.g. width 960 on a 1920 screen gives 0.5,
	 * halving every horizontal dp size and margin.
	 */
	private float w_ratio;//宽度适配比例
	private float h_ratio;//高度适配比例
	/**
	 * Null until the first successful strategy response; later responses clear and refill the same
	 * list, and closeCurrentAd sets it back to null.
	 */
	private ArrayList<LayerAdDataBean> list = null;
	private int duration = 0;//视频时长
	private String ccid;
	private String cid;
	private ILayerAdStateInterface adStateInterface;
	private long finshLoad;
	/**
	 * Keyed by identity, so each bean instance keeps its own image load time in ms; 0 while the
	 * image is still loading, and it pushes the removal point later by that load time.
	 */
	private final Map<LayerAdDataBean, Integer> loadDiffs = new IdentityHashMap<LayerAdDataBean, Integer>();

	public void setAdStateInterface(ILayerAdStateInterface adStateInterface) {
		this.adStateInterface = adStateInterface;
	}

	/**
	 * 初始化布局
	 *
	 * @param context
	 * @param mVg     video布局
	 * @param width   系统width
	 * @param height  系统height
	 */

	public void initLayout(Context context, ViewGroup mVg, int width, int height) {
		// Must run before the other methods: it sets the context, the overlay layout and the
		// screen size that the ratio maths divides by.
		this.context = context;
		this.mVg = mVg;
		mRe = new LayerAdRelativeLayout(this.context);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mVg.addView(mRe, lp);
		this.width = width;
		this.height = height;
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		LogUtil.e(TAG, "getScreenWidth=" + screenWidth);
		// Falls back to 1280x720 when the display reports no width, so the ratio division never
		// uses zero.
		if (screenWidth == 0) {
			screenWidth = 1280;
			screenHeight = 720;
		}
		w_ratio = (float) this.width / screenWidth;
		h_ratio = (float) this.height / screenHeight;
		LogUtil.d(TAG, "初始化成功 w_ratio=" + w_ratio);
		LogUtil.d(TAG, "初始化成功 h_ratio=" + h_ratio);

	}

	/**
	 * 初始化data
	 *
	 * @param ccid     清单ID
	 * @param cid      内容单元ID
	 * @param st       修改方式
	 * @param duration 视频播放时长，单位为毫秒
	 */

	public void initData(String ccid, String cid, String st, int duration) {
		this.ccid = ccid;
		this.cid = cid;
		this.duration = duration;
		// The request runs only when this URL is non-empty; otherwise no list is built and no ad
		// ever shows.
		String url = LayerAdModule.getInstance().getUrl(ccid, cid, st, duration);
		LogUtil.d(TAG, "initData url =" + url);
		LayerAdRequest layerAdRequest = new LayerAdRequest(new ILayerAdRequestInterface() {
			@Override
			public void onComplete(JSONObject json) {
				if (json != null) {
					int code = json.optInt("code");
					Log.d(TAG, "initData code =" + code);
					if (code == 0) {
						JSONArray strategy = json.optJSONArray("strategy");
						String st = json.optString("st");
						LogUtil.d(TAG, "st=" + st);
						LogUtil.d(TAG, "duration=" + LayerAdSdk.this.duration);
						if (list == null) {
							list = new ArrayList<LayerAdDataBean>();
						} else {
							list.clear();
						}
						if (strategy != null) {
							for (int i = 0; i < strategy.length(); i++) {
								LayerAdDataBean dataBean = new LayerAdDataBean();
								JSONObject strategyItem = strategy.optJSONObject(i);
								dataBean.pos = strategyItem.optString("pos");
								dataBean.product_ad_type = strategyItem.optInt("type");
								// With st "fixed", "point" is a fraction of the video length, e.g.
								// duration 600000 and point "1/4" give start 150000; a point
								// without "/" leaves start_time unset.
								if ("fixed".equalsIgnoreCase(st)) {
									String point = strategyItem.optString("point");
									String[] pointParts = point.split("/");
									if (pointParts == null || pointParts.length <= 1) {
										LogUtil.d(TAG, "ret<1");
									} else {
										LogUtil.d(TAG, "Integer.parseInt(ret[0])=" + Integer.parseInt(pointParts[0]));
										LogUtil.d(TAG, "Integer.parseInt(ret[1])=" + Integer.parseInt(pointParts[1]));
										int begin = (LayerAdSdk.this.duration * Integer.parseInt(pointParts[0])) / Integer.parseInt(pointParts[1]);
										dataBean.start_time = begin;
									}
								} else {
									// Any other st reads an absolute HH:MM:SS.mmm offset, and
									// unparseable text gives 0.
									String start = strategyItem.optString("timeOffset");
									dataBean.start_time = HHMMSSToMillis(start);
								}
								list.add(dataBean);
								LogUtil.d(TAG, "dataBean.start_time=" + dataBean.start_time);
							}
							// Image URLs are resolved only after the full list is built, because
							// getImgUrl checks the entry still sits at its index.
							handAdImageUrl();
						}
					} else {
						LogUtil.d(TAG, "else code =" + code);
					}

				}
			}

			@Override
			public void onFaile() {
				LogUtil.d(TAG, "initData fail");
			}

			@Override
			public void onCancle() {

			}
		});
		if (!TextUtils.isEmpty(url)) {
			layerAdRequest.parse(url);
		}

	}

	/**
	 * Caches both source and transformed images on disk, so a preloaded image can be reused when
	 * the ad is shown.
	 */
	private static final RequestOptions optionsAll = new RequestOptions()
			.diskCacheStrategy(DiskCacheStrategy.ALL);

	/**
	 * Runs on the main thread, where views may be changed; msg.what is the playback position in ms
	 * and each message checks every entry in order.
	 */
	public Handler MovieHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			if (isshowAd && list != null) {
				int i = 0;
				while (i < list.size()) {

					try {
						final int begin = list.get(i).start_time;
						int time = list.get(i).time;
						Integer loadDiff = loadDiffs.get(list.get(i));
						int entryDiff = loadDiff == null ? 0 : loadDiff;
						// The show window is 500 ms, e.g. begin 150000 shows at 150200 but not at
						// 150600, so positions must arrive at least every 500 ms or an ad can be
						// skipped.
						if (msg.what >= begin && msg.what <= begin + 500 && !list.get(i).isshow) {//展示广告
							final LayerAdDataBean adBean = list.get(i);
							// Entries whose VAST lookup has not filled corner_img yet are skipped
							// but stay eligible for the rest of their window.
							if (adBean != null && !TextUtils.isEmpty(adBean.corner_img)) {
								final int adType = adBean.product_ad_type;
								// Set before the image loads so later messages in the same window
								// do not add a second view.
								adBean.isshow = true;
								final ImageView view = new ImageView(LayerAdSdk.this.context);
								adBean.view = view;
								RelativeLayout.LayoutParams lp;
								// Type 0 fills the width between its side margins; any other type
								// gets a fixed box scaled from type1width by type1hight.
								if (adType == 0) {
									lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (DisplayUtil.dip2px(context, type0hight) * h_ratio));
									lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);  //下对齐父控件
									lp.bottomMargin = (int) (DisplayUtil.dip2px(context, type0Vmargin) * h_ratio);
									lp.leftMargin = (int) (DisplayUtil.dip2px(context, type0Hmargin) * w_ratio);
									lp.rightMargin = (int) (DisplayUtil.dip2px(context, type0Hmargin) * w_ratio);
								} else {
									view.setScaleType(ImageView.ScaleType.FIT_END);
									lp = new RelativeLayout.LayoutParams((int) (DisplayUtil.dip2px(context, type1width) * w_ratio), (int) (DisplayUtil.dip2px(context, type1hight) * h_ratio));
									lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);  //右对齐父控件
									lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);  //下对齐父控件
									lp.rightMargin = (int) (DisplayUtil.dip2px(context, type1Hmagin) * w_ratio);
									lp.bottomMargin = (int) (DisplayUtil.dip2px(context, type1Vmagin) * h_ratio);
								}
								lp.addRule(RelativeLayout.CENTER_IN_PARENT);
								mRe.addView(adBean.view, lp);

								final long loadStart = System.currentTimeMillis();
								// The 0 placeholder makes removal use only the plain display time
								// while loading is still in progress.
								loadDiffs.put(adBean, 0);

								Glide.with(view)
										.load(adBean.corner_img)
										.apply(optionsAll)
										.listener(new RequestListener<Drawable>() {
											@Override
											public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
												if (adStateInterface != null) adStateInterface.onError();
												return false;
											}

											@Override
											public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
												finshLoad = System.currentTimeMillis();
												// Load delay, e.g. started 150000 and ready 150300
												// gives 300, which extends removal by 300 ms.
												int diff = (int) (finshLoad - loadStart);
												loadDiffs.put(adBean, diff);
												LogUtil.d(TAG, "广告show diff=" + diff);
												// Fade-in, onStart and the "start" tracking calls
												// all wait for a successful load; returning false
												// lets Glide still set the drawable into the view.
												startAnimation(adBean);
												if (adStateInterface != null) adStateInterface.onStart();

												if (adBean != null && adBean.trackingEvents != null) {
													List<String> events = adBean.trackingEvents.get("start");
													LayerAdModule.getInstance().getStatics().sendRequests(events);
												}
												return false;
											}
										})
										.into(view);
							}
						} else if (list.get(i).isshow && (msg.what >= begin + time + entryDiff || msg.what <= begin - 1000)) {
							// Removal happens once position reaches begin + time + load delay,
							// e.g. 150000 + 10000 + 300 = 160300, or drops more than 1000 ms below
							// begin after a seek back.
							LayerAdDataBean layerDb = list.get(i);
							if (layerDb.view != null && mRe != null) {
								mRe.removeView(layerDb.view);
								layerDb.view = null;
								LogUtil.e(TAG, "移除广告");
								loadDiffs.remove(layerDb);
								// onStop fires only when a view was actually removed.
								if (adStateInterface != null) adStateInterface.onStop();
							}
							// Clearing isshow lets the entry show again if playback returns to its
							// window.
							layerDb.isshow = false;
						}
						i++;
					} catch (Exception e) {

					}

				}
			}
		}


	};

	/**
	 * 显示效果
	 *
	 * @param bean
	 */

	public void startAnimation(LayerAdDataBean bean) {

		if (bean != null) {
			if (bean.view != null) {
				// Fades from 0.3 to full opacity over 500 ms.
				ObjectAnimator anim = ObjectAnimator.ofFloat(bean.view, "alpha", 0.3f, 1f);
				anim.setDuration(500);
				anim.start();
			}

		}
	}


	/**
	 * 设置当前广告的显示和关闭，供SDK使用者调用
	 *
	 * @param visible     true 显示 false 关闭
	 */
	public void setAdvisible(boolean visible) {

		// Turning ads back on adds no view by itself; entries reappear on the next position
		// message that falls in their window.
		if (visible == true) {
			isshowAd = true;
			LogUtil.e(TAG, "广告开启了");
		} else {
			isshowAd = false;
			// Unlike closeCurrentAd, this keeps the list and the handler, so ads can resume later.
			closeCurrentAdIntel();
			LogUtil.e(TAG, "广告关闭了");
		}
	}

	private void closeCurrentAdIntel() {
		if (mRe != null && list != null) {
			mRe.removeAllViews();
			for (int i = 0; i < list.size(); i++) {
				LayerAdDataBean dataBean = list.get(i);
				if (dataBean.isshow) {
					dataBean.isshow = false;
					dataBean.view = null;
				}
			}
		}
	}

	/**
	 * 关闭当前广告，供SDK使用者调用
	 */
	public void closeCurrentAd() {
		// MovieHandler is null afterwards, so callers must check it before posting positions.
		if (MovieHandler != null) {
			MovieHandler.removeCallbacksAndMessages(null);
			MovieHandler = null;
		}
		// The views are cleared and the list is dropped only when the layout, the list and the
		// parent all exist.
		if (mRe != null && list != null && mVg != null) {
			mRe.removeAllViews();
			mRe = null;
			for (int i = 0; i < list.size(); i++) {
				LayerAdDataBean dataBean = list.get(i);
				if (dataBean.isshow) {
					dataBean.isshow = false;
					dataBean.view = null;
				}
			}
			list.clear();
			list = null;
		}
	}

	/**
	 * 屏风变化，SDK使用者调用
	 */
	public void switchScreen(int width, int height) {
		// screenWidth and screenHeight come from initLayout, so this must follow it.
		this.width = width;
		this.height = height;
		// E.g. a switch to 1920x1080 on a 1920x1080 screen gives ratios of 1.0.
		w_ratio = (float) width / screenWidth;
		h_ratio = (float) height / screenHeight;
		// Only views already showing are resized; new views pick up the ratios when they are
		// created.
		switchAd();
		LogUtil.e(TAG, "屏幕切换w_ratio=" + w_ratio);

	}

	/**
	 * 屏幕切换
	 */
	public void switchAd() {

		// Recomputes size and margins of each visible view from the current ratios, keeping the
		// existing layout rules when params exist.
		if (mRe != null && list != null) {
			for (int i = 0; i < list.size(); i++) {
				LayerAdDataBean dataBean = list.get(i);
				if (dataBean.isshow) {
					if (dataBean.view == null) {
						continue;
					}
					if (dataBean.product_ad_type == 1) {
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) dataBean.view.getLayoutParams();
						// A view without params gets rules matching the ones the handler would
						// have set.
						if (lp == null) {
							LogUtil.d(TAG, "屏幕切换lp==null");
							lp = new RelativeLayout.LayoutParams((int) (DisplayUtil.dip2px(context, type1width) * w_ratio), (int) (DisplayUtil.dip2px(context, type1hight) * h_ratio));
							lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);  //右对齐父控件
							lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);  //下对齐父控件
							lp.addRule(RelativeLayout.CENTER_IN_PARENT);
						} else {
							LogUtil.d(TAG, "屏幕切换lp!=null");
						}
						lp.width = (int) (DisplayUtil.dip2px(context, type1width) * w_ratio);
						lp.height = (int) (DisplayUtil.dip2px(context, type1hight) * h_ratio);
						lp.rightMargin = (int) (DisplayUtil.dip2px(context, type1Hmagin) * w_ratio);
						lp.bottomMargin = (int) (DisplayUtil.dip2px(context, type1Vmagin) * h_ratio);
						dataBean.view.setLayoutParams(lp);
					} else {
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) dataBean.view.getLayoutParams();
						if (lp == null) {
							lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (DisplayUtil.dip2px(context, type0hight) * h_ratio));
							lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);  //下对齐父控件
							lp.addRule(RelativeLayout.CENTER_IN_PARENT);
						}
						lp.height = (int) (DisplayUtil.dip2px(context, type0hight) * h_ratio);
						lp.bottomMargin = (int) (DisplayUtil.dip2px(context, type0Vmargin) * h_ratio);
						lp.leftMargin = (int) (DisplayUtil.dip2px(context, type0Hmargin) * w_ratio);
						lp.rightMargin = (int) (DisplayUtil.dip2px(context, type0Hmargin) * w_ratio);
						dataBean.view.setLayoutParams(lp);
					}
				}


			}
		}

	}

	private void handAdImageUrl() {
		// Does nothing if initLayout has not set a context or the strategy gave no entries.
		if (context == null || list == null || list.size() <= 0) return;
		for (int i = 0; i < list.size(); i++) {
			LayerAdDataBean dataBean = list.get(i);
			getImgUrl(i,dataBean);
		}
	}

	/**
	 * Asks the VAST server for one creative (maxc 1) for this entry's position and copies its
	 * first media file into the entry.
	 */
	private void getImgUrl(final int index, final LayerAdDataBean dataBean) {
		if (TextUtils.isEmpty(AdUrlBuildType.VAST_SERVER)) return;
		Uri.Builder builder = Uri.parse(AdUrlBuildType.VAST_SERVER).buildUpon();
		builder.appendQueryParameter("pos", dataBean.pos);
		builder.appendQueryParameter("maxc", "1");
		// If the tvid is longer than 9 characters, muid is the MD5 of its upper-cased text after
		// the first 9; otherwise the statistics UID is used.
		if (LayerAdModule.getInstance().getTvid() != null && LayerAdModule.getInstance().getTvid().length() > 9) {
			builder.appendQueryParameter("muid", MD5.hash32(LayerAdModule.getInstance().getTvid().substring(9).toUpperCase()));
		} else {
			builder.appendQueryParameter("muid", LayerAdModule.getInstance().getStatics().getUID());
		}
		builder.appendQueryParameter("brand", LayerAdModule.getInstance().getTvid());
		if (!TextUtils.isEmpty(ccid))
			builder.appendQueryParameter("ccid", ccid);
		if (!TextUtils.isEmpty(cid))
			builder.appendQueryParameter("cid", cid);
		// Sent in whole seconds, e.g. 600000 ms gives "600".
		builder.appendQueryParameter("vd", duration / 1000 + "");
		builder.appendQueryParameter("os", "Android");
		String url = builder.toString();
		LogUtil.d(TAG, "getImgUrl url=" + url);
		OkADUtil.getInstance().asynAdGetXmlData(url, new OkADUtil.StreamResult() {
			@Override
			public void onResponseSuccess(VASTModel vastModel) {
				LogUtil.d(TAG, "onResponseSuccess");
				// Results that arrive after the list was cleared or dropped are discarded.
				if (LayerAdSdk.this.list == null || LayerAdSdk.this.list.size() <= 0 )
					return;
				if (vastModel == null) {
					return;
				}
				CreativeModel creative =
						vastModel.findNextCreative();
				// Only the first media file is used, and it must have a URI.
				if (creative == null || creative.mediaFiles == null || creative.mediaFiles.size() == 0 || creative.mediaFiles.get(0).uri == null) {
					LogUtil.d(TAG, "onResponseSuccess result is null");
					return;
				}
				try {
					MediaFileModel result = creative.mediaFiles.get(0);
					String type = result.type;
					String mediaUrl = result.uri;
					// The media type is looked up in the module's table and may be null if the
					// type is not listed there.
					String realType = LayerAdModule.getInstance().getMediaTypes().get(type);

					// The list may have been cleared or replaced while the request ran, so the
					// index is checked again. The write is made only if that index still holds
					// the entry the request was made for.
					if(index<LayerAdSdk.this.list.size() && LayerAdSdk.this.list.get(index) == dataBean){
						LayerAdDataBean dataBean = LayerAdSdk.this.list.get(index);
						if (dataBean == null) return;
						dataBean.product_show_type = realType;
						dataBean.corner_img = mediaUrl;
						// Creative durations are accepted only from 5000 to 20000 ms; anything
						// else leaves the entry's time as it was.
						if (creative.duration >= 5000 && creative.duration <= 20000) {
							dataBean.time = creative.duration;
						}
						dataBean.trackingEvents = creative.trackingEvents;
						LogUtil.d(TAG, "onResponseSuccess type=" + realType);
						LogUtil.d(TAG, "onResponseSuccess mediaUrl=" + mediaUrl);
						LogUtil.d(TAG, "onResponseSuccess dataBean.time=" + dataBean.time);
						
						// Preloading fills Glide's cache so the overlay can appear with less load
						// delay when its window comes.
						Glide.with(context).load(dataBean.corner_img).preload();
					}
					
				} catch (Exception e) {

				}
			}

			@Override
			public void onResponseFailed() {
				Log.d(TAG, "onResponseFailed");
			}
		});
	}

	
	/**
     * HH:MM:SS.MMM to milliseconds.
     *
     * @param time the time of HH:MM:SS.MMM format,can be null
     * @return milliseconds
     */
    public static int HHMMSSToMillis(String time){
    	// Null, or text with no H:M:S match, gives 0.
    	if (time == null) return 0;
    	// find() looks for the first match anywhere in the text, so characters before or after the
    	// H:M:S part are ignored.
    	Matcher matcher = Pattern.compile("(\\d{1,2})\\:(\\d{1,2})\\:(\\d{1,2})(?:\\.(\\d{1,3}))?").matcher(time.trim());
    	if(!matcher.find()) return 0;
    	int hh = Integer.parseInt(matcher.group(1));
    	int mm = Integer.parseInt(matcher.group(2));
    	int ss = Integer.parseInt(matcher.group(3));
    	int MMM = 0;
    	// The fraction digits are scaled to milliseconds: "01:02:03.5" gives 3723000 + 500 =
    	// 3723500.
    	if(matcher.groupCount()>=4 && matcher.group(4)!= null) 
			try {
				MMM = Integer.parseInt((matcher.group(4) + "00").substring(0, 3));
			} catch (Exception e) {
				e.printStackTrace();
			}		
    	return (hh*3600 + mm*60 + ss)*1000 + MMM;
    	
    }

}
