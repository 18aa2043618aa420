/*
 * Lists the assets belonging to one bundle. getList(sync) first runs the inherited search filtered
 * on bundle_id. When that search fails or returns nothing, it reads a JSON array for the bundle
 * from a config host instead. Either way, each entry becomes an Asset tagged with the bundle id,
 * name and navipath, and its display name is shortened. movies is then rebuilt and sorted, and
 * getAssetList copies it out under the same lock used while rebuilding.
 */
package com.syterix.mylibaquapaas.vod;

import android.os.Handler;
import android.text.TextUtils;

import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibaquapaas.search.AdvancedSearchCondition;
import com.syterix.mylibaquapaas.search.SearchContent;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibbase.file.StoragePathHelper;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetBundleSubAsset extends SearchContent {
	private static final Logger Log = Logger.getLogger(GetBundleSubAsset.class);

	private final ArrayList<Asset> movies = new ArrayList<>();
	
	private String bundleId = null;
	private String bundleName = null;
	private String navipath = null;
	private String navipath_id = null;

	/**
	 * docType is set to "asset", which the search branch of getList checks for every entry. The
	 * bundle_id condition is set from the constructor argument.
	 */
	public GetBundleSubAsset(User user, String _bundleId, String _bundleName, String _navipath, String _navipath_id) {
		super(user);
		docType = "asset";
		bundleId = _bundleId;
		bundleName = _bundleName;
		navipath = _navipath;
		navipath_id = _navipath_id;
		setAdvancedSearchCondition("bundle_id", AdvancedSearchCondition.Option.equal, bundleId);
	}
	
	/**
	 * Resets the search condition so the next getList filters on the new id. movies keeps the old
	 * bundle's assets until that call.
	 */
	public void setBundleId(String _bundleId) {
		bundleId = _bundleId;
		setAdvancedSearchCondition("bundle_id", AdvancedSearchCondition.Option.equal, bundleId);
	}
	
	public void getList(final Handler handler) {
		AquaPaas.fixedThreadPool.execute(new MyRunnable(handler) {
			@Override
			public void run() {
				wHandler.sendMessage(GetBundleSubAsset.this.getList(true).toMessage());
			}
		});
	}
	
	public XHResult getList(boolean sync) {
		// _list is the inherited field holding the search results. The fallback below overwrites
		// it with the config array.
		XHResult result = super.getList(0, sync);
		if ((!result.isSuccess()) || (_list == null) || (_list.length() == 0)) {
			// search returned nothing: fall back to the bundle's static JSON config
			result = new XHResult(false);
			// With an empty bundleId the fallback is skipped, a failed result is returned, and
			// movies is left as it was.
			if (!TextUtils.isEmpty(bundleId)) {
				xhr.xhrParameter xhrP = new xhr.xhrParameter();
				// The AquaPaas ipAddress decides which config host the file is read from; the
				// system property aquapaas.bundle.config.host ("http://host:port") replaces it.
				if ((mUser.mAquaPaas != null) &&
						(mUser.mAquaPaas.ipAddress != null) &&
						(mUser.mAquaPaas.ipAddress.contains("172.16.174.55:8090"))) {
					xhrP.url = System.getProperty("aquapaas.bundle.config.host", "http://172.16.174.55:8088")
							+ "/psmconfig/bundle/"+ bundleId +".json";
				} else {
					xhrP.url = System.getProperty("aquapaas.bundle.config.host", "http://203.0.113.10:8080")
							+ "/aqua/rest/cdmi/default/netdisk/"+ 
				    		"upgradeuser/recommendation_config/bundle/"+ bundleId +".json";
				}
			    // The config file is requested through xhr.requestToServer directly, not through
			    // the user's request method used by the search.
			    xhr.xhrResponse xhrR = xhr.requestToServer(xhrP);
			    result.setResponse(xhrR);
			    if (result.isResponseSuccess() && (!TextUtils.isEmpty(xhrR.result))) {
			    	synchronized (movies) {
						movies.clear();
						// Success is set once a non-empty body arrives, before parsing. A body
						// that is not a JSON array therefore still counts as success, with movies
						// left empty.
						result.setIsSuccess(true);
						try {
							_list = new JSONArray(xhrR.result);
							if (_list.length() > 0) {
								String parent = StoragePathHelper.getFullPath("recommend"+ File.separator);
								Pattern p = Pattern.compile("\\d+");
								Matcher m;
								for (int i = 0; i < _list.length(); i++) {
									JSONObject jSONObject = JSONUtils.getJSONObject(_list, i);
									if (jSONObject != null) {
										Asset asset = new Asset(mUser, jSONObject);
										// Assets without movieUrl get a local file name built from
										// doc_id. For example, "p1_a9" becomes the returned
										// recommend path + "p1_a9.mp4", or just "p1_a9.mp4" when
										// that path is empty.
										if (TextUtils.isEmpty(asset.movieUrl)) {
											if (!TextUtils.isEmpty(parent)) {
												asset.movieUrl = parent + asset.doc_id + ".mp4";
											} else {
												asset.movieUrl = asset.doc_id + ".mp4";
											}
										}
										asset.bundle_id = bundleId;
										asset.bundle_name = bundleName;
										// Unlike the search branch, displayname is reset to title
										// here before trimming, and navipath_id is not set.
										asset.displayname = asset.title;
										asset.navipath = navipath;
										// Only one end is trimmed, and a prefix wins over a
										// suffix. With bundleName "Show", "Show12" and "12Show"
										// both become "12".
										if (!TextUtils.isEmpty(bundleName)) {
											if (asset.displayname.startsWith(bundleName)) {
												asset.displayname = asset.displayname.substring(bundleName.length());
											} else if (asset.displayname.endsWith(bundleName)) {
												asset.displayname = asset.displayname.substring(0, asset.displayname.length() - bundleName.length());
											}
										}
										// Names of five characters or fewer are cut to their first
										// run of digits, so "Ep 3" becomes "3" and "E10b" becomes
										// "10". Longer names and names without digits stay
										// unchanged.
										if (asset.displayname.length() <= 5) {
											m = p.matcher(asset.displayname);
											if (m.find()) {
												asset.displayname = m.group();
											}
										}
										movies.add(asset);
									}
								}
							}
						} catch (JSONException e) {
							ConfigureLog4J.printStackTrace(e, Log);
						}
						// Empty names sort first. Two all-digit names compare numerically, so "2"
						// precedes "10", falling back to string order if parsing fails, as with
						// values beyond int range. Every other pair uses String.compareTo.
						Collections.sort(movies, new Comparator<Asset>() {
							@Override
							public int compare(Asset lhs, Asset rhs) {
								int result = (TextUtils.isEmpty(lhs.displayname) ? 0 : 1) - (TextUtils.isEmpty(rhs.displayname) ? 0 : 1);
								if (!TextUtils.isEmpty(lhs.displayname) && !TextUtils.isEmpty(rhs.displayname)) {
									if (lhs.displayname.matches("\\d+") && rhs.displayname.matches("\\d+")) {
										try {
											result = Integer.valueOf(lhs.displayname).intValue() - Integer.valueOf(rhs.displayname).intValue();
										} catch (Exception e) {
											result = lhs.displayname.compareTo(rhs.displayname);
										}
									} else {
										result = lhs.displayname.compareTo(rhs.displayname);
									}
								}
								return result;
							}
						});
					}
			    }
			}
		} else {
			// movies is rebuilt here even when the search succeeded but produced no usable
			// objects, so stale entries never survive.
			synchronized (movies) {
				movies.clear();
				if (result.isSuccess() && (_list != null) && (_list.length() > 0)) {
					Pattern p = Pattern.compile("\\d+");
					Matcher m;
					for (int i = 0; i < _list.length(); i++) {
						JSONObject jSONObject = _list.optJSONObject(i);
						// Elements that are not objects are skipped, and every element is skipped
						// if docType is no longer "asset". displayname here comes from the entry's
						// own "displayname" key or its title.
						if ((jSONObject != null) && (docType.equals("asset"))) {
							Asset asset = new Asset(mUser, jSONObject);
							asset.bundle_id = bundleId;
							asset.bundle_name = bundleName;
							asset.navipath = navipath;
							asset.navipath_id = navipath_id;
							if (!TextUtils.isEmpty(bundleName)) {
								if (asset.displayname.startsWith(bundleName)) {
									asset.displayname = asset.displayname.substring(bundleName.length());
								} else if (asset.displayname.endsWith(bundleName)) {
									asset.displayname = asset.displayname.substring(0, asset.displayname.length() - bundleName.length());
								}
							}
							if (asset.displayname.length() <= 5) {
								m = p.matcher(asset.displayname);
								if (m.find()) {
									asset.displayname = m.group();
								}
							}
							movies.add(asset);
						}
					}
				}
				// Same ordering as the fallback branch: empty names first, then all-digit names by
				// numeric value, otherwise string order.
				Collections.sort(movies, new Comparator<Asset>() {
					@Override
					public int compare(Asset lhs, Asset rhs) {
						int result = (TextUtils.isEmpty(lhs.displayname) ? 0 : 1) - (TextUtils.isEmpty(rhs.displayname) ? 0 : 1);
						if (!TextUtils.isEmpty(lhs.displayname) && !TextUtils.isEmpty(rhs.displayname)) {
							if (lhs.displayname.matches("\\d+") && rhs.displayname.matches("\\d+")) {
								try {
									result = Integer.valueOf(lhs.displayname).intValue() - Integer.valueOf(rhs.displayname).intValue();
								} catch (Exception e) {
									result = lhs.displayname.compareTo(rhs.displayname);
								}
							} else {
								result = lhs.displayname.compareTo(rhs.displayname);
							}
						}
						return result;
					}
				});
			}
		}
		return result;
	}
	
	/**
	 * Returns a snapshot of movies in the caller's list, which is cleared first, or in a new list
	 * when null is passed.
	 */
	public ArrayList<Asset> getAssetList(ArrayList<Asset> _list) {
		if (_list == null) {
			_list = new ArrayList<>();
		}
		synchronized (movies) {
			_list.clear();
			_list.addAll(movies);
		}
		return _list;
	}
	
	@Override
	protected void finalize() throws Throwable {
		movies.clear();
		super.finalize();
	}
}
