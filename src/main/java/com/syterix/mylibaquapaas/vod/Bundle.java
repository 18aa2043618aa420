/*
 * Models a VOD bundle as a VODMovie with doc_type "bundle", holding package metadata and a list of
 * child Asset objects. setByJSONObject appends assets parsed from an "assets" array, and
 * toJSONObject writes them back under the same key. Children can also come from a
 * GetBundleSubAsset search, which the Handler form of getAssets creates lazily and starts. The
 * list form of getAssets then replaces the local children with that search's results before
 * copying them out. toJSONObject and both list reads synchronize on the assets list.
 */
package com.syterix.mylibaquapaas.vod;

import android.os.Handler;
import android.text.TextUtils;

import com.syterix.mylibaquapaas.User;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Bundle extends VODMovie {
	private static final Logger Log = Logger.getLogger(Bundle.class);

	public String packageid = null;
	public String suspendlistlifetime = null;
	public String suspendlistoptions = null;
	public String promotionprice = null;
	public String provider_qa_contact = null;
	public String assetlocationindicator = null;
	public String assetrecommendclass = null;
	public String audience = null;
	public String country_of_origin = null;
	public String maximum_viewing_length = null;
	public String distributor_name = null;
	
	public GetBundleSubAsset getBundle = null;
	
	private final ArrayList<Asset> assets = new ArrayList<>();

	public Bundle(User user) {
		super(user);
		doc_type = "bundle";
	}
	
	/**
	 * doc_id is built as provider_id + "_" + provider_asset_id before the detail load reporting to
	 * handler is started.
	 */
	public Bundle(User user, String provider_id, String provider_asset_id, String navipath, Handler handler) {
		super(user);
		doc_type = "bundle";
		this.provider_id = provider_id;
		this.provider_asset_id = provider_asset_id;
		doc_id = provider_id +"_"+ provider_asset_id;
		this.navipath = navipath;
		getDetail(handler);
	}

	public Bundle(User user, JSONObject jSONObject) {
		this(user);
		setByJSONObject(jSONObject);
	}
	
	@Override
    public void setByJSONObject(JSONObject jSONObject) {
		super.setByJSONObject(jSONObject);
		packageid = JSONUtils.getString(jSONObject, "packageid", packageid);
		suspendlistlifetime = JSONUtils.getString(jSONObject, "suspendlistlifetime", suspendlistlifetime);
		suspendlistoptions = JSONUtils.getString(jSONObject, "suspendlistoptions", suspendlistoptions);
		promotionprice = JSONUtils.getString(jSONObject, "promotionprice", promotionprice);
		provider_qa_contact = JSONUtils.getString(jSONObject, "provider_qa_contact", provider_qa_contact);
		assetlocationindicator = JSONUtils.getString(jSONObject, "assetlocationindicator", assetlocationindicator);
		assetrecommendclass = JSONUtils.getString(jSONObject, "assetrecommendclass", assetrecommendclass);
		audience = JSONUtils.getString(jSONObject, "audience", audience);
		country_of_origin = JSONUtils.getString(jSONObject, "country_of_origin", country_of_origin);
		maximum_viewing_length = JSONUtils.getString(jSONObject, "maximum_viewing_length", maximum_viewing_length);
		distributor_name = JSONUtils.getString(jSONObject, "distributor_name", distributor_name);
		JSONArray assetsJSONArray = JSONUtils.getJSONArray(jSONObject, "assets");
		if ((assetsJSONArray != null) && (assetsJSONArray.length() > 0)) {
			for (int i = 0; i < assetsJSONArray.length(); i++) {
				// Each child Asset shares this bundle's user and is built through its own
				// setByJSONObject.
				assets.add(new Asset(mUser, JSONUtils.getJSONObject(assetsJSONArray, i)));
			}
		}
	}
	
	@Override
    public JSONObject toJSONObject() {
		JSONObject jSONObject = super.toJSONObject();
	    	try {
				jSONObject.put("packageid", packageid);
				jSONObject.put("suspendlistlifetime", suspendlistlifetime);
				jSONObject.put("suspendlistoptions", suspendlistoptions);
				jSONObject.put("promotionprice", promotionprice);
				jSONObject.put("provider_qa_contact", provider_qa_contact);
				jSONObject.put("assetlocationindicator", assetlocationindicator);
				jSONObject.put("assetrecommendclass", assetrecommendclass);
				jSONObject.put("audience", audience);
				jSONObject.put("country_of_origin", country_of_origin);
				jSONObject.put("maximum_viewing_length", maximum_viewing_length);
				jSONObject.put("distributor_name", distributor_name);
				// The "assets" key is written only when at least one child exists, so an empty
				// bundle serializes without it.
				synchronized (assets) {
					if (assets.size() > 0) {
						JSONArray assetsJSONArray = new JSONArray();
						for (Asset asset : assets) {
							assetsJSONArray.put(asset.toJSONObject());
						}
						jSONObject.put("assets", assetsJSONArray);
					}
				}
			} catch (JSONException e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
		return jSONObject;
	}
	
	/**
	 * The search is created only once, keyed like doc_id ("provider_id_provider_asset_id") and
	 * given title as the bundle name. If no search exists and either id is empty, nothing runs and
	 * the handler gets no message.
	 */
	public void getAssets(Handler handler) {
		if ((getBundle == null) && (!TextUtils.isEmpty(provider_id)) &&
				(!TextUtils.isEmpty(provider_asset_id))) {
			getBundle = new GetBundleSubAsset(mUser, provider_id +"_"+ provider_asset_id, title, navipath, navipath_id);
		}
		if (getBundle != null) {
			getBundle.getList(handler);
		}
	}
	
	/**
	 * Returns a snapshot in the caller's list, cleared first, or in a new list when null is
	 * passed. Once a search exists, getAssetList clears assets and refills it with the search
	 * results, so children parsed from JSON are replaced at that point.
	 */
	public ArrayList<Asset> getAssets(ArrayList<Asset> _assets) {
		if (_assets == null) {
			_assets = new ArrayList<>();
		} else {
			_assets.clear();
		}
		synchronized (assets) {
			if (getBundle != null) {
				getBundle.getAssetList(assets);
			}
			if (assets.size() > 0) {
				_assets.addAll(assets);
			}
		}
		return _assets;
	}
	
	@Override
	protected void finalize() throws Throwable {
		assets.clear();
		super.finalize();
	}
}
