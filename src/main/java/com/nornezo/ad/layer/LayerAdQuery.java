/*
 * Attaches one LayerAdObserver to a media control, but only when Glide and its RequestOptions
 * class can be loaded and LayerAdModule's layerPlayOpen switch is on. check builds and registers
 * the observer on first use; after that, it only resets the ids. close tears the observer down and
 * drops it, so the next check builds a fresh one.
 */
package com.nornezo.ad.layer;

import android.content.Context;
import android.util.Log;

import com.media.IMediaControl;

public final class LayerAdQuery implements ILayerAdInterface {
	 static boolean isGildeContain;
     LayerAdObserver observer;
	static {
        try {
            Class<?> glide = Class.forName("com.bumptech.glide.Glide");
            isGildeContain = (null != glide);
        } catch (Exception e) {
            isGildeContain = false;
        }
        if (isGildeContain){
            try {
                Class<?> requestOptions = Class.forName("com.bumptech.glide.request.RequestOptions");
                isGildeContain = (null != requestOptions);
            } catch (Exception e) {
                isGildeContain = false;
            }
        }
		Log.d("LayerAdObserver", "isGildeContain=" + isGildeContain);
	}
	public LayerAdQuery() {
	}
	
	public void check(String ccid, String cid,String kidsId,IMediaControl mediaControl,Context activity){
		if(!isGildeContain)return;
		if(!LayerAdModule.getInstance().layerPlayOpen)return;
		// Later calls ignore the mediaControl and activity passed in and keep those from the first
		// call.
		if(observer==null){
			observer=new LayerAdObserver(ccid, cid,kidsId,mediaControl,activity);
			mediaControl.addObserver(observer);
		}else {
			observer.resetData(ccid, cid,kidsId);
		}
	}

	
	
	public void close(){
		// With the switch off, close returns early and leaves any existing observer running.
		if(!LayerAdModule.getInstance().layerPlayOpen)return;
		if(observer!=null){
			observer.closeObserver();
			observer=null;
		}
	}

}
