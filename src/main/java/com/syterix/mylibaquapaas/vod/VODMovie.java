/*
 * Holds one VOD catalog entry, an asset or a bundle, merged from search-service JSON and written
 * back out with matching keys. Each blocking method (getDetail(true), purchase(true)) has a
 * Handler variant that runs it on AquaPaas.fixedThreadPool and posts the resulting Message. The
 * favorite fields are kept in step with the shared VODFavorite.vodFavorite list: lookups copy them
 * from the matching list entry, and addFavorite/deleteFavorite set or clear them after the server
 * call. The static posterServerReplace is applied to every poster value parsed by any instance.
 */
package com.syterix.mylibaquapaas.vod;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.syterix.mylibaquapaas.AquaPaas;
import com.syterix.mylibaquapaas.User;
import com.syterix.mylibaquapaas.transaction.CheckTicket;
import com.syterix.mylibaquapaas.transaction.Offering;
import com.syterix.mylibaquapaas.transaction.Order;
import com.syterix.mylibbase.JSONUtils;
import com.syterix.mylibbase.StringUtils;
import com.syterix.mylibbase.thread.MyRunnable;
import com.syterix.mylibprintlog.ConfigureLog4J;
import com.syterix.mylibprintlog.Logger;
import com.syterix.mylibxhr.XHResult;
import com.syterix.mylibxhr.xhr;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VODMovie {
	private static final Logger Log = Logger.getLogger(VODMovie.class);
	/**
	 * Defaults to System.nanoTime() at construction; setByJSONObject replaces it only when the
	 * JSON carries "id".
	 */
	public long id = System.nanoTime();
	public String doc_id = null;

	public final static String DOC_TYPE_AUTO = "auto";
	public final static String DOC_TYPE_ASSET = "asset";
	public final static String DOC_TYPE_BUNDLE = "bundle";
	public String doc_type = null;

	public boolean visible = false;
	public String ispackage = null;

	public String[] category = null;
	public String[] tags = null;

	public String name = null;
	public String title = null;
	public int titlecharacterscount = 0;
	public String titleabbreviation = null;
	public String description = null;
	public String summary_short = null;

	public String provider_id = null;
	public String provider_asset_id = null;

	public String posterboard = null;
	public String posterboard_info = null;

	public String episode_id = null;
	public String chapter = null;
	public String suggested_price = null;
	public String rating = null;
	public String provider = null;
	public JSONArray genre = null;
	public String year = null;
	public String product = null;
	public String director = null;
	public String actors = null;
	public String copy_protection = null;
	public String run_time = null;
	public String creation_date = null;
	public String lastupdate = null;
	public String deletetime = null;
	public String deletetime_hour = null;
	public String deletetime_hhmmss = null;
	public String deletetime_week = null;
	public String licensing_window_start = null;
	public String licensing_window_start_hour = null;
	public String licensing_window_start_hhmmss = null;
	public String licensing_window_start_week = null;
	public String licensing_window_end = null;
	public String licensing_window_end_hour = null;
	public String licensing_window_end_hhmmss = null;
	public String licensing_window_end_week = null;

	public String favoriteItemId = null;
	public String favoriteType = null;
	public String favoriteCreateTime = null;

	public String navipath = null;
	public String navipath_id = null;

	protected User mUser = null;

	public VODMovie(User user) {
		mUser = user;
	}

	public VODMovie(User user, JSONObject json) {
		this(user);
		setByJSONObject(json);
	}

	/**
	 * Most fields pass their current value as the fallback, so a partial JSON overwrites only the
	 * keys it contains and repeated calls merge data; chapter, genre and copy_protection are read
	 * with no fallback.
	 */
	public void setByJSONObject(JSONObject json) {
		id = JSONUtils.getLong(json, "id", id);
		doc_type = JSONUtils.getString(json, "doc_type", doc_type);
		doc_id = JSONUtils.getString(json, "doc_id", doc_id);
		visible = JSONUtils.getBoolean(json, "visible", visible);
		ispackage = JSONUtils.getString(json, "ispackage", ispackage);
		JSONArray category_array = JSONUtils.getJSONArray(json, "category");
		// A missing or empty array keeps the previous category; a non-empty one replaces it whole.
		if (category_array != null && category_array.length() > 0) {
			category = new String[category_array.length()];
			for (int i = 0; i < category_array.length(); i++) {
				category[i] = JSONUtils.getString(category_array, i);
			}
		}
		JSONArray tags_array = JSONUtils.getJSONArray(json, "tags");
		if (tags_array != null && tags_array.length() > 0) {
			tags = new String[tags_array.length()];
			for (int i = 0; i < tags_array.length(); i++) {
				tags[i] = JSONUtils.getString(tags_array, i);
				// navipath is taken from the first tag that starts with "navpath:" and lacks
				// "by_ext_id:"; substring(8) drops that 8-character prefix, so
				// "navpath:movies/action" gives "movies/action". A "navipath" key read further
				// down still overrides it.
				if (TextUtils.isEmpty(navipath) && !TextUtils.isEmpty(tags[i])) {
					if (tags[i].startsWith("navpath:") && !tags[i].contains("by_ext_id:")) {
						navipath = tags[i].substring(8);
					}
				}
			}
		}
		name = JSONUtils.getString(json, "name", name);
		title = JSONUtils.getString(json, "title", title);
		titlecharacterscount = JSONUtils.getInt(json, "titlecharacterscount", titlecharacterscount);
		titleabbreviation = JSONUtils.getString(json, "titleabbreviation", titleabbreviation);
		description = JSONUtils.getString(json, "description", description);
		summary_short = JSONUtils.getString(json, "summary_short", summary_short);
		provider_id = JSONUtils.getString(json, "provider_id", provider_id);
		provider_asset_id = JSONUtils.getString(json, "provider_asset_id", provider_asset_id);
		posterboard = JSONUtils.getString(json, "posterboard", posterboard);
		// A bundle's "packageposterboard" wins over "posterboard" when both are present; the
		// chosen value is then run through StringUtils.replaceAll with the static
		// posterServerReplace.
		posterboard = JSONUtils.getString(json, "packageposterboard", posterboard);
		posterboard = StringUtils.replaceAll(posterboard, posterServerReplace);
		posterboard_info = JSONUtils.getString(json, "posterboard_info", posterboard_info);
		posterboard_info = JSONUtils.getString(json, "packageposterboard_info", posterboard_info);
		episode_id = JSONUtils.getString(json, "episode_id", episode_id);
		chapter = JSONUtils.getString(json, "chapter");
		suggested_price = JSONUtils.getString(json, "suggested_price", suggested_price);
		rating = JSONUtils.getString(json, "rating", rating);
		provider = JSONUtils.getString(json, "provider", provider);
		genre = JSONUtils.getJSONArray(json, "genre");
		year = JSONUtils.getString(json, "year", year);
		product = JSONUtils.getString(json, "product", product);
		director = JSONUtils.getString(json, "director", director);
		actors = JSONUtils.getString(json, "actors", actors);
		copy_protection = JSONUtils.getString(json, "copy_protection");
		run_time = JSONUtils.getString(json, "run_time", run_time);
		creation_date = JSONUtils.getString(json, "creation_date", creation_date);
		lastupdate = JSONUtils.getString(json, "lastupdate", lastupdate);
		deletetime = JSONUtils.getString(json, "deletetime", deletetime);
		deletetime_hour = JSONUtils.getString(json, "deletetime_hour", deletetime_hour);
		deletetime_hhmmss = JSONUtils.getString(json, "deletetime_hhmmss", deletetime_hhmmss);
		deletetime_week = JSONUtils.getString(json, "deletetime_week", deletetime_week);
		licensing_window_start = JSONUtils.getString(json, "licensing_window_start", licensing_window_start);
		licensing_window_start_hour = JSONUtils.getString(json, "licensing_window_start_hour", licensing_window_start_hour);
		licensing_window_start_hhmmss = JSONUtils.getString(json, "licensing_window_start_hhmmss", licensing_window_start_hhmmss);
		licensing_window_start_week = JSONUtils.getString(json, "licensing_window_start_week", licensing_window_start_week);
		licensing_window_end = JSONUtils.getString(json, "licensing_window_end", licensing_window_end);
		licensing_window_end_hour = JSONUtils.getString(json, "licensing_window_end_hour", licensing_window_end_hour);
		licensing_window_end_hhmmss = JSONUtils.getString(json, "licensing_window_end_hhmmss", licensing_window_end_hhmmss);
		licensing_window_end_week = JSONUtils.getString(json, "licensing_window_end_week", licensing_window_end_week);
		favoriteItemId = JSONUtils.getString(json, "favoriteItemId", favoriteItemId);
		favoriteType = JSONUtils.getString(json, "favoriteType", favoriteType);
		favoriteCreateTime = JSONUtils.getString(json, "favoriteCreateTime", favoriteCreateTime);
		navipath = JSONUtils.getString(json, "navipath", navipath);
		navipath_id = JSONUtils.getString(json, "navipath_id", navipath_id);
	}

	/**
	 * Shared by every instance and read on each parse, so it has to be set before movies are
	 * loaded to affect their posterboard.
	 */
	public static String[] posterServerReplace = null;

	/**
	 * Writes the same keys setByJSONObject reads, so the output can be parsed back into a movie.
	 * doc_type must be non-null: contentEquals on null throws NullPointerException, which the
	 * JSONException handler does not catch.
	 */
	public JSONObject toJSONObject() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", id);
			json.put("doc_type", doc_type);
			json.put("doc_id", doc_id);
			json.put("visible", visible);
			json.put("ispackage", ispackage);
			if (category != null) {
				JSONArray category_array = new JSONArray();
				for (String tmp : category) {
					category_array.put(tmp);
				}
				json.put("category", category_array);
			}
			if (tags != null) {
				JSONArray tags_array = new JSONArray();
				for (String tmp : tags) {
					tags_array.put(tmp);
				}
				json.put("tags", tags_array);
			}
			json.put("name", name);
			json.put("title", title);
			json.put("titlecharacterscount", titlecharacterscount);
			json.put("titleabbreviation", titleabbreviation);
			json.put("description", description);
			json.put("summary_short", summary_short);
			json.put("provider_id", provider_id);
			json.put("provider_asset_id", provider_asset_id);
			// The poster key follows doc_type so a reparse picks the right source: an asset writes
			// "posterboard", a bundle "packageposterboard", and any other type writes neither.
			if (doc_type.contentEquals(VODMovie.DOC_TYPE_ASSET)) {
				json.put("posterboard", posterboard);
				json.put("posterboard_info", posterboard_info);
			} else if (doc_type.contentEquals(VODMovie.DOC_TYPE_BUNDLE)) {
				json.put("packageposterboard", posterboard);
				json.put("packageposterboard_info", posterboard_info);
			}
			json.put("episode_id", episode_id);
			json.put("chapter", chapter);
			json.put("suggested_price", suggested_price);
			json.put("rating", rating);
			json.put("provider", provider);
			json.put("genre", genre);
			json.put("year", year);
			json.put("product", product);
			json.put("director", director);
			json.put("actors", actors);
			json.put("copy_protection", copy_protection);
			json.put("run_time", run_time);
			json.put("creation_date", creation_date);
			json.put("lastupdate", lastupdate);
			json.put("deletetime", deletetime);
			json.put("deletetime_hour", deletetime_hour);
			json.put("deletetime_hhmmss", deletetime_hhmmss);
			json.put("deletetime_week", deletetime_week);
			json.put("licensing_window_start", licensing_window_start);
			json.put("licensing_window_start_hour", licensing_window_start_hour);
			json.put("licensing_window_start_hhmmss", licensing_window_start_hhmmss);
			json.put("licensing_window_start_week", licensing_window_start_week);
			json.put("licensing_window_end", licensing_window_end);
			json.put("licensing_window_end_hour", licensing_window_end_hour);
			json.put("licensing_window_end_hhmmss", licensing_window_end_hhmmss);
			json.put("licensing_window_end_week", licensing_window_end_week);
			json.put("favoriteItemId", favoriteItemId);
			json.put("favoriteType", favoriteType);
			json.put("favoriteCreateTime", favoriteCreateTime);
			json.put("navipath", navipath);
			json.put("navipath_id", navipath_id);
		} catch (JSONException e) {
			ConfigureLog4J.printStackTrace(e, Log);
		}
		return json;
	}

	public void getDetail(Handler p_handler) {
		AquaPaas.fixedThreadPool.execute(new MyRunnable(p_handler) {
			@Override
			public void run() {
				wHandler.sendMessage(getDetail(true).toMessage());
			}
		});
	}

	/**
	 * Returns failure without a request when doc_id is empty. Otherwise it asks
	 * /search/content_by_id/vod for doc_id, and succeeds only if the response is OK and its body
	 * is a non-empty JSON array whose first element is an object; that object is merged into this
	 * movie.
	 */
	public XHResult getDetail(boolean isSync) {
		XHResult xhResult = new XHResult(false);
		if (!TextUtils.isEmpty(doc_id)) {
			JSONObject content = new JSONObject();
			try {
				content.put("ids", doc_id);
			} catch (Exception e) {
				ConfigureLog4J.printStackTrace(e, Log);
			}
			xhr.xhrResponse xhResponse = mUser.getXhrResponse("GET", "/search/content_by_id/vod", content, null, null, isSync);
			xhResult.setResponse(xhResponse);
			if (xhResult.isResponseSuccess() && !TextUtils.isEmpty(xhResponse.result)) {
				try {
					JSONArray result_array = new JSONArray(xhResponse.result);
					if (result_array.length() > 0) {
						JSONObject json = JSONUtils.getJSONObject(result_array, 0);
						if (json != null) {
							setByJSONObject(json);
							// The favorite fields come from the first entry in the shared
							// favorites list with the same doc_id; with no match, whatever the
							// merged JSON held is kept.
							if (VODFavorite.vodFavorite != null) {
								ArrayList<VODFavoriteItem> favoriteItems = new ArrayList<VODFavoriteItem>();
								VODFavorite.vodFavorite.getList(favoriteItems);
								for (VODFavoriteItem tmp : favoriteItems) {
									if (tmp.vodMovie != null && doc_id.contentEquals(tmp.vodMovie.doc_id)) {
										favoriteCreateTime = tmp.createTime;
										favoriteItemId = tmp.favoriteItemId;
										favoriteType = tmp.type;
										break;
									}
								}
								favoriteItems.clear();
							}
							xhResult.setIsSuccess(true);
						}
					}
				} catch (JSONException e) {
					ConfigureLog4J.printStackTrace(e, Log);
				}
			}
		}
		return xhResult;
	}

	/**
	 * Looks up a movie by provider id and provider asset id and delivers a new Asset or Bundle in
	 * msg.obj. The arguments are packed into a JSONObject handed to MyRunnable as obj, then
	 * unpacked on the pool thread.
	 */
	public static void getVodMovie(User user, String pid, String paid, Handler p_handler) {
		JSONObject params = new JSONObject();
		JSONUtils.put(params, "user", user);
		JSONUtils.put(params, "pid", pid);
		JSONUtils.put(params, "paid", paid);
		AquaPaas.fixedThreadPool.execute(new MyRunnable(params, p_handler) {
			@Override
			public void run() {
				XHResult xhResult = new XHResult(false);
				VODMovie vodMovie = null;
				JSONObject json = (JSONObject) obj;
				User user = (User) JSONUtils.getObject(json, "user");
				String pid = JSONUtils.getString(json, "pid");
				String paid = JSONUtils.getString(json, "paid");
				// An empty pid or paid, or a null user, skips the request and posts a failed
				// result.
				if (!TextUtils.isEmpty(pid) && !TextUtils.isEmpty(paid) && user != null) {
					JSONObject content = new JSONObject();
					try {
						// The lookup id joins the two parts with an underscore, e.g. pid "P1" and
						// paid "A9" give "P1_A9".
						content.put("ids", pid + "_" + paid);
					} catch (Exception e) {
						ConfigureLog4J.printStackTrace(e, Log);
					}
					// The request is blocking (true) because this already runs on a pool thread.
					xhr.xhrResponse xhResponse = user.getXhrResponse("GET", "/search/content_by_id/vod", content, null, null, true);
					xhResult.setResponse(xhResponse);
					if (xhResult.isResponseSuccess() && !TextUtils.isEmpty(xhResponse.result)) {
						try {
							JSONArray result_array = new JSONArray(xhResponse.result);
							if (result_array.length() > 0) {
								JSONObject jsonObject = JSONUtils.getJSONObject(result_array, 0);
								if (jsonObject != null) {
									String doc_type = JSONUtils.getString(jsonObject, "doc_type");
									if (!TextUtils.isEmpty(doc_type) && doc_type.equals(VODMovie.DOC_TYPE_ASSET))
										vodMovie = new Asset(user, jsonObject);
									else if (!TextUtils.isEmpty(doc_type) && doc_type.equals(VODMovie.DOC_TYPE_BUNDLE))
										vodMovie = new Bundle(user, jsonObject);

									// A doc_type other than asset or bundle leaves vodMovie null,
									// so a valid server response still ends as a failure.
									if (vodMovie != null) {

										if (VODFavorite.vodFavorite != null) {
											ArrayList<VODFavoriteItem> favoriteItems = new ArrayList<VODFavoriteItem>();
											VODFavorite.vodFavorite.getList(favoriteItems);
											for (VODFavoriteItem tmp : favoriteItems) {
												if (tmp.vodMovie != null && vodMovie.doc_id.contentEquals(tmp.vodMovie.doc_id)) {
													vodMovie.favoriteCreateTime = tmp.createTime;
													vodMovie.favoriteItemId = tmp.favoriteItemId;
													vodMovie.favoriteType = tmp.type;
													break;
												}
											}
											favoriteItems.clear();
										}
										xhResult.setIsSuccess(true);
									}
								}
							}
						} catch (JSONException e) {
							ConfigureLog4J.printStackTrace(e, Log);
						}
					}
				}
				Message msg = xhResult.toMessage();
				// msg.obj carries the movie only on success; on failure the handler gets the
				// result alone.
				if (xhResult.isSuccess()) {
					msg.obj = vodMovie;
				}
				wHandler.sendMessage(msg);

			}
		});
	}

	/**
	 * Runs only when the movie has no favoriteItemId; if it is already favorited the call does
	 * nothing and the handler receives no message.
	 */
	public void addFavorite(String favoriteType, Handler p_handler) {
		if (TextUtils.isEmpty(favoriteItemId)) {
			AquaPaas.fixedThreadPool.execute(new MyRunnable(favoriteType, p_handler) {
				@Override
				public void run() {
					String favoriteType = (String) obj;
					// The item is built from this movie's identifying fields; updateEx creates the
					// server record and fills in the item's id, type and create time.
					VODFavoriteItem favoriteItem = new VODFavoriteItem(mUser, favoriteType, VODMovie.this);
					XHResult xhResult = favoriteItem.updateEx(true);
					if (xhResult.isSuccess()) {
						if (VODFavorite.vodFavorite != null) {
							VODFavorite.vodFavorite.getList();
						}
						// VODMovie.this is needed because the local favoriteType read from obj
						// hides the field.
						VODMovie.this.favoriteType = favoriteItem.type;
						favoriteItemId = favoriteItem.favoriteItemId;
						favoriteCreateTime = favoriteItem.createTime;
					}
					wHandler.sendMessage(xhResult.toMessage());
				}
			});
		}
	}

	/**
	 * Needs both favoriteItemId and favoriteType; if either is empty nothing runs and no message
	 * is posted.
	 */
	public void deleteFavorite(Handler p_handler) {
		if (!TextUtils.isEmpty(favoriteItemId) && !TextUtils.isEmpty(favoriteType)) {
			AquaPaas.fixedThreadPool.execute(new MyRunnable(p_handler) {
				@Override
				public void run() {
					// The VODFavoriteItem constructor copies this movie's favoriteItemId, so
					// deleteEx targets the existing record.
					VODFavoriteItem favoriteItem = new VODFavoriteItem(mUser, favoriteType, VODMovie.this);
					XHResult xhResult = favoriteItem.deleteEx(true);
					if (xhResult.isSuccess()) {
						if (VODFavorite.vodFavorite != null) {
							VODFavorite.vodFavorite.getList();
						}
						// The fields are cleared only after a successful delete, which lets
						// addFavorite run again for this movie.
						favoriteType = null;
						favoriteItemId = null;
						favoriteCreateTime = null;
					}
					wHandler.sendMessage(xhResult.toMessage());
				}
			});
		}
	}

	/**
	 * Converts "h:m:s", "m:s" or plain seconds to milliseconds, reading the parts right to left as
	 * seconds, minutes and hours; parts left of the hours are ignored. For example "1:02:03" gives
	 * 3*1000 + 2*60000 + 1*3600000 = 3723000, and "90" gives 90000. Null or empty gives 0; a
	 * non-numeric part throws NumberFormatException.
	 */
	public static long stringTime2Long(String stringTime) {
		long time = 0;
		if (!TextUtils.isEmpty(stringTime)) {
			if (stringTime.contains(":")) {
				String[] parts = stringTime.split(":");
				int unitIndex = 0;
				for (int i = parts.length - 1; i >= 0; i--) {
					if (unitIndex == 0) time += (Long.valueOf(parts[i]) * 1000);
					else if (unitIndex == 1) time += (Long.valueOf(parts[i]) * 60 * 1000);
					else if (unitIndex == 2) time += (Long.valueOf(parts[i]) * 60 * 60 * 1000);
					unitIndex++;
				}
			} else {
				time += Long.valueOf(stringTime) * 1000;
			}
		}
		return time;
	}

	/**
	 * Runs the purchase chain in order: check the ticket, take the first offering, create the
	 * order, confirm it, and charge it through "alipay". Each step's XHResult replaces the last,
	 * and the chain stops at the first failure.
	 */
	public Message purchase(boolean isSync) {
		XHResult xhResult = new XHResult(false);
		Message msg = new Message();
		// msg is filled from an XHResult only once the charge step is reached; an earlier stop, or
		// a null user or empty doc_id, returns the message with what = 1 and no result data.
		msg.what = 1;
		if (mUser != null && !TextUtils.isEmpty(doc_id)) {
			com.syterix.mylibaquapaas.transaction.Asset myAsset = new com.syterix.mylibaquapaas.transaction.Asset(mUser, doc_type, doc_id);
			CheckTicket checkTicket = new CheckTicket(mUser, myAsset, true);
			xhResult = checkTicket.check(null, true);
			// A successful check with no offerings also ends the chain, because there is nothing
			// to order.
			if (xhResult.isSuccess() && checkTicket.offerings != null && checkTicket.offerings.length > 0) {
				Offering offering = checkTicket.offerings[0];
				Order order = new Order(mUser, doc_type, doc_id, offering.offering_id, null);
				xhResult = order.create(true);
				if (xhResult.isSuccess()) {
					xhResult.setIsSuccess(false);
					String order_id = order.order_id;
					xhResult = order.confirm(true);
					if (xhResult.isSuccess()) {
						Order.ChargeResult chargeResult = order.charge("alipay", null, true);
						xhResult = chargeResult.xhResult;
						xhResult.toMessage(msg);
						if (xhResult.isSuccess()) {
							// On success msg.obj is a JSON object holding the order id and the
							// ChargeResult object itself.
							JSONObject result = new JSONObject();
							JSONUtils.put(result, "order_id", order_id);
							JSONUtils.put(result, "chargeResult", chargeResult);
							msg.obj = result;
						}
					}
				}
			}
		}
		return msg;
	}

	/**
	 * Posts the Message built by purchase(true) as it is, including the bare what = 1 message when
	 * the chain stops early.
	 */
	public void purchase(Handler p_handler) {
		AquaPaas.fixedThreadPool.execute(new MyRunnable(p_handler) {
			@Override
			public void run() {
				wHandler.sendMessage(purchase(true));
			}
		});
	}
}
