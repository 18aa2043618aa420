/*
 * Fetches VOD assets by id, and the content URLs of one provider asset, through the request
 * helpers inherited from AquaPaaSRequest. Each query is an immutable ReqParam subclass made by a
 * Builder, which fixes the HTTP method and path and supplies checkValid and the URL parameters.
 * The asynchronous entry points hand the param and result class to requestList. The Sync variants
 * call requestListSync and return its XHResult, and the by-ids path splits long id lists into
 * several requests.
 */
package com.syterix.mylibaquapaas.vod;

import android.text.TextUtils;

import com.syterix.mylibaquapaas.AquaPaaSRequest;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.Callback;
import com.syterix.mylibxhr.XHResult;

import java.util.ArrayList;

import org.json.JSONObject;

public class VODMovieRequest extends AquaPaaSRequest {
	private final static Logger Log = Logger
			.getLogger(VODMovieRequest.class);
	/**
	 * Largest number of ids put into one content_by_id request by getVODMovieByIdsSync.
	 */
	private final static int GET_ASSET_MAX_COUNT = 50;

	public static <T extends VODMovieEx> void getVODMovieByIds(User user, GetVODMovieByIdsParam param, Class<T> vodMovieExClass, Callback<ArrayList<T>> uiListener){
		try {
			// The async helper is given the Sync method by reflection, so this Class array must
			// match the erased parameter list of getVODMovieByIdsSync exactly. If it does not, the
			// NoSuchMethodException is only logged and uiListener is never called.
			requestList(user, param, vodMovieExClass, uiListener, VODMovieRequest.class.getMethod("getVODMovieByIdsSync", new Class[] {
					User.class, GetVODMovieByIdsParam.class, Class.class, ArrayList.class, boolean.class
		    }));
		} catch (NoSuchMethodException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}

	}
	
	public static <T extends VODMovieEx> XHResult getVODMovieByIdsSync(User user, GetVODMovieByIdsParam param, Class<T> vodMovieExClass, ArrayList<T> arrayList, boolean needReRequest){
		XHResult retVal = new XHResult(false);
		// An invalid param, for example one with empty ids, sends nothing and returns the
		// XHResult(false) created above.
		if(param.checkValid()){
			String[] idsArray = param.ids.split(",");
			if(idsArray != null && idsArray.length > 0){
				// split the ids into requests of at most GET_ASSET_MAX_COUNT ids each
				int paramCount = idsArray.length / GET_ASSET_MAX_COUNT + (idsArray.length % GET_ASSET_MAX_COUNT == 0 ? 0 : 1);
				String [] paramList = new String[paramCount];
				// Chunks start as empty strings so the appends below do not begin with null text.
				for(int j=0;j<paramList.length;j++){
					paramList[j] = "";
				}
				for(int i=0;i<idsArray.length;i++){
					// Id i lands in chunk i/50, each id prefixed with a comma, so a chunk reads
					// ,id0,id1 and so on. The leading comma is cut off by substring(1) below.
					paramList[i/GET_ASSET_MAX_COUNT] += 
							"," + idsArray[i];
				}
				for(int k=0;k<paramList.length;k++){
					if(!TextUtils.isEmpty(paramList[k])){
						// Each chunk keeps the original properties through the copying Builder and
						// replaces only ids, and every call gets the same arrayList. retVal is
						// overwritten per chunk, so the returned result is that of the last
						// request sent.
						retVal = requestListSync(user, new GetVODMovieByIdsParam.Builder(param).ids(paramList[k].substring(1)).build(), vodMovieExClass, arrayList, needReRequest);
					}
				}
			}
		}
		return retVal;
	}
	
	/**
	 * Query for GET /search/content_by_id/vod, where ids is a comma-separated list. ids and
	 * properties are each sent as URL parameters only when non-empty.
	 */
	public static class GetVODMovieByIdsParam extends ReqParam {
		private String ids;
		private String properties;

		private GetVODMovieByIdsParam(Builder builder) {
			this.ids = builder.ids;
			this.properties = builder.properties;
			this.method = "GET";
			this.url = "/search/content_by_id/vod";
		}

		@Override
		public boolean checkValid() {
			boolean retVal = false;
			// Valid only when the base checks pass and ids is non-empty; properties is optional.
			retVal = super.checkValid();
			if (retVal) {
				retVal = !TextUtils.isEmpty(ids);
			}
			return retVal;
		}

		@Override
		protected JSONObject getUrlParameter() {
			JSONObject retVal = new JSONObject();
			if (!TextUtils.isEmpty(this.ids)) {
				JSONUtils.put(retVal, "ids", this.ids);
			}
			if (!TextUtils.isEmpty(this.properties)) {
				JSONUtils.put(retVal, "properties", this.properties);
			}
		
			return retVal;
		}

		public static final class Builder {
			private String ids;
			private String properties;

			public Builder() {
			}
			
			/**
			 * Copies both fields, which lets getVODMovieByIdsSync derive a per-chunk param that
			 * keeps properties.
			 */
			public Builder(GetVODMovieByIdsParam src) {
				this.ids = src.ids;
				this.properties = src.properties;
			}

			public Builder properties(String properties) {
				this.properties = properties;
				return this;
			}

			public Builder ids(String ids) {
				this.ids = ids;
				return this;
			}

			public GetVODMovieByIdsParam build() {
				return new GetVODMovieByIdsParam(this);
			}
		}
	}
	
	public static <T extends ContentEx> void getAssetContentURLs(User user,
			GetAssetContentURLs param, Class<T> contentExClass,
			Callback<ArrayList<T>> uiListener) {
		// This requestList overload takes the listener before the result class, unlike the
		// reflective call in getVODMovieByIds.
		requestList(user, param, uiListener, contentExClass);
	}
	
	public static <T extends ContentEx> XHResult getAssetContentURLsSync(User user,
			GetAssetContentURLs param, Class<T> contentExClass,
			ArrayList<T> arrayList, boolean needReRequest) {
		return requestListSync(user, param, contentExClass, arrayList, needReRequest);
	}
	
	/**
	 * Query for GET /vod/contents that identifies one asset by provider_id and provider_asset_id.
	 * Both must be non-empty for checkValid to pass.
	 */
	public static class GetAssetContentURLs extends ReqParam {
		private String provider_id;
		private String provider_asset_id;
		private int encryption;
		private GetAssetContentURLs(Builder builder){
			this.provider_id = builder.provider_id;
			this.provider_asset_id = builder.provider_asset_id;
			this.encryption = builder.encryption;
			this.method = "GET";
			this.url = "/vod/contents";
		}
		
		@Override
		public boolean checkValid() {
			boolean retVal = false;
			retVal = super.checkValid();
			if (retVal) {
				retVal = !TextUtils.isEmpty(provider_id) && !TextUtils.isEmpty(provider_asset_id);
			}
			return retVal;
		}
		
		@Override
		protected JSONObject getUrlParameter() {
			JSONObject retVal = new JSONObject();
			if (!TextUtils.isEmpty(this.provider_id)) {
				JSONUtils.put(retVal, "provider_id", this.provider_id);
			}
			if (!TextUtils.isEmpty(this.provider_asset_id)) {
				JSONUtils.put(retVal, "provider_asset_id", this.provider_asset_id);
			}
			// encryption is always sent, even when 0, whereas the two id fields are left out when
			// empty.
			JSONUtils.put(retVal, "encryption", this.encryption);
			return retVal;
		}
		
		public static final class Builder {
			private String provider_id;
			private String provider_asset_id;
			/**
			 * A Builder that never calls encryption(...) yields encryption 1.
			 */
			private int encryption = 1;
			public Builder(){
				
			}
			
			public Builder(GetAssetContentURLs param){
				this.provider_id = param.provider_id;
				this.provider_asset_id = param.provider_asset_id;
				this.encryption = param.encryption;
			}
			
			public Builder provider_id(String provider_id){
				this.provider_id = provider_id;
				return Builder.this;
			}
			
			public Builder provider_asset_id(String provider_asset_id){
				this.provider_asset_id = provider_asset_id;
				return Builder.this;
			}
			
			public Builder encryption(int encryption){
				this.encryption = encryption;
				return Builder.this;
			}
			
			public GetAssetContentURLs build(){
				return new GetAssetContentURLs(Builder.this);
			}
		}
	}
}
