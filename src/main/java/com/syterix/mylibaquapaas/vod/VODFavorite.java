/*
 * Keeps the current user's favorites of one type as VODFavoriteItem objects. getList() fetches
 * them from the server into a list guarded by its own monitor, getList(Handler) does so on the
 * shared thread pool and posts the result, and getList(ArrayList) copies them out. deleteAll
 * removes each item through the server and then reloads the list. GetMovieByIds reads favorites
 * from the static vodFavorite instance when it is set.
 */
package com.syterix.mylibaquapaas.vod;

import android.os.Handler;
import android.text.TextUtils;

import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;

public class VODFavorite {

	private static Logger Log = Logger.getLogger(VODFavorite.class);

	protected User mUser;
	protected final ArrayList<VODFavoriteItem> _vodFavoriteItems = new ArrayList<VODFavoriteItem>();
	public String type;
	//全局实例
	public static VODFavorite vodFavorite = null;

	public VODFavorite(User user, String type) {
		mUser = user;
		this.type = type;
	}

	public XHResult getList() {
		XHResult result = new XHResult(false);
		// Needs a user and a type, since both form the request path /favorite/{type}/{user_id}.
		if (mUser != null && !TextUtils.isEmpty(type)) {
			synchronized (_vodFavoriteItems) {
				// Cleared before the request and kept locked during it, so readers wait and a
				// failed fetch leaves the list empty.
				_vodFavoriteItems.clear();
				xhr.xhrResponse response = mUser.getXhrResponse("GET", "/favorite/" + type + "/" + mUser.user_id, null, null, null, true);
				result.setResponse(response);
				if (result.isResponseSuccess()) {
					if (!TextUtils.isEmpty(response.result)) {
						JSONArray favoritesArray = null;
						try {
							favoritesArray = new JSONArray(response.result);
							for (int i = 0; i < favoritesArray.length(); i++) {
								VODFavoriteItem vodFavoriteItem = new VODFavoriteItem(mUser, type, JSONUtils.getJSONObject(favoritesArray, i));
								// Inserting at index 0 reverses the server order: a reply [a, b,
								// c] is stored as [c, b, a].
								_vodFavoriteItems.add(0, vodFavoriteItem);
							}
							result.setIsSuccess(true);
						} catch (JSONException e) {
							ConfigureLog4J.printStackTrace(e, Log);
						}
					}
				}
			}

		}
		return result;
	}

	public void getList(Handler handler) {

		AquaPaas.fixedThreadPool.execute(new MyRunnable(handler) {
			@Override
			public void run() {
				wHandler.sendMessage(getList().toMessage());
			}
		});
	}

	public ArrayList<VODFavoriteItem> getList(ArrayList<VODFavoriteItem> list) {
		if (list == null) {
			list = new ArrayList<VODFavoriteItem>();
		} else {
			list.clear();
		}
		synchronized (_vodFavoriteItems) {
			list.addAll(_vodFavoriteItems);
		}
		return list;
	}

	public void deleteAll(Handler handler) {
		AquaPaas.fixedThreadPool.execute(new MyRunnable(handler) {
			@Override
			public void run() {
				XHResult result = new XHResult(false);
				synchronized (_vodFavoriteItems) {
					Iterator<VODFavoriteItem> iterator = _vodFavoriteItems.iterator();
					while (iterator.hasNext()) {
						VODFavoriteItem vodFavoriteItem = iterator.next();
						// Only the last item's outcome is kept; with no items the result stays
						// failed.
						result = vodFavoriteItem.deleteEx(true);
					}
				}
				// Reloads from the server so the list shows whatever is left after the deletions.
				getList();
				wHandler.sendMessage(result.toMessage());
			}
		});
	}

	@Override
	protected void finalize() throws Throwable {
		_vodFavoriteItems.clear();
		super.finalize();
	}
}
