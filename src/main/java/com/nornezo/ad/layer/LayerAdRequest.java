/*
 * Fetches an ad description by URL through OkADUtil, asynchronously, and reports the result to an
 * ILayerAdRequestInterface. A successful body is parsed into a JSONObject and passed to
 * onComplete. A transport failure, a null body or a body that does not parse calls onFaile
 * instead. The other AsyncRequestListener callbacks do nothing.
 */
package com.nornezo.ad.layer;

import com.nornezo.ad.vast.util.AsyncRequestListener;
import com.nornezo.ad.vast.util.OkADUtil;

import org.json.JSONObject;

public class LayerAdRequest implements AsyncRequestListener{
	  /**
	   * May be null; every callback checks it, so with no listener, results are dropped.
	   */
	  ILayerAdRequestInterface listener;
      public LayerAdRequest(ILayerAdRequestInterface listener) {
    	  this.listener= listener;
	  }
	  public void parse(String url)
	  {
		  // The address is trimmed, so a null url throws here; a successful body goes through
		  // onPostExecute.
		  OkADUtil.getInstance().asynAdGetString(url.trim(), new OkADUtil.StringResult() {
			  @Override
			  public void onResponseSuccess(String message) {
				  onPostExecute(message);
			  }
  
			  @Override
			  public void onResponseFailed() {
				 if(listener!=null)
  				       listener.onFaile();
			  }
		  });
	  }
	  
	  @Override
		public void onPostExecute(Object result) {
		  if(result==null){
			  if(listener!=null)
			    listener.onFaile();
			  return;
		  }
		  try{
			  // A result that is not a String throws here, and the catch below reports it as a
			  // failure just like malformed JSON.
			  String message = (String)result;
			  JSONObject jsonObject = new JSONObject(message);
			  if(listener!=null)
				  listener.onComplete(jsonObject);
		  }catch (Exception e) {
			  if(listener!=null)
				    listener.onFaile();
		  	}
		}
		
		@Override
		public void onPreExecute() {
			
		}
		
		@Override
		public void onProgressUpdate(Integer progress) {
			
		}
		
		@Override
		public void onCancelled() {
			
		}

}
