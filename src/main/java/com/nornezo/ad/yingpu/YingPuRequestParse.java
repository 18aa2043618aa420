/*
 * Sends an asynchronous GET through OkADUtil and turns the response text into a JSONObject for the
 * listener. Each response produces one callback if a listener is set. Success gives onComplete,
 * unless the request was cancelled, which gives onCancle. A network failure, null text or text
 * that is not JSON gives onFaile.
 */
package com.nornezo.ad.yingpu;

import com.nornezo.ad.vast.util.LogUtil;
import com.nornezo.ad.vast.util.OkADUtil;

import org.json.JSONObject;

public class YingPuRequestParse {
	private static final String TAG = "YingPuRequestParse";
	YingPuParseListen listener;
	/**
	 * Checked only on a successful response; a failure after destroyParse is still reported as
	 * onFaile.
	 */
	private boolean cancel = false;

	public YingPuRequestParse(YingPuParseListen listener) {
		this.listener = listener;
	}

	public void parse(String url) {
		OkADUtil.getInstance().asynAdGetString(url.trim(), new OkADUtil.StringResult() {
			@Override
			public void onResponseSuccess(String result) {
				LogUtil.d(TAG, "onResponseSuccess");
				if(!cancel){
					onPostExecute(result);
				}else{
					if(listener != null){
						listener.onCancle();
					}
				}
				
			}

			@Override
			public void onResponseFailed() {
				if(listener!=null){
					listener.onFaile();
				}
			}
		});
	}

	/**
	 * Text that is not JSON, such as "ok", throws in the constructor and is reported as onFaile.
	 */
	public void onPostExecute(String result) {
		if (result == null) {
			if (null != listener) {
				listener.onFaile();
			}
			return;
		}

		try {
			JSONObject json = new JSONObject(result);
			if (listener != null) {
				listener.onComplete(json);
			}
		} catch (Exception ex) {
			if (null != listener) {
				listener.onFaile();
			}
		}
	}
	
	/**
	 * The HTTP request is not aborted; only the callback that fires on success changes.
	 */
	public void destroyParse(){
		cancel = true;
	}

}
