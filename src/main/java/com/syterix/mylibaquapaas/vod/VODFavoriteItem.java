/*
 * Links a VOD movie to a favorite record, either by copying the movie's identifying fields into
 * the favorite's metadata JSON or by rebuilding an Asset or Bundle from metadata received as JSON.
 * update and delete run the blocking updateEx/deleteEx on AquaPaas.fixedThreadPool. After a
 * success they reload the shared VODFavorite.vodFavorite list, then post the XHResult as a Message
 * to the caller's Handler.
 */
package com.syterix.mylibaquapaas.vod;

import android.os.Handler;
import android.text.TextUtils;

import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibaquapaas.favorite.FavoriteItem;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibxhr.XHResult;

import org.json.JSONObject;

public class VODFavoriteItem extends FavoriteItem {

	public VODMovie vodMovie = null;

	/**
	 * The movie must be non-null, since its fields are read at once; its favorite id, create time
	 * and title become this item's, so an already favorited movie maps onto its existing record.
	 */
	public VODFavoriteItem(User user, String favoriteType, VODMovie movie) {
		super(user, favoriteType);
		vodMovie = movie;
		metadata = new JSONObject();
		JSONUtils.put(metadata, "doc_type", vodMovie.doc_type);
		JSONUtils.put(metadata, "doc_id", vodMovie.doc_id);
		JSONUtils.put(metadata, "provider_id", vodMovie.provider_id);
		JSONUtils.put(metadata, "provider_asset_id", vodMovie.provider_asset_id);
		JSONUtils.put(metadata, "navipath", vodMovie.navipath);
		JSONUtils.put(metadata, "navipath_id", vodMovie.navipath_id);
		favoriteItemId = vodMovie.favoriteItemId;
		createTime = vodMovie.favoriteCreateTime;
		title = vodMovie.title;
	}

	public VODFavoriteItem(User user, String favoriteType, JSONObject json) {
		super(user, favoriteType);
		setByJSONObject(json);
	}

	@Override
	public void setByJSONObject(JSONObject json) {
		super.setByJSONObject(json);
		// Only the "asset" and "bundle" doc types build a movie; any other or missing doc_type
		// leaves vodMovie unchanged, which is null for an item built from JSON.
		if (metadata != null) {
			if (VODMovie.DOC_TYPE_ASSET.equals(JSONUtils.getString(metadata, "doc_type"))) {
				vodMovie = new Asset(mUser, metadata);
			} else if (VODMovie.DOC_TYPE_BUNDLE.equals(JSONUtils.getString(metadata, "doc_type"))) {
				vodMovie = new Bundle(mUser, metadata);
			}
			// The movie gets the favorite id, type and time so its own addFavorite/deleteFavorite
			// see it as already favorited.
			if (vodMovie != null) {
				vodMovie.favoriteType = type;
				vodMovie.favoriteItemId = favoriteItemId;
				vodMovie.favoriteCreateTime = createTime;
			}
		}
	}

	public void update(Handler p_handler) {
		AquaPaas.fixedThreadPool.execute(new MyRunnable(p_handler) {
			@Override
			public void run() {
				XHResult xhResult = updateEx(true);
				if (xhResult.isSuccess() && VODFavorite.vodFavorite != null) {
					VODFavorite.vodFavorite.getList();
				}
				wHandler.sendMessage(xhResult.toMessage());
			}
		});
	}

	/**
	 * With an empty favoriteItemId nothing runs and the handler receives no message.
	 */
	public void delete(Handler p_handler) {
		if (!TextUtils.isEmpty(favoriteItemId)) {
			AquaPaas.fixedThreadPool.execute(new MyRunnable(p_handler) {
				@Override
				public void run() {
					XHResult xhResult = deleteEx(true);
					if (xhResult.isSuccess() && VODFavorite.vodFavorite != null) {
						VODFavorite.vodFavorite.getList();
					}
					wHandler.sendMessage(xhResult.toMessage());
				}
			});
		}
	}

}
